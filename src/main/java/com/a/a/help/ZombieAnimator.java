/*
 * Animates two walking figures on the help screen, a zombie and a granny. Each has a repeating
 * view animation loaded from XML and a frame animation behind it. The XML frame drawables are
 * started 200 ms later by Timer tasks that post to the UI thread. On each repeat of a view
 * animation, onAnimationRepeat swaps that figure's background between its XML frames and a set
 * built by createFrames. HelpScreen creates one instance per animateIn and hides zombieView and
 * grannyView directly.
 */
package com.a.a.help;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.game.engine.common.GameConstants;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

import java.util.Timer;
import java.util.TimerTask;

public class ZombieAnimator implements AnimationListener, GameConstants{
	
	RelativeLayout layout;
	public ImageView zombieView;
	public ImageView grannyView;
	/**
	 * zombieCurrent is the XML frame drawable, captured when the starter task runs, and
	 * zombieFrames is the transformed set; repeats alternate between the two.
	 */
	AnimationDrawable zombieCurrent;
	AnimationDrawable zombieFrames;
	Animation zombieAnimation;
	AnimationDrawable grannyCurrent;
	AnimationDrawable grannyFrames;
	Animation grannyAnimation;
	/**
	 * zombieToggle starts true and grannyToggle false, so on its first repeat each figure switches
	 * to its createFrames set.
	 */
	boolean zombieToggle;
	boolean grannyToggle;
	
	class ZombieStarter extends TimerTask
	{				
		public void run()
		{			
			// The frames start on the UI thread, since starting them invalidates the view.
			MainActivity.instance.runOnUiThread(new Runnable() { public void run() {
				zombieCurrent = (AnimationDrawable)zombieView.getBackground();
				zombieCurrent.start();					
			} });
		}		
	}
	
	class GrannyStarter extends TimerTask
	{				
		public void run()
		{			
			MainActivity.instance.runOnUiThread(new Runnable() { public void run() {
			// Any exception while starting the granny frames is caught and ignored.
			try
			{
				grannyCurrent = (AnimationDrawable)grannyView.getBackground();
				grannyCurrent.start();	
			}catch(Exception e){
			}
			} });
										
		}		
	}
	
	public ZombieAnimator(RelativeLayout l){
		layout = l;
		
		zombieView = (ImageView)layout.findViewById(R.id.zombie_down);		
		zombieView.setBackgroundResource(R.drawable.zombie_anim);		
		
		ZombieStarter zombieStarter = new ZombieStarter();
		Timer zombieTimer = new Timer(false);
		// After 200 ms this starts the XML frame animation, posted from a Timer thread to the UI
		// thread. The Timer is non-daemon.
		zombieTimer.schedule(zombieStarter, 200);
		
		zombieToggle = true;		
		zombieFrames = createFrames(ZOMBIE_MENU_FRAMES, 150);		
		zombieAnimation = AnimationUtils.loadAnimation(MainActivity.instance, R.anim.zombie_translate);
		zombieAnimation.reset();
		zombieAnimation.setAnimationListener(this);
		
		zombieView.startAnimation(zombieAnimation);
		
		grannyView = (ImageView)layout.findViewById(R.id.granny_down);		
		grannyView.setBackgroundResource(R.drawable.abuela_anim);
		
		// Granny frames last 200 ms each, against 150 ms for the zombie.
		grannyFrames = createFrames(GRANNY_FRAMES, 200);		
		
		GrannyStarter grannyStarter = new GrannyStarter();
		Timer grannyTimer = new Timer(false);
		grannyTimer.schedule(grannyStarter, 200);
		
		grannyToggle = false;
		grannyAnimation = AnimationUtils.loadAnimation(MainActivity.instance, R.anim.granny_translate);
		grannyAnimation.reset();
		grannyAnimation.setAnimationListener(this);
		grannyView.startAnimation(grannyAnimation);
	}
	
	/**
	 * Builds a looping AnimationDrawable from resource ids, transforming each frame by the matrix
	 * from MainScreen.flipMatrixValues. Every frame is cut to the first frame's width and height,
	 * so later frames must be at least that large. Each frame lasts time ms except the last, which
	 * lasts 50. For example, four frames at 150 give 150, 150, 150 and 50.
	 */
	private AnimationDrawable createFrames(int[] frames, int time){
		AnimationDrawable animation = new AnimationDrawable();   		
		
		Bitmap baseBitmap = BitmapFactory.decodeResource(MainActivity.resources, frames[0]);    		
		int oldW = baseBitmap.getWidth();
		int oldH = baseBitmap.getHeight();    		
		
		Matrix flipMatrix = new Matrix();
		flipMatrix.setValues(MainScreen.flipMatrixValues);
		
		Matrix finalMatrix = new Matrix();		
		finalMatrix.postConcat(flipMatrix);		
		
		for (int i = 0; i < frames.length; i++)
		{			
			Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.resources, frames[i]);    		
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, oldW, oldH, finalMatrix, true);
			
			BitmapDrawable newFrame = new BitmapDrawable(bitmap);
			int newTime = time;
			if (i == frames.length - 1)
				newTime = 50;
			animation.addFrame(newFrame, newTime);
		}
		
		animation.setOneShot(false);
		
		return animation;
	}
	
	@SuppressWarnings("deprecation")
	private void showFrames(AnimationDrawable animation, ImageView image){
		try{
			image.setBackgroundDrawable(animation);		
		    animation.stop();
		    animation.start();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Runs at each repeat of a view animation, so a figure changes frame set once per walk
		// cycle. Any animation other than zombieAnimation is treated as the granny's.
		if (animation.equals(zombieAnimation))
		{
			if (zombieToggle)
			{
				showFrames(zombieFrames, zombieView);
				zombieToggle = false;
			}
			else
			{
				showFrames(zombieCurrent, zombieView);
				zombieToggle = true;
			}
		}
		else
		{
			if (grannyToggle)
			{
				showFrames(grannyCurrent, grannyView);
				grannyToggle = false;
			}
			else
			{
				showFrames(grannyFrames, grannyView);
				grannyToggle = true;
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {		
		
	}

}
