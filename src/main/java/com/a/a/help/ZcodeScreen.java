/*
 * Runs the code screen: show fills the texts from the shared PurchaseStore, starts music and
 * entrance animations, and wires clicks and the Enter key to this object, while close plays exit
 * animations whose end hands control back to MainActivity.showCurrentScreen. A code typed into the
 * edit field is passed to PurchaseStore.unlock on Enter, and a dialog reports the result. The end
 * of the title entrance animation may flush the store's queue, at most every two minutes. The
 * hidden and closing flags, the layout and the two remembered animations are shared state that
 * show resets on every visit.
 */
package com.a.a.help;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.audio.SoundManager;
import com.velraro.data.PurchaseStore;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

/**
 * Screen where a code can be typed in and redeemed, and where the player's own code can be shared.
 * It listens to its own views and animations. It is shown with show and leaves through close, and
 * it switches away only once its exit animation has finished.
 */
public class ZcodeScreen implements TextWatcher, View.OnClickListener, View.OnKeyListener, Animation.AnimationListener, GameData, GameConstants
{
    /**
     * Set by hideViews before exit animations start, so onClick ignores taps on views that are
     * animating out; show clears it again.
     */
    boolean hidden;
    /**
     * Raised by close and cleared by show; nothing else in this class changes it.
     */
    public boolean closing;
    RelativeLayout layout;
    /**
     * Time in milliseconds of the last flushQueue call. Starting at 0 makes the first title
     * animation end flush at once when sessions are enabled.
     */
    public long lastPingTime = 0L;

    /**
     * Whether the store already held a short code when show ran; it is not refreshed after a
     * redeem on the same visit.
     */
    boolean codeEntered;

    /**
     * Kept only so onAnimationEnd can tell them apart: titleAnim ends the entrance, coinsAnim ends
     * the exit.
     */
    Animation titleAnim, coinsAnim;

    /**
     * Rebuilt by every setupViews call; hideViews reads its two views, so hideViews must not run
     * before setupViews.
     */
    ZombieAnimator zombieAnimator;

    /**
     * Visibility checks skip whatever show made invisible, so show must set visibility before
     * calling this, or hidden views would animate in.
     */
    private void setupViews()
    {
        ImageView background = (ImageView) layout.findViewById(R.id.background_zcode);
        MainActivity.startAnimation(background, R.anim.stage_anim_4y);

        ImageView sceneDown = (ImageView) layout.findViewById(R.id.scene_down_zcode);
        MainActivity.startAnimation(sceneDown, R.anim.main_anim_alpha);

        ImageView titleImage = (ImageView) layout.findViewById(R.id.titulo_zcode);
        titleAnim = MainActivity.startAnimation(titleImage, R.anim.pause_anim_4x);
        // Only the title animation reports its end here on entry; the other entrance animations
        // have no listener.
        titleAnim.setAnimationListener(this);

        EditText editTextView = (EditText) layout.findViewById(R.id.edit_zcode);
        if (editTextView.getVisibility() == View.VISIBLE)
        {
            MainActivity.startAnimation(editTextView, R.anim.pause_anim_4x);
        }

        TextView enteredTextView = (TextView) layout.findViewById(R.id.zcode_entered);
        if (enteredTextView.getVisibility() == View.VISIBLE)
        {
            MainActivity.startAnimation(enteredTextView, R.anim.pause_anim_4x);
        }

        ImageView coinsImage = (ImageView) layout.findViewById(R.id.coins_zcode);
        MainActivity.startAnimation(coinsImage, R.anim.main_anim_min2y_alpha);

        TextView info = (TextView) layout.findViewById(R.id.info_zcode);
        MainActivity.startAnimation(info, R.anim.over_anim_min4x);

        TextView myZcode = (TextView) layout.findViewById(R.id.my_zcode);
        if (myZcode.getVisibility() == View.VISIBLE)
        {
            MainActivity.startAnimation(myZcode, R.anim.stage_anim_4y);
        }

        TextView myZcodeValue = (TextView) layout.findViewById(R.id.my_zcode_value);
        if (myZcodeValue.getVisibility() == View.VISIBLE)
        {
            MainActivity.startAnimation(myZcodeValue, R.anim.stage_anim_4y);
        }

        TextView share = (TextView) layout.findViewById(R.id.share_zcode);
        MainActivity.startAnimation(share, R.anim.stage_anim_4y);

        // Registering the listeners here means they are set again on each show; setOnClickListener
        // replaces rather than stacks them.
        Button button = (Button) layout.findViewById(R.id.facebook_zcode);
        button.setOnClickListener(this);
        MainActivity.startAnimation(button, R.anim.main_anim_min3x);

        button = (Button) layout.findViewById(R.id.twitter_zcode);
        button.setOnClickListener(this);
        MainActivity.startAnimation(button, R.anim.main_anim_min3x);

        button = (Button) layout.findViewById(R.id.mail_zcode);
        button.setOnClickListener(this);
        MainActivity.startAnimation(button, R.anim.main_anim_3x);

        button = (Button) layout.findViewById(R.id.rate_zcode);
        button.setOnClickListener(this);
        MainActivity.startAnimation(button, R.anim.main_anim_3x);

        button = (Button) layout.findViewById(R.id.button_back_zcode);
        button.setOnClickListener(this);
        MainActivity.startAnimation(button, R.anim.main_anim_min3x);

        zombieAnimator = new ZombieAnimator(layout);
    }

