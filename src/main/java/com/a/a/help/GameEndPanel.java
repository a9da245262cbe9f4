/*
 * Runs the game-end screen inside a given RelativeLayout. show stores the container, resets the
 * flags, starts the looping game-over music and calls bindViews, which starts the entry animations
 * and wires the menu and two share buttons. hide plays the matching exit animations and watches
 * only the last one; when it ends, MainActivity.showCurrentScreen takes over. show must run before
 * hide or a click, because both need container and the ZombieAnimator that bindViews creates.
 */
package com.a.a.help;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.audio.SoundManager;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

public class GameEndPanel implements OnClickListener, AnimationListener, GameData, GameConstants {
	
	
	public GameEndPanel() 
	{
	}
	
	/**
	 * Needs container set; a new ZombieAnimator is built on every call.
	 */
	public void bindViews()
	{
		MainActivity.startAnimation((ImageView)container.findViewById(R.id.background_gameend),R.anim.stage_anim_4y);
		
		MainActivity.startAnimation((ImageView)container.findViewById(R.id.scene_down_gameend),R.anim.main_anim_alpha);
		
		TextView mensaje = (TextView)container.findViewById(R.id.continuara_gameend);	
        mensaje.setTypeface(MainActivity.typeface);
        MainActivity.startAnimation(mensaje,R.anim.main_anim_min2y_alpha);
		
		Button back = (Button)container.findViewById(R.id.button_menu_gameend);
        back.setTypeface(MainActivity.typeface);
		back.setOnClickListener(this);
		MainActivity.startAnimation(back,R.anim.main_anim_3x);																		
		
		
		back = (Button)container.findViewById(R.id.facebook_gameend);
		MainActivity.startAnimation(back,R.anim.main_anim_min3x);		
		back.setOnClickListener(this);		
		
		back = (Button)container.findViewById(R.id.twitter_gameend);
		MainActivity.startAnimation(back,R.anim.main_anim_min3x);		
		back.setOnClickListener(this);		
    	zombieAnimator = new ZombieAnimator(container);


		
	}
	
	ZombieAnimator zombieAnimator;
	
	public void show(RelativeLayout cont)
	{
		container = cont;
		closing = false;
		finished = false;

		// Loads the game-over loop with looping on, using soundIds[13] and the music setting, then
		// plays it by the same name.
		SoundManager.getInstance().loadMusic("loopgameoversound",true,soundIds[13],MainActivity.screenMusicEnabled);
		SoundManager.getInstance().playMusic("loopgameoversound");
		bindViews();
   	}
	
	public void hide()
	{
		// Set first so clicks during the exit animations are ignored.
		closing = true;
		
		MainActivity.startAnimation((ImageView)container.findViewById(R.id.background_gameend),R.anim.stage_anim_4y_out);
		
		MainActivity.startAnimation((ImageView)container.findViewById(R.id.scene_down_gameend),R.anim.main_anim_alpha_out);
		
		TextView mensaje = (TextView)container.findViewById(R.id.continuara_gameend);	
        MainActivity.startAnimation(mensaje,R.anim.main_anim_min2y_alpha_out);
		
		Button back = (Button)container.findViewById(R.id.button_menu_gameend);
		MainActivity.startAnimation(back,R.anim.main_anim_3x_out);																		
				
		back = (Button)container.findViewById(R.id.facebook_gameend);
		MainActivity.startAnimation(back,R.anim.main_anim_min3x_out);		
		back = (Button)container.findViewById(R.id.twitter_gameend);
		// Only this last exit animation carries the listener, and onAnimationEnd checks for it so
		// the other endings are ignored.
		lastAnimation=MainActivity.startAnimation(back,R.anim.main_anim_min3x_out);		
		lastAnimation.setAnimationListener(this);				
		
		// The zombie and granny views are hidden and stopped at once rather than animated out.
		zombieAnimator.zombieView.setVisibility(View.INVISIBLE);
		zombieAnimator.zombieView.clearAnimation();
		zombieAnimator.grannyView.setVisibility(View.INVISIBLE);
		zombieAnimator.grannyView.clearAnimation();		
		
	}
	
	
	/**
	 * Marks the panel finished before starting the exit, so code reading finished sees it during
	 * the animations.
	 */
	public void dismiss()
	{
		finished = true;
		hide();
		
	}
	
	
	Animation lastAnimation;
	
	RelativeLayout container;
    boolean closing;
	/**
	 * Public, set only by dismiss and cleared by show.
	 */
	public boolean finished;
	
	@Override
	public void onAnimationEnd(Animation animation) 
	{			
		if (!animation.equals(lastAnimation))
			return;
		MainActivity.instance.showCurrentScreen();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onClick(View source)
	{
		if (closing) return;
		if (source.equals((Button)container.findViewById(R.id.button_menu_gameend)))
		{
			// Every button stops the music first.
			SoundManager.getInstance().stopMusic();
			// The menu button leaves through closeGameEnd without dismiss. The share buttons hand
			// this panel and the game-end layout ids to MainActivity, then dismiss.
			MainActivity.instance.closeGameEnd();
		} else if (source.equals((Button)container.findViewById(R.id.facebook_gameend)))
		{
			SoundManager.getInstance().stopMusic();
			MainActivity.instance.openFacebook(this,R.layout.gameend,R.id.gameendLayout);
			this.dismiss();
		} else if (source.equals((Button)container.findViewById(R.id.twitter_gameend)))
		{
			SoundManager.getInstance().stopMusic();
			MainActivity.instance.openTwitter(this,R.layout.gameend,R.id.gameendLayout);
			this.dismiss();
		} 	  
	}

}
