/*
 * Drives a help screen with two pages inside a shared RelativeLayout: a WebView tutorial (page 1)
 * and a scrolling credits view (page 0). setup must run first. It binds the views, loads the
 * tutorial, sets the music and sound button images, starts the loop music and calls animateIn. The
 * credits button flips page and slides the visible page out, and onAnimationEnd then brings the
 * other page in. dismiss runs animateOut, and when the scene-down exit animation ends, control
 * returns to MainActivity.showCurrentScreen. Touches on the three link TextViews open a browser
 * view and are locked by linkClicked until a 500 ms reset.
 */
package com.a.a.help;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.audio.SoundManager;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.velraro.data.PurchaseStore;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

/**
 * Acts as its own listener for button clicks, link touches and the entry, exit and page-switch
 * animations, telling the animations apart by comparing each one against the stored fields.
 */
public class HelpScreen implements OnClickListener, OnTouchListener, AnimationListener, GameData, GameConstants{
	
	RelativeLayout layout;	
	/**
	 * Set to true only by dismiss and cleared by setup.
	 */
	public boolean leaving;
	/**
	 * Set when animateOut starts, after which onTouch ignores every link touch; reset to false by
	 * setup.
	 */
	boolean hiding;
	/**
	 * 1 means the tutorial WebView is the current page and 0 means the credits ScrollView; setup
	 * starts at 1.
	 */
	int page;
	
	/**
	 * These hold the latest exit, page-switch and credits slide-in animations, so the listener
	 * callbacks can tell by equals which one fired.
	 */
	Animation exitAnimation;
	Animation switchAnimation;
	Animation scrollAnimation;
	TextView policyLink;
	TextView musicLink1;
	TextView musicLink2;
	/**
	 * Shared by all three links: while it is true, any link touch is ignored, so one gesture opens
	 * at most one browser view until a delayed reset clears it.
	 */
	boolean linkClicked;
	ZombieAnimator zombieAnimator;
	
	/**
	 * Runs 500 ms after the policy link is opened; it restores the link's color and re-enables all
	 * three links.
	 */
	private void resetPolicyLink(){
		policyLink.setTextColor(Color.BLUE);
		linkClicked = false;
	}
	
	private void resetMusicLink1(){
		musicLink1.setTextColor(Color.BLUE);
		linkClicked = false;
	}
	
	private void resetMusicLink2(){
		musicLink2.setTextColor(Color.BLUE);
		linkClicked = false;
	}
	
	
	/**
	 * Slides in the background, title, buttons and current page. For the credits page it keeps the
	 * animation so onAnimationStart can fit the text. Each call builds a fresh ZombieAnimator,
	 * whose views animateOut later hides.
	 */
	public void animateIn(){		
		MainActivity.startAnimation((ImageView)layout.findViewById(R.id.background_help), R.anim.stage_anim_4y);
		if (page == 1)
			MainActivity.startAnimation((WebView)layout.findViewById(R.id.webview_help), R.anim.stage_anim_4y);
		else{
			scrollAnimation = MainActivity.startAnimation((ScrollView)layout.findViewById(R.id.scrollview_help), R.anim.stage_anim_4y);
			scrollAnimation.setAnimationListener(this);
		}
		MainActivity.startAnimation((ImageView)layout.findViewById(R.id.scene_down_help), R.anim.main_anim_2y_alpha);
		MainActivity.startAnimation((ImageView)layout.findViewById(R.id.titulo_help), R.anim.main_anim_min3x);
		
		Button buttonHelp = (Button)layout.findViewById(R.id.credits_help);
		buttonHelp.setTypeface(MainActivity.typeface);
		buttonHelp.setOnClickListener(this);
		MainActivity.startAnimation(buttonHelp, R.anim.main_anim_3x);
		
		Button buttonMusic = (Button)layout.findViewById(R.id.music_help);
		buttonMusic.setOnClickListener(this);
		MainActivity.startAnimation(buttonMusic, R.anim.main_anim_3x);
		
		Button buttonSound = (Button)layout.findViewById(R.id.sound_help);
		buttonSound.setOnClickListener(this);
		MainActivity.startAnimation(buttonSound, R.anim.main_anim_3x);
								
		Button buttonBack = (Button)layout.findViewById(R.id.button_back_help);		
		buttonBack.setOnClickListener(this);
		MainActivity.startAnimation(buttonBack, R.anim.over_anim_min4x);
		
		zombieAnimator = new ZombieAnimator(layout);		
	}
	