    /**
     * Mirrors setupViews with the matching out animations, checking visibility in the same way.
     */
    private void hideViews()
    {
        // Set first so any tap arriving while the exit plays is dropped by onClick.
        hidden = true;

        ImageView background = (ImageView) layout.findViewById(R.id.background_zcode);
        MainActivity.startAnimation(background, R.anim.stage_anim_4y_out);

        ImageView sceneDown = (ImageView) layout.findViewById(R.id.scene_down_zcode);
        MainActivity.startAnimation(sceneDown, R.anim.main_anim_alpha_out);

        ImageView titleImage = (ImageView) layout.findViewById(R.id.titulo_zcode);
        MainActivity.startAnimation(titleImage, R.anim.pause_anim_4x_out);

        EditText editTextView = (EditText) layout.findViewById(R.id.edit_zcode);
        if (editTextView.getVisibility() == View.VISIBLE)
        {
            MainActivity.startAnimation(editTextView, R.anim.pause_anim_4x_out);
        }

        TextView enteredTextView = (TextView) layout.findViewById(R.id.zcode_entered);
        if (enteredTextView.getVisibility() == View.VISIBLE)
        {
            MainActivity.startAnimation(enteredTextView, R.anim.pause_anim_4x_out);
        }

        ImageView coinsImage = (ImageView) layout.findViewById(R.id.coins_zcode);
        // The coins animation is the single exit signal; when it ends, onAnimationEnd switches
        // screens, so removing this listener would leave the screen stuck.
        coinsAnim = MainActivity.startAnimation(coinsImage, R.anim.main_anim_min2y_alpha_out);
        coinsAnim.setAnimationListener(this);

        TextView info = (TextView) layout.findViewById(R.id.info_zcode);
        MainActivity.startAnimation(info, R.anim.over_anim_min4x_out);

        TextView myZcode = (TextView) layout.findViewById(R.id.my_zcode);
        if (myZcode.getVisibility() == View.VISIBLE)
        {
        	MainActivity.startAnimation(myZcode, R.anim.stage_anim_4y_out);
        }

        TextView myZcodeValue = (TextView) layout.findViewById(R.id.my_zcode_value);
        if (myZcodeValue.getVisibility() == View.VISIBLE)
        {
        	MainActivity.startAnimation(myZcodeValue, R.anim.stage_anim_4y_out);
        }
        
        TextView share = (TextView) layout.findViewById(R.id.share_zcode);
        MainActivity.startAnimation(share, R.anim.stage_anim_4y_out);

        Button button = (Button) layout.findViewById(R.id.facebook_zcode);
        MainActivity.startAnimation(button, R.anim.main_anim_min3x_out);

        button = (Button) layout.findViewById(R.id.twitter_zcode);
        MainActivity.startAnimation(button, R.anim.main_anim_min3x_out);

        button = (Button) layout.findViewById(R.id.mail_zcode);
        MainActivity.startAnimation(button, R.anim.main_anim_3x_out);

        button = (Button) layout.findViewById(R.id.rate_zcode);
        MainActivity.startAnimation(button, R.anim.main_anim_3x_out);

        button = (Button) layout.findViewById(R.id.button_back_zcode);
        MainActivity.startAnimation(button, R.anim.main_anim_min3x_out);

        // The zombie and granny views are cleared and hidden at once instead of animated out.
        zombieAnimator.zombieView.setVisibility(View.INVISIBLE);
        zombieAnimator.zombieView.clearAnimation();
        zombieAnimator.grannyView.setVisibility(View.INVISIBLE);
        zombieAnimator.grannyView.clearAnimation();
    }

