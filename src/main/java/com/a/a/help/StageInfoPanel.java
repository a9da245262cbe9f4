/*
 * Drives the stage info overlay shown before a round. bindLayout fills its texts and sprites from
 * MainActivity.counters, then opens either a tutorial image or the stage summary. The tutorial
 * path hides the summary views, animates the tutorial in and schedules hideTutorialTask. When the
 * tutorial's out-animation ends, onAnimationEnd calls showStageInfo, which animates the summary in
 * and schedules autoHideTask. hideStageInfo animates the summary out, and the end of the balloon
 * animation calls GameActivity.instance.closeStageInfo. A tap on stageInfoLayout takes the next
 * step early, and the static tutorialStep and instance fields are shared with the two delayed
 * tasks.
 */
package com.a.a.help;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry.Counters;
import com.velraro.data.PurchaseStore;
import com.aldemex.velraro.GameActivity;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

/**
 * One object both takes taps on the overlay and hears the end of its own out-animations, so it can
 * drive the whole sequence from tutorial to close.
 */
public class StageInfoPanel  implements View.OnClickListener, Animation.AnimationListener, GameData, GameConstants {

	/**
	 * Root view set by bindLayout; every other method looks its views up here, so bindLayout must
	 * run before any of them.
	 */
	RelativeLayout layout;
	
	/**
	 * -1 means no tutorial is on screen or pending, 0 to 2 are the weapon tutorials and 3 is the
	 * boss hint. It is static so hideTutorialTask can read and clear it.
	 */
	static int tutorialStep;
	/**
	 * Last constructed panel; both static delayed tasks act through it, so a panel must exist
	 * before either runs.
	 */
	public static StageInfoPanel instance = null;
	
	// **************************************************
	public StageInfoPanel() {
		// **************************************************
		instance = this;
	}
	

	// **************************************************
	private void setInfoVisibility(int visibility) {
		// **************************************************
		((TextView)layout.findViewById(R.id.numFase)).setVisibility(visibility);
		((TextView)layout.findViewById(R.id.numHumans)).setVisibility(visibility);
		
		// Called with INVISIBLE while a tutorial covers the overlay, and with VISIBLE just before
		// the summary animates in.
		TextView numBoss = (TextView)layout.findViewById(R.id.numBoss);
		
		// with no boss (bossCount 0) the boss text stays hidden whatever visibility is asked for.
		if (MainActivity.counters.bossCount==0) numBoss.setVisibility(View.INVISIBLE);  
		else numBoss.setVisibility(visibility);
		
		((TextView)layout.findViewById(R.id.numZombies)).setVisibility(visibility);
		((TextView)layout.findViewById(R.id.ballonText)).setVisibility(visibility);
		((ImageView)layout.findViewById(R.id.humanImage)).setVisibility(visibility);
		((ImageView)layout.findViewById(R.id.zombieImage)).setVisibility(visibility);
		
		ImageView bossImage = (ImageView)layout.findViewById(R.id.bossImage);
		// same rule as numBoss: no boss image while bossCount is 0.
		if (MainActivity.counters.bossCount==0) bossImage.setVisibility(View.INVISIBLE);
		else bossImage.setVisibility(visibility);
		
		((ImageView)layout.findViewById(R.id.ballonImage)).setVisibility(visibility);
	}
	
	// **************************************************
	public void showStageInfo() {
		// **************************************************
		ViewGroup stageInfo = (ViewGroup) layout.findViewById(R.id.stageInfoLayout);
		// Clickable again here because hideTutorial turned it off. On this path tutorialStep is
		// always -1, so a tap now goes to hideStageInfo.
		stageInfo.setClickable(true);
		((ImageView) layout.findViewById(R.id.tutoImage)).setVisibility(View.INVISIBLE);
		
		// The tutorial path left these views invisible, so they are made visible before their
		// in-animations start.
		setInfoVisibility(View.VISIBLE);
		MainActivity.startAnimation((ImageView) layout.findViewById(R.id.zombieImage), R.anim.pause_anim_4x);
		
		ImageView bossImage = ((ImageView) layout.findViewById(R.id.bossImage));
		// the boss animation is skipped when bossCount is 0 so the boss views stay out of sight.
		if (MainActivity.counters.bossCount!=0)
			MainActivity.startAnimation(bossImage, R.anim.pause_anim_min4y);
		
		MainActivity.startAnimation((ImageView) layout.findViewById(R.id.humanImage), R.anim.pause_anim_4x);
		MainActivity.startAnimation((ImageView) layout.findViewById(R.id.ballonImage), R.anim.main_anim_min2y_alpha);
		MainActivity.startAnimation((TextView) layout.findViewById(R.id.ballonText), R.anim.pause_anim_min4y);
		MainActivity.startAnimation((TextView) layout.findViewById(R.id.numZombies), R.anim.stage_anim_4y);
		
		TextView numBoss = ((TextView) layout.findViewById(R.id.numBoss));
		if (MainActivity.counters.bossCount!=0)
			MainActivity.startAnimation(numBoss, R.anim.stage_anim_4y);
		
		MainActivity.startAnimation((TextView) layout.findViewById(R.id.numHumans), R.anim.stage_anim_4y);
		MainActivity.startAnimation((TextView) layout.findViewById(R.id.numFase), R.anim.weapon_anim_3y);
		// After 5000 ms autoHideTask closes the summary, unless hideStageInfo has already run and
		// set ballonAnim.
		GameActivity.handler.postDelayed(autoHideTask, 5000);
	}
	
