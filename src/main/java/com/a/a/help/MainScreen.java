/*
 * Runs the main menu. show() binds a layout and starts the looping menu music. It also starts a
 * delayed particle frame animation and entrance animations, registers this object as click
 * listener and builds a ZombieAnimator overlay. hide() plays matching exit animations, hides the
 * overlay and cancels the particle timer. The static transitioning flag is set by hide and cleared
 * by show, and while it is set onClick ignores taps. Two animations are kept as fields so the
 * animation callbacks can react to them. showWithVideo instead plays an intro video and opens the
 * main menu when it completes.
 */
package com.a.a.help;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.audio.SoundManager;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.velraro.data.PurchaseStore;
import com.renvatec.main.Renvatec;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.api.ui.Dashboard;

public class MainScreen implements MediaPlayer.OnCompletionListener, View.OnClickListener, Animation.AnimationListener, GameData, GameConstants, com.tapjoy.j
{
    /**
     * Exit animation of enterzcode_left, assigned in hide(). onAnimationEnd compares against it to
     * decide when to switch screens.
     */
    Animation enterZcodeAnimation;
    /**
     * Panel that onAnimationEnd shows on this layout once customFontAnimation ends.
     */
    FeaturedPanel listener;
    /**
     * Root set by show or showWithVideo. Every view lookup here goes through it, and ParticleTask
     * reads it only when it fires.
     */
    public RelativeLayout layout;
    /**
     * Entry animation of custom_font, assigned in show(). Its start and end both drive callbacks
     * below.
     */
    Animation customFontAnimation;
    /**
     * Built at the end of each show(). hide() hides and clears both of its views, so hide() needs
     * a prior show().
     */
    ZombieAnimator overlay;
    /**
     * A new timer is made in each show(), because hide() cancels it and a cancelled Timer cannot
     * schedule again.
     */
    Timer particleTimer;
    /**
     * Static, so it is shared by every instance. It is true from hide() until the next show(), and
     * onClick ignores all taps while it is true.
     */
    public static boolean transitioning = false;
    
    public MainScreen(final FeaturedPanel listener) {
        this.listener = listener;
    }
    
    // Mirrors an image horizontally
    public static final float[] flipMatrixValues;
    
    static {
        // Row-major 3x3: the leading -1 negates x, while the rest is the identity, so y and the
        // perspective row are unchanged.
        flipMatrixValues = new float[] { -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f };
    }
    