	public void setup(RelativeLayout l){	
		layout = l;
		hiding = false;
		leaving = false;
		linkClicked = false;
		// Page 1 is the tutorial, so the credits ScrollView is hidden below and animateIn animates
		// the WebView.
		page = 1;
		
		WebView help = (WebView)layout.findViewById(R.id.webview_help);
		// The query carries the device id from PurchaseStore and the app's lang string resource.
		help.loadUrl("http://www.studio.example/iphone/velraro/tutorial/?id="+PurchaseStore.getSharedInstance().getDeviceId()+"&lang="+MainActivity.instance.getString(R.string.lang));
		// Returning true after loading the URL itself keeps link navigation inside this WebView.
		// Each navigation also sets a transparent background and turns zoom controls off.
		help.setWebViewClient (new WebViewClient (){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.setBackgroundColor(0x00000000);
				view.getSettings().setBuiltInZoomControls(false);
				view.loadUrl(url);
				return true;
			}	
		});
			
		
		((ScrollView)layout.findViewById(R.id.scrollview_help)).setVisibility(View.INVISIBLE);
		
		TextView version = (TextView)layout.findViewById(R.id.version_help);
		version.setTypeface(MainActivity.typeface);
		version.setText(MainActivity.resources.getString(R.string.version)+" " + MainActivity.versionName);
		
		((TextView)layout.findViewById(R.id.copyright_help)).setTypeface(MainActivity.typeface);
		((TextView)layout.findViewById(R.id.developed_help)).setTypeface(MainActivity.typeface);
		((TextView)layout.findViewById(R.id.rights_help)).setTypeface(MainActivity.typeface);
		((TextView)layout.findViewById(R.id.url_help)).setTypeface(MainActivity.typeface);
		((TextView)layout.findViewById(R.id.urlfacebook_help)).setTypeface(MainActivity.typeface);
		((TextView)layout.findViewById(R.id.urltwitter_help)).setTypeface(MainActivity.typeface);
		
		policyLink = (TextView)layout.findViewById(R.id.policy_help); 
		policyLink.setOnTouchListener(this);
		policyLink.setTypeface(MainActivity.typeface);
		
		((TextView)layout.findViewById(R.id.musicby_help)).setTypeface(MainActivity.typeface);
		((TextView)layout.findViewById(R.id.track_help)).setTypeface(MainActivity.typeface);
		
		musicLink1 = (TextView)layout.findViewById(R.id.urlmusic1_help);
		musicLink1.setOnTouchListener(this);
		musicLink1.setTypeface(MainActivity.typeface);
		
		musicLink2 = (TextView)layout.findViewById(R.id.urlmusic2_help);
		musicLink2.setOnTouchListener(this);
		musicLink2.setTypeface(MainActivity.typeface);
		
		
		// The image is picked from the current flag with the same mapping onClick uses after a
		// toggle: an enabled flag shows the no_ image.
		Button buttonMusic = (Button)layout.findViewById(R.id.music_help);
		if (SoundManager.musicEnabled)
			buttonMusic.setBackgroundResource(R.drawable.button_no_music);
		else
			buttonMusic.setBackgroundResource(R.drawable.button_music);
		
		Button buttonSound = (Button)layout.findViewById(R.id.sound_help);
		if (SoundManager.soundEnabled)
			buttonSound.setBackgroundResource(R.drawable.button_no_sound);
		else
			buttonSound.setBackgroundResource(R.drawable.button_sound);
		
		// The loop music is loaded under the key loopstagesound, which playMusic starts at once;
		// only the back button stops it.
		SoundManager.getInstance().loadMusic("loopstagesound", true, soundIds[11], MainActivity.screenMusicEnabled);
		SoundManager.getInstance().playMusic("loopstagesound");
		