    public void close()
    {
        closing = true;
        hideViews();
    }

    /**
     * Order matters: texts and visibility first, then music, then setupViews, which reads the
     * visibility just set.
     */
    public void show(RelativeLayout l)
    {
        layout = l;
        hidden = false;
        closing = false;

        PurchaseStore store = PurchaseStore.getSharedInstance();

	TextView myZcode = (TextView) layout.findViewById(R.id.my_zcode);
	myZcode.setTypeface(MainActivity.typeface);
	myZcode.setText(MainActivity.resources.getString(R.string.myzcode));
	TextView myZcodeValue = (TextView) layout.findViewById(R.id.my_zcode_value);
	// The device id is the player's own code to share.
	myZcodeValue.setText(store.getDeviceId());
        TextView info = (TextView) layout.findViewById(R.id.info_zcode);
        info.setTypeface(MainActivity.typeface);
        info.setText(MainActivity.resources.getString(R.string.zcodeinfo));
        TextView share = (TextView) layout.findViewById(R.id.share_zcode);
        share.setTypeface(MainActivity.typeface);
        share.setText(MainActivity.resources.getString(R.string.zcodeshare));

        TextView zcodeEntered = (TextView) layout.findViewById(R.id.zcode_entered);
        zcodeEntered.setTypeface(MainActivity.typeface);
        zcodeEntered.setVisibility(View.INVISIBLE);

        // With a short code already stored, the input and own code are hidden, the info line shows
        // the myzcode text and the stored id appears in zcode_entered.
        codeEntered = store.hasShortCode();
        if (codeEntered)
        {
            myZcode.setVisibility(View.INVISIBLE);
            myZcodeValue.setVisibility(View.INVISIBLE);
            info.setText(MainActivity.resources.getString(R.string.myzcode));

            zcodeEntered = (TextView) layout.findViewById(R.id.zcode_entered);
            zcodeEntered.setText(store.getDeviceId());
            zcodeEntered.setVisibility(View.VISIBLE);

            EditText editTextView = (EditText) layout.findViewById(R.id.edit_zcode);
            editTextView.setVisibility(View.INVISIBLE);
        }
        else
        {
            EditText editTextView = (EditText) layout.findViewById(R.id.edit_zcode);
            // Text and key listeners are attached only when the field is usable, so Enter is never
            // handled while it is hidden.
            editTextView.addTextChangedListener(this);
            editTextView.setOnKeyListener(this);
        }

        // Loads the looping track, passing the music-enabled flag, then starts it.
        SoundManager.getInstance().loadMusic("loopgameoversound", true, soundIds[13], MainActivity.screenMusicEnabled);
	SoundManager.getInstance().playMusic("loopgameoversound");

        setupViews();
        MainActivity.gameState = 7;
    }