    /**
     * Puts drawable drawableId, mirrored left to right, into view viewId of root. The matrix maps x
     * to -x, and createBitmap shifts the result back into the bitmap's own bounds, so in a
     * 100-pixel-wide image the leftmost column ends up rightmost. The final true turns on
     * filtering.
     */
    static void setFlippedImage(final int viewId, final int drawableId, final RelativeLayout root) {
        final ImageView imageView = (ImageView)root.findViewById(viewId);
        final Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.resources, drawableId);
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Matrix matrix = new Matrix();
        matrix.setValues(MainScreen.flipMatrixValues);
        final Matrix finalMatrix = new Matrix();
        // finalMatrix starts as identity, so after postConcat it equals the flip matrix.
        finalMatrix.postConcat(matrix);
        imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, width, height, finalMatrix, true));
    }
    
    /**
     * Sets transitioning first so taps during the exit are ignored. The screen change waits for
     * the end of enterzcode_left's exit animation and does not happen here.
     */
    public void hide() {
        MainScreen.transitioning = true;
        final PurchaseStore store = PurchaseStore.getSharedInstance();
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.moon), R.anim.main_anim_2y_alpha_out);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.particles_image), R.anim.main_anim_alpha_out);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.background_main), R.anim.main_anim_2y_alpha_out);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.tree_left), R.anim.main_anim_alpha_out);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.tree_right), R.anim.main_anim_alpha_out);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.titulo), R.anim.main_anim_min2y_alpha_out);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.scene_down), R.anim.main_anim_alpha_out);
        MainActivity.startAnimation((Button)this.layout.findViewById(R.id.play_main), R.anim.main_anim_alpha_out);
        // Both free zcash views get an exit animation only when no short code is held, the same
        // check show() uses when it animates them in.
        if (!store.hasShortCode()) {
            MainActivity.startAnimation((Button)this.layout.findViewById(R.id.free_zcash_main), R.anim.main_anim_3x_out);
        }
        MainActivity.startAnimation((Button)this.layout.findViewById(R.id.get_zcash_main), R.anim.main_anim_min3x_out);
        MainActivity.startAnimation((Button)this.layout.findViewById(R.id.feint_main), R.anim.main_anim_x_out);
        MainActivity.startAnimation((Button)this.layout.findViewById(R.id.renvatec_main), R.anim.main_anim_x_out);
        MainActivity.startAnimation((Button)this.layout.findViewById(R.id.feint_leaderboard_main), R.anim.main_anim_x_out);
        MainActivity.startAnimation((Button)this.layout.findViewById(R.id.settings_main), R.anim.main_anim_minx_out);
        MainActivity.startAnimation((TextView)this.layout.findViewById(R.id.custom_font), R.anim.main_anim_min2y_alpha_out);
        if (!store.hasShortCode()) {
            MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.getzcash_left), R.anim.main_anim_minx_alpha_out);
        }
        (this.enterZcodeAnimation = MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.enterzcode_left), R.anim.main_anim_x_alpha_out)).setAnimationListener(this);
        MainActivity.startAnimation((TextView)this.layout.findViewById(R.id.ticker_main), R.anim.main_anim_min3x_out);
        // The overlay figures are hidden at once rather than animated out. Invisible, they keep
        // their layout space.
        this.overlay.zombieView.setVisibility(View.INVISIBLE);
        this.overlay.zombieView.clearAnimation();
        this.overlay.grannyView.setVisibility(View.INVISIBLE);
        this.overlay.grannyView.clearAnimation();
        // Cancelling drops the particle task if it has not fired yet.
        this.particleTimer.cancel();
    }
    
    /**
     * Only prints a line to standard output.
     */
    @Override
    public void a(final com.tapjoy.k featuredApp) {
        System.out.println("----- Showing featured App:");
    }
    
    /**
     * Only prints the received string to standard output.
     */
    @Override
    public void a(final String str) {
        System.out.println("----- ERROR TJOY Featured App:" + str);
    }
    
    /**
     * Matches by equals against the two tracked animations; any other animation ending does
     * nothing. Example: after show(), custom_font's entry ends and the listener is shown on this
     * layout with 0.
     */
    @Override
    public void onAnimationEnd(final Animation animation) {
        if (animation.equals(this.enterZcodeAnimation)) {
            MainActivity.instance.showCurrentScreen();
        }
        else if (animation.equals(this.customFontAnimation)) {
            this.listener.show(this.layout, 0);
        }
    }
    
    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
    
    /**
     * When custom_font's entry animation begins, its text is shrunk to fit using
     * MainActivity.scaleX(8).
     */
    @Override
    public void onAnimationStart(final Animation animation) {
        if (animation.equals(this.customFontAnimation)) {
            MainActivity.shrinkTextToFit((TextView)this.layout.findViewById(R.id.custom_font), MainActivity.scaleX(8));
        }
    }

    /**
     * Finds each button in layout and compares it with the tapped view. Buttons that open another
     * screen stop the music first. The two dashboard buttons act only when
     * Authorizer.isAuthorized() is true. get_zcash_main is checked in its own if after the chain.
     */
    @Override
    public void onClick(final View view) {
        if (!MainScreen.transitioning) {
            if (view.equals((Button)this.layout.findViewById(R.id.play_main))) {
                SoundManager.getInstance().stopMusic();
                MainActivity.instance.showStageScreen();
            }
            else if (view.equals((Button)this.layout.findViewById(R.id.settings_main))) {
                SoundManager.getInstance().stopMusic();
                MainActivity.instance.showHelpScreen();
            }
            else if (view.equals((Button)this.layout.findViewById(R.id.free_zcash_main))) {
                SoundManager.getInstance().stopMusic();
                MainActivity.instance.showZcodeScreen();
            }
            else if (view.equals((Button)this.layout.findViewById(R.id.feint_main))) {
                final PurchaseStore store = PurchaseStore.getSharedInstance();
                // When not authorized the tap does nothing and no stat is tracked.
                if (Authorizer.isAuthorized()) {
                    final TreeMap<String, Object> options = new TreeMap<String, Object>();
                    options.put("app_id", "YOUR_GREE_APP_ID");
                    options.put("leaderboard_id", "10002082");
                    
                    // Launched with 4 here and with 3 for the leaderboard button, with the same
                    // option keys.
                    Dashboard.launch(MainActivity.instance, 4, options);

                    // Tracked only after a launch, so unauthorized taps are not counted.
                    store.getStats().trackDashboard();
                }
            }
            else if (view.equals((Button)this.layout.findViewById(R.id.feint_leaderboard_main))) {
                final PurchaseStore store = PurchaseStore.getSharedInstance();
                if (Authorizer.isAuthorized()) {
                    final TreeMap<String, Object> options = new TreeMap<String, Object>();
                    options.put("app_id", "YOUR_GREE_APP_ID");
                    options.put("leaderboard_id", "" + "10002082");

                    Dashboard.launch(MainActivity.instance, 3, options);
                    store.getStats().trackLeaderboard();
                }
            }
            else if (view.equals((Button)this.layout.findViewById(R.id.renvatec_main))) {
                // Unlike the screen changes above, this path leaves the music playing.
                Renvatec.RenvatecStart(MainActivity.instance, true);
                PurchaseStore.getSharedInstance().getStats().trackRenvatec();
            }
            if (view.equals((Button)this.layout.findViewById(R.id.get_zcash_main))) {
                SoundManager.getInstance().stopMusic();
                MainActivity.instance.showStoreScreen();
            }
        }
    }
    
    /**
     * Receives the end of the intro video started by playIntroVideo.
     */
    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        MainActivity.instance.showMainMenu();
    }

    /**
     * Resets transitioning so taps work again. The store sync and event time are set before any
     * view work.
     */
    public void show(final RelativeLayout layout) {
        this.layout = layout;
        MainScreen.transitioning = false;
        final PurchaseStore store = PurchaseStore.getSharedInstance();
        store.syncUploads();
        store.setEventTime(120);
        final TextView ticker = (TextView)this.layout.findViewById(R.id.ticker_main);
        // The ticker shows the used_zcode string formatted with the store's activation code.
        ticker.setText(String.format(MainActivity.instance.getString(R.string.used_zcode), store.getActivationCode()));
        // Example: a 1024x552 screen moves the ticker up 42 pixels by shrinking its top margin;
        // 1024x600 or any other width keeps the layout's margin.
        if (MainActivity.screenWidth == 1024 && MainActivity.screenHeight < 600) {
            final RelativeLayout.LayoutParams tickerParams = (RelativeLayout.LayoutParams)ticker.getLayoutParams();
            tickerParams.topMargin -= 42;
            ticker.setLayoutParams(tickerParams);
        }
        final Button freeZcashButton = (Button)this.layout.findViewById(R.id.free_zcash_main);
        final ImageView freeZcashIcon = (ImageView)this.layout.findViewById(R.id.getzcash_left);
        // Without free zcash, the button and its icon are made invisible, and
        // sendSync runs only on this path. The animations and listener below, and those in hide(),
        // skip these views under the same check.
        if (store.hasShortCode()) {
            store.sendSync();
            freeZcashButton.setVisibility(View.INVISIBLE);
            freeZcashIcon.setVisibility(View.INVISIBLE);
        }
        else {
            freeZcashButton.setVisibility(View.VISIBLE);
            freeZcashIcon.setVisibility(View.VISIBLE);
        }
        // tree_right gets a mirrored copy of bordenegro_upleft.
        MainScreen.setFlippedImage(R.id.tree_right, R.drawable.bordenegro_upleft, this.layout);
        // Loads loopmainsound with soundIds[10] and true, passing MainActivity.screenMusicEnabled
        // through.
        SoundManager.getInstance().loadMusic("loopmainsound", true, soundIds[10], MainActivity.screenMusicEnabled);
        // After the music starts, particles_image gets particles_anim as its background. A
        // non-daemon Timer then starts its frames 200 ms later; hide() cancels it. ParticleTask casts
        // that background to AnimationDrawable, so the background must be set before the task runs.
        SoundManager.getInstance().playMusic("loopmainsound");
        ((ImageView)this.layout.findViewById(R.id.particles_image)).setBackgroundResource(R.drawable.particles_anim);
        (this.particleTimer = new Timer(false)).schedule(new ParticleTask(), 200L);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.moon), R.anim.main_anim_2y_alpha);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.particles_image), R.anim.main_anim_alpha);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.background_main), R.anim.main_anim_2y_alpha);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.tree_left), R.anim.main_anim_alpha);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.tree_right), R.anim.main_anim_alpha);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.titulo), R.anim.main_anim_min2y_alpha);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.scene_down), R.anim.main_anim_alpha);
        final Button play = (Button)this.layout.findViewById(R.id.play_main);
        play.setTypeface(MainActivity.typeface);
        MainActivity.startAnimation(play, R.anim.main_anim_alpha);
        play.setOnClickListener(this);
        if (!store.hasShortCode()) {
            final Button freeZcash = (Button)this.layout.findViewById(R.id.free_zcash_main);
            MainActivity.startAnimation(freeZcash, R.anim.main_anim_3x);
            freeZcash.setOnClickListener(this);
        }
        final Button getZcash = (Button)this.layout.findViewById(R.id.get_zcash_main);
        MainActivity.startAnimation(getZcash, R.anim.main_anim_min3x);
        getZcash.setOnClickListener(this);
        final Button feint = (Button)this.layout.findViewById(R.id.feint_main);
        // Only 854-wide screens get fixed left margins, scaled through scaleX: feint_main 400,
        // renvatec_main 360, feint_leaderboard_main 440.
        if (MainActivity.screenWidth == 854) {
            final RelativeLayout.LayoutParams feintParams = (RelativeLayout.LayoutParams)feint.getLayoutParams();
            // On an 854-wide screen the margin becomes scaleX(400), whatever the layout file set.
            feintParams.leftMargin = MainActivity.scaleX(400);
            feint.setLayoutParams(feintParams);
        }
        MainActivity.startAnimation(feint, R.anim.main_anim_x);
        feint.setOnClickListener(this);
        final Button renvatec = (Button)this.layout.findViewById(R.id.renvatec_main);
        if (MainActivity.screenWidth == 854) {
            final RelativeLayout.LayoutParams renvatecParams = (RelativeLayout.LayoutParams)renvatec.getLayoutParams();
            renvatecParams.leftMargin = MainActivity.scaleX(360);
            renvatec.setLayoutParams(renvatecParams);
        }
        MainActivity.startAnimation(renvatec, R.anim.main_anim_x);
        renvatec.setOnClickListener(this);
        final Button feintLeaderboard = (Button)this.layout.findViewById(R.id.feint_leaderboard_main);
        if (MainActivity.screenWidth == 854) {
            final RelativeLayout.LayoutParams feintLeaderboardParams = (RelativeLayout.LayoutParams)feintLeaderboard.getLayoutParams();
            feintLeaderboardParams.leftMargin = MainActivity.scaleX(440);
            feintLeaderboard.setLayoutParams(feintLeaderboardParams);
        }
        MainActivity.startAnimation(feintLeaderboard, R.anim.main_anim_x);
        feintLeaderboard.setOnClickListener(this);
        final Button settings = (Button)this.layout.findViewById(R.id.settings_main);
        MainActivity.startAnimation(settings, R.anim.main_anim_minx);
        settings.setOnClickListener(this);
        (this.customFontAnimation = MainActivity.startAnimation((TextView)this.layout.findViewById(R.id.custom_font), R.anim.main_anim_min2y_alpha)).setAnimationListener(this);
        if (!store.hasShortCode()) {
            MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.getzcash_left), R.anim.main_anim_minx_alpha);
        }
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.enterzcode_left), R.anim.main_anim_x_alpha);
        final TextView tickerText = (TextView)this.layout.findViewById(R.id.ticker_main);
        tickerText.setTypeface(MainActivity.typeface);
        MainActivity.startAnimation(tickerText, R.anim.main_anim_min3x);
        // Replaces any earlier overlay, so hide() acts on the one built by the latest show().
        this.overlay = new ZombieAnimator(layout);
    }
    
    /**
     * Binds the layout and plays the intro video only. transitioning, the particle timer and the
     * overlay are left untouched. The menu appears only after onCompletion calls showMainMenu.
     */
    public void showWithVideo(final RelativeLayout layout) {
        this.layout = layout;
        this.playIntroVideo();
    }
    
    private void playIntroVideo() {
        final VideoView videoView = (VideoView)this.layout.findViewById(R.id.video_main);
        // Builds an android.resource URI from this package's name and a fixed numeric path
        // segment.
        videoView.setVideoURI(Uri.parse("android.resource://" + MainActivity.instance.getPackageName() + "/2131099716"));
        // Completion comes back to onCompletion on this object.
        videoView.setOnCompletionListener(this);
        videoView.start();
    }
    
    /**
     * Runs on the Timer's thread and starts the frames on the UI thread. It uses whatever layout
     * is current when it fires.
     */
    class ParticleTask extends TimerTask
    {
        @Override
        public void run() {
            MainActivity.instance.runOnUiThread(new Runnable() { public void run() {
                ((AnimationDrawable)((ImageView)MainScreen.this.layout.findViewById(R.id.particles_image)).getBackground()).start();
            } });
        }
    }
    
}