		animateIn();
	}
	
	/**
	 * Mirrors animateIn with the out variants. Only the scene-down animation gets a listener, so
	 * its end alone decides when the screen is left.
	 */
	public void animateOut(){	
		hiding = true;
		
		MainActivity.startAnimation((ImageView)layout.findViewById(R.id.background_help), R.anim.stage_anim_4y_out);
		if (page == 1)
			MainActivity.startAnimation((WebView)layout.findViewById(R.id.webview_help), R.anim.stage_anim_4y_out);
		else
			MainActivity.startAnimation((ScrollView)layout.findViewById(R.id.scrollview_help), R.anim.stage_anim_4y_out);
		
		exitAnimation = MainActivity.startAnimation((ImageView)layout.findViewById(R.id.scene_down_help), R.anim.main_anim_2y_alpha_out);
		exitAnimation.setAnimationListener(this);
				
		MainActivity.startAnimation((ImageView)layout.findViewById(R.id.titulo_help), R.anim.main_anim_min3x_out);
		
		Button buttonHelp = (Button)layout.findViewById(R.id.credits_help);		
		MainActivity.startAnimation(buttonHelp, R.anim.main_anim_3x_out);
		
		Button buttonMusic = (Button)layout.findViewById(R.id.music_help);		
		MainActivity.startAnimation(buttonMusic, R.anim.main_anim_3x_out);
		
		Button buttonSound = (Button)layout.findViewById(R.id.sound_help);		
		MainActivity.startAnimation(buttonSound, R.anim.main_anim_3x_out);
								
		Button buttonBack = (Button)layout.findViewById(R.id.button_back_help);		
		MainActivity.startAnimation(buttonBack, R.anim.over_anim_min4x_out);
		
		// The walking figures are hidden and their view animations cleared at once, rather than
		// sliding out.
		zombieAnimator.zombieView.setVisibility(View.INVISIBLE);
		zombieAnimator.zombieView.clearAnimation();
		zombieAnimator.grannyView.setVisibility(View.INVISIBLE);
		zombieAnimator.grannyView.clearAnimation();
	}
	
	/**
	 * Flips page first, then slides out the page that was showing, and the label now names the
	 * page the button would open next. When the slide-out ends, onAnimationEnd calls
	 * showCurrentPage. For example, from page 1: page becomes 0, the label reads help, the WebView
	 * slides out, then the credits slide in.
	 */
	public void toggleCredits(){
		Button buttonCredits = (Button)layout.findViewById(R.id.credits_help); 
		WebView web = (WebView)layout.findViewById(R.id.webview_help);
		ScrollView credits = (ScrollView)layout.findViewById(R.id.scrollview_help);
		
		if(page == 1){
			page = 0;
			buttonCredits.setText(R.string.help);
			switchAnimation = MainActivity.startAnimation(web, R.anim.stage_anim_4y_out);
			switchAnimation.setAnimationListener(this);
		}
		else{
			page = 1;
			buttonCredits.setText(R.string.credits);
			switchAnimation = MainActivity.startAnimation(credits, R.anim.stage_anim_4y_out);
			switchAnimation.setAnimationListener(this);
		}
	}
	
	/**
	 * Makes only the page chosen by page visible and slides it in. For credits, scrollAnimation is
	 * replaced so onAnimationStart fits the developer text again.
	 */
	public void showCurrentPage(){
		Button buttonCredits = (Button)layout.findViewById(R.id.credits_help); 
		WebView web = (WebView)layout.findViewById(R.id.webview_help);
		ScrollView credits = (ScrollView)layout.findViewById(R.id.scrollview_help);
		
		if(page == 1){
			web.setVisibility(View.VISIBLE);
			credits.setVisibility(View.INVISIBLE);
			MainActivity.startAnimation(web, R.anim.stage_anim_4y);
		}
		else{
			web.setVisibility(View.INVISIBLE);
			credits.setVisibility(View.VISIBLE);
			scrollAnimation = MainActivity.startAnimation(credits, R.anim.stage_anim_4y);
			scrollAnimation.setAnimationListener(this);
		}
	}
	
	/**
	 * leaving is set before animateOut, so it is already true while the exit animations run.
	 */
	public void dismiss(){
		leaving = true;
		animateOut();
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The end of the exit animation hands control to MainActivity, and the end of the switch
		// animation brings in the new page. Any other animation, scrollAnimation included, is
		// ignored here.
		if (animation.equals(exitAnimation))
		{			
			MainActivity.instance.showCurrentScreen();
			
		}
		else if (animation.equals(switchAnimation))
		{
			showCurrentPage();
		}	
					
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// scrollAnimation is the credits' slide-in (animateIn or showCurrentPage with the credits
		// page). Text is fitted as the credits slide in.
		if (animation.equals(scrollAnimation))
		{
			MainActivity.shrinkTextToFit((TextView)layout.findViewById(R.id.developed_help), MainActivity.scaleX(15));
		}
	}

	
	@Override
	public void onClick(View v) {
		// Each button is matched by looking it up in the layout again. Back stops the music and
		// lets MainActivity close help; it does not go through dismiss.
		if(v.equals((Button)layout.findViewById(R.id.button_back_help)))
		{
			SoundManager.getInstance().stopMusic();
			MainActivity.instance.closeHelp();			
		}	
		else if(v.equals((Button)layout.findViewById(R.id.credits_help)))
		{
			toggleCredits();
		}	
		else if(v.equals((Button)layout.findViewById(R.id.music_help)))
		{
			// Flips the global SoundManager music flag and pauses or resumes the track, keeping
			// the same image mapping as setup.
			if (SoundManager.musicEnabled)
			{
				SoundManager.musicEnabled = false;
				SoundManager.getInstance().pauseMusic();
				v.setBackgroundResource(R.drawable.button_music);
			}
			else
			{
				SoundManager.musicEnabled = true;
				SoundManager.getInstance().resumeMusic();
				v.setBackgroundResource(R.drawable.button_no_music);
			}
		}	
		else if(v.equals((Button)layout.findViewById(R.id.sound_help)))
		{
			// Only flips the global sound flag; no playback call is made here.
			if (SoundManager.soundEnabled)
			{
				SoundManager.soundEnabled = false;
				v.setBackgroundResource(R.drawable.button_sound);
			}
			else
			{
				SoundManager.soundEnabled = true;
				v.setBackgroundResource(R.drawable.button_no_sound);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// While hiding, the touch is not consumed.
		if (hiding)return false;
		// Every touch event reaches here, whether down, move or up, with no check on its action.
		// Each link branch opens its URI with ACTION_VIEW, sets linkClicked and posts a 500 ms
		// reset. Without the flag, a single gesture would open several views.
		if (v.equals(policyLink) && !linkClicked)
		{
			((TextView)v).setTextColor(0x00FFFFFF);
			
			Uri uri = Uri.parse("http://www.studio.example/iphone/velraro/privacy/");
			Intent openNewActivity = new Intent(Intent.ACTION_VIEW, uri);
			MainActivity.instance.startActivity(openNewActivity);
			
			new Handler().postDelayed(new Runnable() {				
				@Override
				public void run() {
					resetPolicyLink();					
				}
			}, 500);
			linkClicked = true;
		}else 
			if (v.equals(musicLink1) && !linkClicked)
		{
				((TextView)v).setTextColor(0x00FFFFFF);
				
				Uri uri = Uri.parse("http://www.soundcloud.com/musician-1");
				Intent openNewActivity = new Intent(Intent.ACTION_VIEW, uri);
				MainActivity.instance.startActivity(openNewActivity);
				
				new Handler().postDelayed(new Runnable() {				
					@Override
					public void run() {
						resetMusicLink1();					
					}
				}, 500);
				linkClicked = true;
		}else 
			if (v.equals(musicLink2) && !linkClicked)
		{
				((TextView)v).setTextColor(0x00FFFFFF);
				
				Uri uri = Uri.parse("http://www.musician.example");
				Intent openNewActivity = new Intent(Intent.ACTION_VIEW, uri);
				MainActivity.instance.startActivity(openNewActivity);
				
				new Handler().postDelayed(new Runnable() {				
					@Override
					public void run() {
						resetMusicLink2();					
					}
				}, 500);
				linkClicked = true;
		}
		
		// Every touch is reported as handled while not hiding, even one blocked by linkClicked.
		return true;
	}
}