    public void afterTextChanged(Editable edit)
    {
    	edit.toString();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * Compares against the two stored animations; any other animation ending here does nothing.
     */
    public void onAnimationEnd(Animation animation)
    {
        if (animation.equals(coinsAnim))
        {
            MainActivity.instance.showCurrentScreen();
        }
        else
        if (animation.equals(titleAnim))
        {
            PurchaseStore store = PurchaseStore.getSharedInstance();
            long currentTimeMillis = System.currentTimeMillis();
            // Ping the session at most once every two minutes
            if (MainActivity.sessionsEnabled && lastPingTime + 120000L < currentTimeMillis)
            {
		store.flushQueue();
                lastPingTime = currentTimeMillis;
            }
        }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }

    public void onClick(View v)
    {
        if (!hidden)
        {
            // Each branch compares the tapped view with a fresh lookup in the current layout, so
            // only these five buttons react.
            if (v.equals((Button) layout.findViewById(R.id.button_back_zcode)))
            {
                SoundManager.getInstance().stopMusic();
                MainActivity.instance.closeZcode();
            }
            else
            if (v.equals((Button) layout.findViewById(R.id.rate_zcode)))
            {
            	// Opens a web page with the build version as a query value; ACTION_VIEW leaves the
            	// choice of app to the system.
            	Uri uri = Uri.parse("http://studio.example/game/pzar?v="+MainActivity.buildVersion);
            	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	MainActivity.instance.startActivity(intent);
            }
            else
            if (v.equals((Button) layout.findViewById(R.id.facebook_zcode)))
            {
                // Music stops and close runs after the share screen opens, so this screen animates
                // out and its buttons stop responding.
                SoundManager.getInstance().stopMusic();
                MainActivity.instance.openFacebook(this, R.layout.zcode, R.id.zcodeLayout);
                close();
            }
            else
            if (v.equals((Button) layout.findViewById(R.id.twitter_zcode)))
            {
            	SoundManager.getInstance().stopMusic();
                MainActivity.instance.openTwitter(this, R.layout.zcode, R.id.zcodeLayout);
                close();
            }
            else
            if (v.equals((Button) layout.findViewById(R.id.mail_zcode)))
            {
            	PurchaseStore store = PurchaseStore.getSharedInstance();
                // The body text is the bodymail resource formatted with the link and the device
                // id, in that order.
                String url = "http://studio.example/game/pza?v="+MainActivity.buildVersion;
                Intent intent = new Intent(Intent.ACTION_SEND);  
                intent.setType("text/plain");  
                intent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.instance.getString(R.string.subjectmail));
                intent.putExtra(Intent.EXTRA_TEXT, String.format(MainActivity.instance.getString(R.string.bodymail), url, store.getDeviceId()));  
                // With no app able to take ACTION_SEND, the exception is caught and a short toast
                // shown instead.
                try {  
                  MainActivity.instance.startActivity(Intent.createChooser(intent, "Send mail..."));  
                } catch (android.content.ActivityNotFoundException ex) {  
                  Toast.makeText(MainActivity.instance, MainActivity.instance.getString(R.string.nomailclients), Toast.LENGTH_SHORT).show();
                }  
            }
        }
    }

    /**
     * Acts only on the Enter key's up event, so the down event of the same press does not redeem
     * twice.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
        {
            EditText editTextView = (EditText) layout.findViewById(R.id.edit_zcode);
            InputMethodManager imm = (InputMethodManager) MainActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before unlock so the dialog that follows is not covered.
            imm.hideSoftInputFromWindow(editTextView.getApplicationWindowToken(), 0);

            PurchaseStore store = PurchaseStore.getSharedInstance();

            // unlock gets the field text as typed, including an empty string when nothing was
            // entered.
            boolean validCode = store.unlock(editTextView.getText().toString());
            // Success needs both a true result and a stored short code afterwards; the dialog
            // shows the store's reward code in the codesend text.
            if (validCode && store.hasShortCode())
            {
                String message = String.format(MainActivity.resources.getString(R.string.codesend), store.getRewardCode());
                AlertDialog alert = new AlertDialog.Builder(MainActivity.instance).create();
                alert.setMessage(message);
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface alert, int id)
                    {
                    }
                });
                alert.show();

                // The achievement is recorded only when it is not already and at least one receipt
                // of kind 1 exists. Repeating the redeem therefore never records it twice.
                int receiptReceivedCount = store.getPrefs().sumCountByOp(1);
                if (!MainActivity.instance.isAchievementDone(store, "5b05be332738018184f8b524c9d1d939") && receiptReceivedCount > 0)
                {
                    MainActivity.instance.unlockIfDone(store, "5b05be332738018184f8b524c9d1d939");
                }
		  
                // Returning true consumes the key so the field does not also handle Enter.
                return true;
	    }

            // The error path needs both a false result and no short code; if unlock fails while a
            // short code exists, no dialog appears and the method returns false.
            if (!validCode && !store.hasShortCode())
            {
                String message = MainActivity.resources.getString(R.string.codeerror);
                AlertDialog alert = new AlertDialog.Builder(MainActivity.instance).create();
                alert.setMessage(message);
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface alert, int id)
                    {
                    }
                });
                alert.show();
                
                // The rejected text is cleared so the next try starts empty.
                editTextView.setText("");
                return true;
            }
        }
	// Any other key or action goes on to the view's normal handling.
	return false;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