	// **************************************************
	public void bindLayout(RelativeLayout layout) {
		// **************************************************
		this.layout = layout;
		ViewGroup stageInfo = (ViewGroup) layout.findViewById(R.id.stageInfoLayout); 
		// Every tap on the overlay reaches onClick, which uses tutorialStep to choose between
		// hiding the tutorial and hiding the summary.
		stageInfo.setOnClickListener(this);
		
		// The same store supplies the tutorial flags and the stats writer further down.
		PurchaseStore store = PurchaseStore.getSharedInstance();
		
		// set the stage number.
		TextView numFase = (TextView) layout.findViewById(R.id.numFase);
		numFase.setTypeface(MainActivity.typeface);
		// the stage shown is stage + 1, e.g. stage 0 shows 1.
		numFase.setText(String.format(MainActivity.resources.getString(R.string.stagenumber), MainActivity.counters.stage + 1));
		// On a 1024-wide screen shorter than 600, the stage number's top margin is reduced by 20
		// pixels, which moves it up.
		if (MainActivity.screenWidth==1024 && MainActivity.screenHeight<600) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) numFase.getLayoutParams();
			params.topMargin -= 20;
			numFase.setLayoutParams(params);
		}
		
		TextView ballonText = (TextView) layout.findViewById(R.id.ballonText);
		ballonText.setTypeface(MainActivity.typeface);
		ballonText.setText(MainActivity.resources.getString(R.string.save));
		
		// pick zombie sprite.
		Bitmap zombieBitmap = BitmapFactory.decodeResource(MainActivity.resources, ZOMBIE_SPRITES[(MainActivity.counters.level / 3)]);
		((ImageView) (layout.findViewById(R.id.zombieImage))).setImageDrawable(new BitmapDrawable(zombieBitmap));
		
		// pick human sprite.
		Bitmap humanBitmap = BitmapFactory.decodeResource(MainActivity.resources, HUMAN_SPRITES[(MainActivity.counters.level / 3)]);
		((ImageView) (layout.findViewById(R.id.humanImage))).setImageDrawable(new BitmapDrawable(humanBitmap));

		// pick boss sprite.
		Bitmap bossBitmap = BitmapFactory.decodeResource(MainActivity.resources, BOSS_SPRITES[(MainActivity.counters.level / 3)]);
		// All three sprites use level / 3 as the index, e.g. levels 3 to 5 use index 1. That index
		// must lie within each sprite array, or the lookup throws.
		ImageView bossView = ((ImageView) (layout.findViewById(R.id.bossImage)));
		// The boss sprite is set even when there is no boss; setInfoVisibility and the bossCount
		// checks keep it out of sight then.
		bossView.setImageDrawable(new BitmapDrawable(bossBitmap));
		
		// draw current humans.
		TextView numHumans = (TextView) layout.findViewById(R.id.numHumans);
		numHumans.setTypeface(MainActivity.typeface);
		// Each count text formats a string resource with one counter value.
		numHumans.setText(String.format(MainActivity.resources.getString(R.string.humans), MainActivity.counters.humanCount));
		
		// draw current boss level.
		TextView numBoss = (TextView) layout.findViewById(R.id.numBoss);
		numBoss.setTypeface(MainActivity.typeface);
		numBoss.setText(String.format(MainActivity.resources.getString(R.string.boss), MainActivity.counters.bossCount));
		
		// draw current zombies.
		TextView numZombies = (TextView) layout.findViewById(R.id.numZombies);
		numZombies.setTypeface(MainActivity.typeface);
		// the zombie count shown is paperCount minus bossCount, e.g. 12 with 2 bosses shows 10.
		numZombies.setText(String.format(MainActivity.resources.getString(R.string.zombies), MainActivity.counters.paperCount - MainActivity.counters.bossCount));
		
		// make adjustments when there is no boss.
		if (MainActivity.counters.bossCount == 0) {
			// These left margins are replaced only when there is no boss. The values go through
			// MainActivity.scaleX, with larger ones used on a 1280-wide screen.
			TextView humansText = ((TextView) layout.findViewById(R.id.numHumans));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) humansText.getLayoutParams();
			params.leftMargin =  MainActivity.scaleX(MainActivity.screenWidth==1280 ? 116 : 96);
			humansText.setLayoutParams(params);
			
			TextView ballonTextView = ((TextView) layout.findViewById(R.id.ballonText));
			params = (RelativeLayout.LayoutParams) ballonTextView.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(MainActivity.screenWidth==1280?90:77);
			ballonTextView.setLayoutParams(params);
		
			ImageView ballonImage = (ImageView) layout.findViewById(R.id.ballonImage);
			params = (RelativeLayout.LayoutParams) ballonImage.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(72);
			ballonImage.setLayoutParams(params);
			
			ImageView humanImage =  (ImageView)layout.findViewById(R.id.humanImage);
			params = (RelativeLayout.LayoutParams)humanImage.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(96);
			humanImage.setLayoutParams(params);
			
			ImageView zombieImage =  (ImageView)layout.findViewById(R.id.zombieImage);
			params = (RelativeLayout.LayoutParams)zombieImage.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(MainActivity.screenWidth==1280?270:250);
			zombieImage.setLayoutParams(params);
			
			TextView zombiesTextView = ((TextView) layout.findViewById(R.id.numZombies));
			params = (RelativeLayout.LayoutParams) zombiesTextView.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(298);
			zombiesTextView.setLayoutParams(params);
		}
		
		// tutorial handling.
		tutorialStep=-1; // no tuto.
		// At most one step is taken, checked in the order tuto0, tuto1, tuto2: a key still at -1
		// whose weapon counter is not -1. Writing 0 marks that key, so a later bind moves on. For
		// example, with tuto0 already 0 and fireWeapon set, the result is step 1.
		if (store.getPrefs().getSettings().getInt("tuto0")==-1 && MainActivity.counters.cutWeapon!=-1)	{
			store.getPrefs().getSettings().putInt("tuto0", 0);
			tutorialStep=0;
		} else if (store.getPrefs().getSettings().getInt("tuto1")==-1 && MainActivity.counters.fireWeapon!=-1)	{
			store.getPrefs().getSettings().putInt("tuto1", 0);
			tutorialStep=1;
		} else if (store.getPrefs().getSettings().getInt("tuto2")==-1 && MainActivity.counters.launchWeapon!=-1)	{
			store.getPrefs().getSettings().putInt("tuto2", 0);
			tutorialStep=2;
		}			
		
		// tutorial images are shown on the first world only; boss stages show the boss hint.
		if ((MainActivity.counters.level / 3 == 0) && (tutorialStep!=-1)) {
			ImageView tutoImage = (ImageView)layout.findViewById(R.id.tutoImage);
			Bitmap tutoBitmap;
			
			if (tutorialStep==0) { 
				tutoBitmap = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.tuto0);
				tutoImage.setImageDrawable(new BitmapDrawable(tutoBitmap));
			} else if (tutorialStep==1) {
				tutoBitmap = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.tuto1);
				tutoImage.setImageDrawable(new BitmapDrawable(tutoBitmap));
			} else if (tutorialStep==2) {
				tutoBitmap = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.tuto2);
				tutoImage.setImageDrawable(new BitmapDrawable(tutoBitmap));
			}
			
			// The image must be visible before showTutorial hides the summary views and starts its
			// in-animation.
			tutoImage.setVisibility(View.VISIBLE);
			showTutorial();
		} else if (MainActivity.counters.bossCount>0) {
			ImageView tutoImage = (ImageView)layout.findViewById(R.id.tutoImage);
			Bitmap tutoBitmap = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.tutoboss);
			tutoImage.setImageDrawable(new BitmapDrawable(tutoBitmap));
			tutoImage.setVisibility(View.VISIBLE);
			// Step 3 marks the boss hint, so a tap still goes to hideTutorial rather than closing
			// the summary.
			tutorialStep=3;
			showTutorial();
		} else {
			// a step picked on a later world shows no tutorial, so a tap closes the stage info.
			tutorialStep=-1;
			// There is no tutorial on this path, so the summary opens at once and its own
			// auto-hide timer starts.
			showStageInfo();
		}
		
		// stats.
		store.getStats().writeHeader();
		Counters c = MainActivity.counters;
		// Each bind writes the header and then one round record. It logs world index level / 3,
		// the stage, the three weapon counters, paperCount, bossCount, humanCount and the bundle
		// id as they stand at bind time.
		store.getStats().recordRound(c.level / 3, c.stage, c.fireWeapon, c.cutWeapon, c.launchWeapon, c.paperCount, c.bossCount, c.humanCount, store.getBundleId());
	}

	// **************************************************
	public void hideStageInfo() {
		// **************************************************
		ViewGroup stageInfo = (ViewGroup) layout.findViewById(R.id.stageInfoLayout);
		// The overlay is made not clickable, so another tap during the out-animations cannot start
		// them again.
		stageInfo.setClickable(false);
		
		// let's animate out all other previous animations.
		MainActivity.startAnimation((ImageView) layout.findViewById(R.id.zombieImage), R.anim.pause_anim_4x_out);
		
		ImageView bossImage = ((ImageView) layout.findViewById(R.id.bossImage));
		// With no boss, the boss views were never animated in, so they get no out-animation
		// either.
		if (MainActivity.counters.bossCount!=0)
			MainActivity.startAnimation(bossImage, R.anim.pause_anim_min4y_out);
		
		MainActivity.startAnimation((ImageView) layout.findViewById(R.id.humanImage), R.anim.pause_anim_4x_out);
		// Only the balloon animation gets the listener, and its end closes the overlay. Storing it
		// also makes autoHideTask skip a second hide.
		ballonAnim = MainActivity.startAnimation((ImageView) layout.findViewById(R.id.ballonImage), R.anim.main_anim_min2y_alpha_out);
		ballonAnim.setAnimationListener(this);	
		MainActivity.startAnimation((TextView) layout.findViewById(R.id.ballonText), R.anim.pause_anim_min4y_out);
		MainActivity.startAnimation(((TextView) layout.findViewById(R.id.numZombies)), R.anim.stage_anim_4y_out);
		TextView numBoss = ((TextView) layout.findViewById(R.id.numBoss));
		if (MainActivity.counters.bossCount!=0)
			MainActivity.startAnimation(numBoss, R.anim.stage_anim_4y_out);
		MainActivity.startAnimation(((TextView) layout.findViewById(R.id.numHumans)),R.anim.stage_anim_4y_out);
		MainActivity.startAnimation(((TextView) layout.findViewById(R.id.numFase)), R.anim.weapon_anim_3y_out);
	}
	
	public static final Runnable autoHideTask = new Runnable() {
		// ballonAnim is still null only if hideStageInfo has not run, so a tap that already closed
		// the summary is not followed by a second close.
		public void run() {	if (instance.ballonAnim==null) instance.hideStageInfo(); } };
	
	public static final Runnable hideTutorialTask = new Runnable() {
		// tutorialStep is cleared first, so this task does nothing if a tap already hid the
		// tutorial, and later taps go to hideStageInfo.
		public void run() 	{	if (tutorialStep!=-1) { tutorialStep=-1; instance.hideTutorial(); 	} } };
	
	public void showTutorial() 	{
		setInfoVisibility(View.INVISIBLE);
		MainActivity.startAnimation((ImageView) layout.findViewById(R.id.tutoImage), R.anim.stage_anim_4y);
		// If no tap comes first, hideTutorialTask hides the tutorial after 5000 ms.
		GameActivity.handler.postDelayed(hideTutorialTask, 5000);
	}
	
	/**
	 * Stays null until hideStageInfo runs. autoHideTask and onAnimationEnd compare against it.
	 */
	Animation ballonAnim;
	/**
	 * Set by hideTutorial; its end is what brings in the summary.
	 */
	Animation tutoAnim;
	
	public void hideTutorial()
	{
		ViewGroup stageInfo = (ViewGroup) layout.findViewById(R.id.stageInfoLayout);
		// Taps stay disabled until showStageInfo enables them again after the tutorial's
		// out-animation ends.
		stageInfo.setClickable(false);
		tutoAnim = MainActivity.startAnimation((ImageView) layout.findViewById(R.id.tutoImage), R.anim.stage_anim_4y_out);
		tutoAnim.setAnimationListener(this);
	}
	
	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only tutoAnim and ballonAnim have this listener set, so each end maps to one step: the
		// tutorial's exit opens the summary, and the balloon's exit closes the overlay.
		if (animation.equals(tutoAnim))
			showStageInfo();
		else if (animation.equals(ballonAnim))
			GameActivity.instance.closeStageInfo();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onClick(View view) {
		ViewGroup stageInfo = (ViewGroup) layout.findViewById(R.id.stageInfoLayout);
		// Clearing tutorialStep before hideTutorial makes a later hideTutorialTask a no-op, and
		// the next tap after the summary opens goes to hideStageInfo.
		if (view.equals(stageInfo) && tutorialStep!=-1)
		{
			tutorialStep=-1;
			hideTutorial();
		}
		else if (view.equals(stageInfo) && tutorialStep==-1)		
			hideStageInfo();
	}
}
