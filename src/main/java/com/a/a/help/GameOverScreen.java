/*
 * Shows the results screen at the end of a level. It fills a RelativeLayout from the LevelResult
 * given to setStats, sends scores and pending achievements, and animates the views in. The result
 * text's animation drives what comes next: its start shrinks that text and starts the loop music,
 * and its end shows the stamps and, when signed in, the featured panel. Button clicks go to
 * MainActivity. Leaving runs animateGameOver, whose tracked animation hides the layout and asks
 * the activity for the current screen. Shared state lives in the static flags and in boolean
 * settings in the purchase store that mark scores and achievements still to send.
 */
package com.a.a.help;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatec.main.Renvatec;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry.LevelResult;
import com.app.audio.SoundManager;
import com.velraro.data.PurchaseStore;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.api.Achievement;
import net.talveren.asdk.api.Leaderboard;
import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.api.ui.Dashboard;

import org.apache.http.HeaderIterator;

/**
 * GameOver screen ( stamp , stars result etc )
 */ 
public class GameOverScreen implements Animation.AnimationListener, View.OnClickListener, GameData, GameConstants {

	//actual layout
	RelativeLayout rootLayout;
	//zombie overlay
	ZombieAnimator overlay;
	//stats
	LevelResult stats;
	//hide animation
	Animation hideAnimation;
	//result animation
	Animation resultAnimation;
	//has a stamp
	boolean hasStamp;
	//stopped
	public boolean stopped;
	//set while the screen is animating out; clicks are ignored then
	public static boolean exiting;
	/**
	 * Static, so it is shared by every instance. showAchievementToast sets it before asking for
	 * the stamp, showAchievementStamp reads it, and animateGameOver clears it once the stamp's
	 * exit animation has started.
	 */
	public static boolean achievementPending;
	//star drawables
	Drawable starOnDrawable;
	/**
	 * Both star drawables are decoded once in the constructor and reused by every populateResults
	 * call, which only swaps which one each star ImageView shows.
	 */
	Drawable starOffDrawable;
	//result
	int result, totalScore;
	//featured panel
	FeaturedPanel callback;
	
	/**
	 * Decodes the star bitmaps through MainActivity.resources, so those resources must exist
	 * before construction. No view is touched here: setupLayout must run first, before any method
	 * that uses rootLayout or overlay.
	 */
	public GameOverScreen(FeaturedPanel callback) {
		starOnDrawable = new BitmapDrawable(BitmapFactory.decodeResource(MainActivity.resources, R.drawable.star_yellow));
		starOffDrawable = new BitmapDrawable(BitmapFactory.decodeResource(MainActivity.resources, R.drawable.star_white));
		this.callback = callback;
		// This default LevelResult is used until setStats replaces it.
		stats = new LevelResult();
	}
	
	/**
	 * Runs from an achievement unlock's onSuccess. The pending flag is raised before
	 * showAchievementStamp so that the stamp actually appears. The name index is the id minus the
	 * first achievement id. For example, "10005479" gives 2 and so ACHIEVEMENT_NAMES[2]. The id
	 * must parse as an int and land inside the array, or parseInt or the array access throws.
	 */
	private void showAchievementToast(String achievementId) {
		achievementPending = true;
		showAchievementStamp();
		int id = Integer.parseInt(achievementId) - Integer.parseInt("10005477");
		String text = MainActivity.instance.getString(R.string.newAchievement) + ACHIEVEMENT_NAMES[id];

		// Uses the activity instance as the Toast context. LENGTH_LONG keeps the message up while
		// the stamp animation plays.
		Toast.makeText(MainActivity.instance, text, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * animates the gameOver scene
	 */
	public void animateGameOver() {
		//show hide animation
		exiting = true;
		
		// Most views get the _out counterpart of the animation setupLayout gave them. The
		// exceptions are feint_leaderboard_gameover and renvatec_gameover, which came in with
		// main_anim_x and leave with over_anim_2y_out. The exiting flag raised just above makes
		// onClick drop taps while these run.
		MainActivity.startAnimation((ImageView) rootLayout.findViewById(R.id.background_gameover), R.anim.stage_anim_4y_out);
		MainActivity.startAnimation((ImageView) rootLayout.findViewById(R.id.scene_down_over) , R.anim.main_anim_alpha_out);
		MainActivity.startAnimation((ImageView) rootLayout.findViewById(R.id.titulo_gameover), R.anim.stage_anim_4y_out);
		
		MainActivity.startAnimation((ImageView) rootLayout.findViewById(R.id.star1_gameover), R.anim.main_anim_min3x_out);
		MainActivity.startAnimation((ImageView) rootLayout.findViewById(R.id.star2_gameover), R.anim.main_anim_min3x_out);
		MainActivity.startAnimation((ImageView) rootLayout.findViewById(R.id.star3_gameover), R.anim.over_anim_min4x_out);
		ImageView stamp = (ImageView) rootLayout.findViewById(R.id.stamp_gameover);
		// The level stamp is animated out only when this level earned it. Otherwise showStamp
		// never made it visible and it stays hidden.
		if(hasStamp) {
			MainActivity.startAnimation(stamp, R.anim.main_anim_3x_out);
		}
		ImageView achiv = (ImageView) rootLayout.findViewById(R.id.achiv_gameover);
		// Clearing the flag after starting the exit means the next screen shows no achievement
		// stamp unless a new unlock succeeds and raises it again.
		if(achievementPending) {
			MainActivity.startAnimation(achiv, R.anim.main_anim_min3x_out);
			achievementPending = false;
		}
		MainActivity.startAnimation((Button) rootLayout.findViewById(R.id.weapons_gameover), R.anim.main_anim_3x_out);
		MainActivity.startAnimation((TextView) rootLayout.findViewById(R.id.weapons_text_gameover), R.anim.main_anim_3x_out);
		MainActivity.startAnimation((TextView) rootLayout.findViewById(R.id.result_gameover), R.anim.main_anim_3x_out);
		MainActivity.startAnimation((TextView) rootLayout.findViewById(R.id.scoretext_gameover), R.anim.main_anim_min3x_out);
		MainActivity.startAnimation((TextView) rootLayout.findViewById(R.id.score_gameover), R.anim.main_anim_3x_out);
		MainActivity.startAnimation((TextView) rootLayout.findViewById(R.id.starstext_gameover), R.anim.main_anim_min3x_out);
		MainActivity.startAnimation((TextView) rootLayout.findViewById(R.id.stars_gameover), R.anim.main_anim_3x_out);
		MainActivity.startAnimation((TextView) rootLayout.findViewById(R.id.totalscoretext_gameover), R.anim.main_anim_min3x_out);
		MainActivity.startAnimation((TextView) rootLayout.findViewById(R.id.totalscore_gameover), R.anim.main_anim_3x_out);
		MainActivity.startAnimation((TextView) rootLayout.findViewById(R.id.savedtext_gameover), R.anim.main_anim_min3x_out);
		MainActivity.startAnimation((TextView) rootLayout.findViewById(R.id.saved_gameover), R.anim.main_anim_3x_out);
		MainActivity.startAnimation((TextView) rootLayout.findViewById(R.id.zcashtext_gameover), R.anim.main_anim_min3x_out);
		MainActivity.startAnimation((TextView) rootLayout.findViewById(R.id.zcash_gameover), R.anim.main_anim_3x_out);
		MainActivity.startAnimation((Button) rootLayout.findViewById(R.id.repeat_gameover), R.anim.stage_anim_min3x_alpha_out);
		MainActivity.startAnimation((Button) rootLayout.findViewById(R.id.next_gameover), R.anim.over_anim_3x_alpha_out);
		MainActivity.startAnimation((Button) rootLayout.findViewById(R.id.facebook_gameover), R.anim.main_anim_y_out);
		MainActivity.startAnimation((Button) rootLayout.findViewById(R.id.twitter_gameover), R.anim.over_anim_25y_out);
		MainActivity.startAnimation((Button) rootLayout.findViewById(R.id.feint_gameover), R.anim.over_anim_2y_out);
		MainActivity.startAnimation((Button) rootLayout.findViewById(R.id.feint_leaderboard_gameover), R.anim.over_anim_2y_out);
		MainActivity.startAnimation((Button) rootLayout.findViewById(R.id.renvatec_gameover), R.anim.over_anim_2y_out);
		
		// The overlay views are hidden and their animations cleared outright rather than animated
		// out. overlay is created in setupLayout, so this method needs setupLayout to have run
		// first.
		overlay.zombieView.setVisibility(View.INVISIBLE);
		overlay.zombieView.clearAnimation();
		overlay.grannyView.setVisibility(View.INVISIBLE);
		overlay.grannyView.clearAnimation();
		
		// This getzcash view's exit animation is the only one tracked. When it ends,
		// onAnimationEnd matches it against hideAnimation, hides rootLayout and asks MainActivity
		// to show the current screen.
		hideAnimation = MainActivity.startAnimation((ImageView) rootLayout.findViewById(R.id.getzcash_gameover), R.anim.main_anim_alpha_out);
		hideAnimation.setAnimationListener(this);
	}
	
	/**
	 * sets up the GameOverScreen layout and starts its show animations
	 */
	public void setupLayout(RelativeLayout layout) {
		//set layout
		rootLayout = layout;
		// Reset on every setup so that an instance reused after finishGameOver accepts clicks
		// again and no longer reports itself stopped.
		exiting = false;
		stopped = false;
		//populate with results
		populateResults();
		//score submit 
		PurchaseStore ps = PurchaseStore.getSharedInstance();
		// The purchase store records this game over and is asked to sync its pending uploads
		// before any score is sent from this screen.
		ps.getStats().trackGameOver();
		ps.syncUploads();
		// This must follow populateResults. That call sets totalScore from stats.finalScore and
		// may raise the leaderboard flags in settings, and submitScores reads both.
		submitScores();
		ImageView stamp = (ImageView) rootLayout.findViewById(R.id.stamp_gameover);
		// Both stamps start hidden. showStamp and showAchievementStamp make them visible later,
		// mainly when the result text's animation ends.
		stamp.setVisibility(View.INVISIBLE);
		
		ImageView achiv = (ImageView) rootLayout.findViewById(R.id.achiv_gameover);
		achiv.setVisibility(View.INVISIBLE);
		
		MainActivity.startAnimation((ImageView) rootLayout.findViewById(R.id.background_gameover), R.anim.stage_anim_4y);
		MainActivity.startAnimation((ImageView) rootLayout.findViewById(R.id.scene_down_over) , R.anim.main_anim_alpha);
		MainActivity.startAnimation((ImageView) rootLayout.findViewById(R.id.titulo_gameover), R.anim.stage_anim_4y);
		
		ImageView star1s = (ImageView) rootLayout.findViewById(R.id.star1_gameover);
		// Only an exact screen width of 854 changes layout. Left margins are replaced with values
		// scaled by MainActivity.scaleX (160 for the first star here), and other widths keep the
		// margins from the layout XML.
		if (MainActivity.screenWidth == 854) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) star1s.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(160);
			star1s.setLayoutParams(params);
		} 
		MainActivity.startAnimation(star1s, R.anim.main_anim_min3x);
		
		ImageView star2s = (ImageView) rootLayout.findViewById(R.id.star2_gameover);
		if (MainActivity.screenWidth == 854) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) star2s.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(220);
			star2s.setLayoutParams(params);
		} 
		MainActivity.startAnimation(star2s, R.anim.main_anim_min3x);
		
		ImageView star3s = (ImageView) rootLayout.findViewById(R.id.star3_gameover);
		if (MainActivity.screenWidth == 854) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) star3s.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(280);
			star3s.setLayoutParams(params);
		} 
		MainActivity.startAnimation(star3s, R.anim.over_anim_min4x);

		Button weapons = (Button) rootLayout.findViewById(R.id.weapons_gameover);
		if (MainActivity.screenWidth == 854) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) weapons.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(406);
			weapons.setLayoutParams(params);
		} 		
		weapons.setOnClickListener(this);
		// Every button gets this object as its click listener. onClick tells them apart by
		// comparing the clicked view with a fresh findViewById lookup.
		MainActivity.startAnimation(weapons, R.anim.main_anim_3x);
		
		TextView weaponsText = (TextView) rootLayout.findViewById(R.id.weapons_text_gameover);
		if (MainActivity.screenWidth == 854) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) weaponsText.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(404);
			weaponsText.setLayoutParams(params);
		} 		
		weaponsText.setTypeface(MainActivity.typeface);
		MainActivity.startAnimation(weaponsText, R.anim.main_anim_3x);
		
		TextView result = (TextView) rootLayout.findViewById(R.id.result_gameover);
		if (MainActivity.screenWidth == 854) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) result.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(105);
			result.setLayoutParams(params);
		} 
		
		result.setTypeface(MainActivity.typeface);
		// The returned animation is kept so that onAnimationStart and onAnimationEnd can recognise
		// this exact object by equals. Its start and end trigger the music, text fitting, stamps
		// and featured panel.
		resultAnimation = MainActivity.startAnimation(result, R.anim.main_anim_3x);
		resultAnimation.setAnimationListener(this);
		
		TextView scoreText = (TextView) rootLayout.findViewById(R.id.scoretext_gameover);
		scoreText.setTypeface(MainActivity.typeface);
		MainActivity.startAnimation(scoreText, R.anim.main_anim_min3x);
		
		TextView score = (TextView) rootLayout.findViewById(R.id.score_gameover);
		score.setTypeface(MainActivity.typeface);
		MainActivity.startAnimation(score, R.anim.main_anim_3x);
		
		TextView starsText = (TextView) rootLayout.findViewById(R.id.starstext_gameover);
		starsText.setTypeface(MainActivity.typeface);
		MainActivity.startAnimation(starsText, R.anim.main_anim_min3x);
		
		TextView stars = (TextView) rootLayout.findViewById(R.id.stars_gameover);
		stars.setTypeface(MainActivity.typeface);
		MainActivity.startAnimation(stars,  R.anim.main_anim_3x);
		
		TextView totalScoreText = (TextView) rootLayout.findViewById(R.id.totalscoretext_gameover);
		if (MainActivity.screenWidth == 854) {
			// On 854-wide screens the three labels below switch to their alternate string
			// resources (totalscore2, saved_humans2, zcash_gameover2) instead of the layout's
			// text.
			totalScoreText.setText(MainActivity.instance.getString(R.string.totalscore2));
		} 
		totalScoreText.setTypeface(MainActivity.typeface);
		MainActivity.startAnimation(totalScoreText, R.anim.main_anim_min3x);
		
		TextView totalScore = (TextView) rootLayout.findViewById(R.id.totalscore_gameover);
		totalScore.setTypeface(MainActivity.typeface);
		MainActivity.startAnimation(totalScore, R.anim.main_anim_3x);
		
		TextView savedText = (TextView) rootLayout.findViewById(R.id.savedtext_gameover);
		if (MainActivity.screenWidth == 854) {
			savedText.setText(MainActivity.instance.getString(R.string.saved_humans2));
		} 
		savedText.setTypeface(MainActivity.typeface);
		MainActivity.startAnimation(savedText, R.anim.main_anim_min3x);
		
		TextView saved = (TextView) rootLayout.findViewById(R.id.saved_gameover);
		saved.setTypeface(MainActivity.typeface);
		MainActivity.startAnimation(saved, R.anim.main_anim_3x);
		
		TextView zCashText = (TextView) rootLayout.findViewById(R.id.zcashtext_gameover);
		if (MainActivity.screenWidth == 854) {
			zCashText.setText(MainActivity.instance.getString(R.string.zcash_gameover2));
		} 
		zCashText.setTypeface(MainActivity.typeface);
		MainActivity.startAnimation(zCashText, R.anim.main_anim_min3x);
		
		TextView zCash = (TextView) rootLayout.findViewById(R.id.zcash_gameover);
		zCash.setTypeface(MainActivity.typeface);
		MainActivity.startAnimation(zCash, R.anim.main_anim_3x);
		
		Button repeat = (Button) rootLayout.findViewById(R.id.repeat_gameover);
		if (MainActivity.screenWidth == 854) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) repeat.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(115);
			repeat.setLayoutParams(params);
		} 
		repeat.setTypeface(MainActivity.typeface);
		repeat.setOnClickListener(this);
		MainActivity.startAnimation(repeat, R.anim.stage_anim_min3x_alpha);
		
		Button next = (Button) rootLayout.findViewById(R.id.next_gameover);
		if (MainActivity.screenWidth == 854) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) next.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(242);
			next.setLayoutParams(params);
		} 
		next.setTypeface(MainActivity.typeface);
		next.setOnClickListener(this);
		MainActivity.startAnimation(next, R.anim.over_anim_3x_alpha);
		
		Button facebook = (Button) rootLayout.findViewById(R.id.facebook_gameover);
		facebook.setOnClickListener(this);
		MainActivity.startAnimation(facebook, R.anim.main_anim_y);
		
		Button twitter = (Button) rootLayout.findViewById(R.id.twitter_gameover);
		twitter.setOnClickListener(this);
		MainActivity.startAnimation(twitter, R.anim.over_anim_25y);
		
		Button feint = (Button) rootLayout.findViewById(R.id.feint_gameover);
		if (MainActivity.screenWidth == 854) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) feint.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(425);
			feint.setLayoutParams(params);
		} 		
		feint.setOnClickListener(this);
		MainActivity.startAnimation(feint, R.anim.over_anim_2y);
		
		Button feintLeaderboard = (Button) rootLayout.findViewById(R.id.feint_leaderboard_gameover);
		if (MainActivity.screenWidth == 854) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) feintLeaderboard.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(380);
			feintLeaderboard.setLayoutParams(params);
		}
		// These last two buttons enter with main_anim_x, and both get a margin of scaleX(380) on
		// 854-wide screens.
		MainActivity.startAnimation(feintLeaderboard, R.anim.main_anim_x);
		feintLeaderboard.setOnClickListener(this);
		
		Button renvatec = (Button) rootLayout.findViewById(R.id.renvatec_gameover);
		if (MainActivity.screenWidth == 854) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) renvatec.getLayoutParams();
			params.leftMargin = MainActivity.scaleX(380);
			renvatec.setLayoutParams(params);
		} 				MainActivity.startAnimation(renvatec, R.anim.main_anim_x);
						renvatec.setOnClickListener(this);
			
		MainActivity.startAnimation((ImageView) rootLayout.findViewById(R.id.getzcash_gameover), R.anim.main_anim_alpha);
		
		// A new ZombieAnimator is built on each setup and replaces the old one. animateGameOver
		// later hides and clears its zombie and granny views.
		overlay = new ZombieAnimator(rootLayout);
		// Reset after submitScores has already used it, so the next populateResults compares
		// stats.finalScore against 0.
		this.totalScore = 0;
	}
	
	/**
	 * sets the stats shown on this screen
	 * @param settings
	 */
	public void setStats(LevelResult settings) {
		// populateResults reads stats only inside setupLayout, so call this before setupLayout.
		// Until then the default LevelResult from the constructor is used.
		this.stats = settings;
	}
	
	/**
	 * submits scores and pending achievements if logged in
	 */
	public void submitScores() {
		// The world scores for the three zones, indexes 0 to 2, are read once here for the score
		// map. The leaderboard blocks below read them again at send time.
		int cemeteryPoints = MainActivity.instance.stageSelect.getWorldScore(0);
		int guettoPoints = MainActivity.instance.stageSelect.getWorldScore(1);
		int parkPoints = MainActivity.instance.stageSelect.getWorldScore(2);
		
		Map<String, Integer> scoreMap = new HashMap<String, Integer>();
		// The zone is the level number divided by three. For example, level 4 gives zone 1, so
		// only guettoPoints can be added. A level of 9 or more gives zone 3 or higher and adds no
		// zone entry. Zero scores are left out, so the map may be empty when it is handed on.
		int zoneId = MainActivity.counters.level / 3;
		if (zoneId == 0) {
			if (cemeteryPoints != 0)
				scoreMap.put("cemeteryPoints", cemeteryPoints);
		}
		if (totalScore != 0) {
			scoreMap.put("default", totalScore);
		}
		if (zoneId == 1) {
			if (guettoPoints != 0)
				scoreMap.put("guettoPoints", guettoPoints);
		}
		if (zoneId == 2) {
			if (parkPoints != 0)
				scoreMap.put("parkPoints", parkPoints);
		}
		
		// The map goes to MainActivity whatever the sign-in state. Everything after this depends
		// on the social service.
		MainActivity.instance.submitScores(scoreMap);
		// Declared final because every anonymous leaderboard and achievement listener below
		// captures it to clear its own flag.
		final PurchaseStore store = PurchaseStore.getSharedInstance();
		// Nothing below runs unless the player is signed in to the social service. Any raised flags
		// then stay raised until a later call finds the sign-in.
		if (Authorizer.isAuthorized()) {
			// Each leaderboard score is sent only while its settings flag is raised. Only
			// onSuccess lowers the flag. onFailure does nothing, so a failed send stays flagged
			// and is sent again on the next submitScores call.
			if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.totalpoints")) {
			     Leaderboard
			     .createScore(
			     "10002082",
			     totalScore,
			     new Leaderboard.SuccessListener() {
			       public void onSuccess() {
						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.totalpoints", false);
			       }
			       public void onFailure(int responseCode,
			         HeaderIterator headerIterator, String entity) {
			       }
			     });
			     }
			     // The zone boards send the world score as read at this moment, not the local
			     // values gathered above. Their flags are raised by populateResults only for zones
			     // whose score is positive.
			     if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.cemeterypoints")) {
			    	 
			     Leaderboard
			     .createScore(
			     "10002083",
			     MainActivity.instance.stageSelect.getWorldScore(0),
			     new Leaderboard.SuccessListener() {
			       public void onSuccess() {
						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.cemeterypoints", false);
			         }
			         public void onFailure(int responseCode,
			           HeaderIterator headerIterator, String entity) {
			     }
			     });
			    }
			     if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.guettopoints")) {
			    	 
			     Leaderboard
			     .createScore(
			     "10002084",
			     MainActivity.instance.stageSelect.getWorldScore(1),
			     new Leaderboard.SuccessListener() {
			       public void onSuccess() {
						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.guettopoints", false);
			       }
			       public void onFailure(int responseCode,
			         HeaderIterator headerIterator, String entity) {
			       }
			     });
			    }
			     if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.parkpoints")) {
			    	 
			     Leaderboard
			     .createScore(
			     "10002085",
			     MainActivity.instance.stageSelect.getWorldScore(2),
			     new Leaderboard.SuccessListener() {
			       public void onSuccess() {
						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.parkpoints", false);
			       }
			       public void onFailure(int responseCode,
			         HeaderIterator headerIterator, String entity) {
			       }
			     });
			     }
			    
			    // Each achievement follows one pattern: a raised ".up" flag, an Achievement looked
			    // up by id in achievementMap, then unlock. A null entry skips the unlock and
			    // leaves the flag raised. onSuccess lowers the flag and calls showAchievementToast
			    // with the same id, which gives index 0 for this first block.
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.gameboy.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005477");
			    	if (achiv != null) {
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.gameboy.up", false);
			    						showAchievementToast("10005477");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    // Same pattern. This id is one above the first, so its toast uses
			    // ACHIEVEMENT_NAMES[1].
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.jazon.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005478");		
			    	if (achiv != null) {
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.jazon.up", false);
			    						showAchievementToast("10005478");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.killzombie.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005479");			   
			    	if (achiv != null) {
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.killzombie.up", false);
			    						showAchievementToast("10005479");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.armagedon.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005480");	
			   	if (achiv != null) {
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.armagedon.up", false);
			    						showAchievementToast("10005480");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.zombiewankenobi.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005481");
			   	if (achiv != null) {
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.zombiewankenobi.up", false);
			    						showAchievementToast("10005481");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    // Same pattern. 10005482 minus 10005477 gives index 5 in ACHIEVEMENT_NAMES.
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.paperlurgico.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005482");	
			    	if (achiv != null) {
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.paperlurgico.up", false);
			    						showAchievementToast("10005482");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.nerd.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005483");	
			    	if (achiv != null) {
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.nerd.up", false);
			    						showAchievementToast("10005483");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.letalshot.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005484");	
			    	if (achiv != null) {
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.letalshot.up", false);
			    						showAchievementToast("10005484");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.zombiebalboa.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005485");	
			    	if (achiv != null) {
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.zombiebalboa.up", false);
			    						showAchievementToast("10005485");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.pzrookie.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005486");	
			    	if (achiv != null) {
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.pzrookie.up", false);
			    						showAchievementToast("10005486");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.pzpro.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005487");				    
					if (achiv != null) {
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.pzpro.up", false);
			    						showAchievementToast("10005487");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.pzmaster.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005488");	
			    	if (achiv != null) {			   
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.pzmaster.up", false);
			    						showAchievementToast("10005488");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    // Same pattern. This id gives index 12 in ACHIEVEMENT_NAMES.
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.socialzombie.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005489");	
			    	if (achiv != null) {				   
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.socialzombie.up", false);
			    						showAchievementToast("10005489");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.paperzombiekiller.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005490");	
			    	if (achiv != null) {			   
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.paperzombiekiller.up", false);
			    						showAchievementToast("10005490");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.patonator.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005491");	
			    	if (achiv != null) {			   
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.patonator.up", false);
			    						showAchievementToast("10005491");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.wantedmonkey.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005492");		   
			    	if (achiv != null) {	
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.wantedmonkey.up", false);
			    						showAchievementToast("10005492");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }				    
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.hallowen.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005493");		   
			    	if (achiv != null) {	
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.hallowen.up", false);
			    						showAchievementToast("10005493");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }				    
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.holoklakklakausto.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005494");		   
			    	if (achiv != null) {	
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.holoklakklakausto.up", false);
			    						showAchievementToast("10005494");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }				    
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.welcomtopz.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005495");		   
			    	if (achiv != null) {	
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.welcomtopz.up", false);
			    						showAchievementToast("10005495");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }				    
			    }
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.ohbrother.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005496");		   
			    	if (achiv != null) {	
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.ohbrother.up", false);
			    						showAchievementToast("10005496");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }				    
			    }
			    // Last block. This id gives index 20, so ACHIEVEMENT_NAMES needs at least 21
			    // entries for its toast to work.
			    if (store.getPrefs().getSettings().getBoolean("com.aldemex.velraro.buried.up")) {
			    	Achievement achiv = 
			    	MainActivity.instance.achievementMap.get("10005497");		   
			    	if (achiv != null) {	
			     achiv.unlock( new Achievement.AchievementChangeListener() {
			       public void onSuccess() {
			    						store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.buried.up", false);
			    						showAchievementToast("10005497");
			    					}
			    					public void onFailure(int responseCode,
			    					  HeaderIterator headerIterator, String entity) {
			    					}
			    				     });
			     }				    
			    }
		}
	}
	
	/**
	 * populates the layout with the result of this level <br>
	 * we won't actually clear the total score here we simply store if
	 * user reached a higher score 
	 */
	public void populateResults() {
		// Writes every result field into the layout and updates totalScore. It needs rootLayout
		// set, which is why setupLayout calls it right after storing the layout.
		PurchaseStore store = PurchaseStore.getSharedInstance();
		// result keeps the outcome so that onClick can choose the next screen. hasStamp mirrors
		// stats.dead, so the level stamp is shown only for a death.
		result = stats.outcome;
		hasStamp = stats.dead;
		int stars = 0;
		// The star count goes from 0 to 3, one for each true flag among accurate, intact and
		// healthy, and the order of the flags does not matter.
		stars += stats.accurate ? 1: 0;
		stars += stats.intact ? 1:0;
		stars += stats.healthy ? 1:0;
		TextView textResult = (TextView) rootLayout.findViewById(R.id.result_gameover);
		Button next = (Button) rootLayout.findViewById(R.id.next_gameover);
		// Outcome 1 picks the text by stars: 0 or 1 star is good, 2 is very good, 3 is excellent,
		// and the button reads next. Outcome 3 or 2 shows a failure text with a menu button. Any
		// other outcome leaves the text and the button label as they were.
		if(stats.outcome == 1) {
			//first check stars count
			if(stars == 1 || stars == 0) {
				textResult.setText(MainActivity.instance.getString(R.string.good));
			}else if(stars == 2) {
				textResult.setText(MainActivity.instance.getString(R.string.verygood));
			}else {
				textResult.setText(MainActivity.instance.getString(R.string.excellent));
			}
			next.setText(R.string.next);
		}else if(stats.outcome == 3 || stats.outcome == 2) {
			if(stats.outcome == 3) {
				textResult.setText(MainActivity.instance.getString(R.string.you_dead));
			}else {
				textResult.setText(MainActivity.instance.getString(R.string.lost_all_innocents));
			}
			next.setText(R.string.menu);
		}
		//start stars here
		ImageView star1 = (ImageView) rootLayout.findViewById(R.id.star1_gameover);
		ImageView star2 = (ImageView) rootLayout.findViewById(R.id.star2_gameover);
		ImageView star3 = (ImageView) rootLayout.findViewById(R.id.star3_gameover);
		
		// Stars light from left to right. For example, 2 stars light star1 and star2 and leave
		// star3 white.
		if(stars == 3) {
			star1.setImageDrawable(starOnDrawable);
			star2.setImageDrawable(starOnDrawable);
			star3.setImageDrawable(starOnDrawable);
		}else if(stars == 2) {
			star1.setImageDrawable(starOnDrawable);
			star2.setImageDrawable(starOnDrawable);
			star3.setImageDrawable(starOffDrawable);
		}else if(stars == 1) {
			star1.setImageDrawable(starOnDrawable);
			star2.setImageDrawable(starOffDrawable);
			star3.setImageDrawable(starOffDrawable);
		}else {
			star1.setImageDrawable(starOffDrawable);
			star2.setImageDrawable(starOffDrawable);
			star3.setImageDrawable(starOffDrawable);
		}
		// end stars here
		int score = stats.score - stars * 2000 - stats.humansLeft * 1000;
		
		((TextView) rootLayout.findViewById(R.id.score_gameover)).setText(String.format("%1d", score));
		// The score shown above is stats.score minus the star and human bonuses. For example,
		// score 9000 with 2 stars and 3 humans left shows 9000 - 4000 - 3000 = 2000, and the bonus
		// lines then read "3 x 1000" and "2 x 2000".
		TextView result = (TextView) rootLayout.findViewById(R.id.saved_gameover);
		// A zero or negative humansLeft shows a plain "0" instead of a multiplication line. The
		// stars line just below does the same when no star was earned.
		if(stats.humansLeft > 0) {
			result.setText(String.format("%1d x %2d", stats.humansLeft, 1000));
		}else {
			result.setText("0");
		}
		result = (TextView) rootLayout.findViewById(R.id.stars_gameover);
		if(stars > 0) {
			result.setText(String.format("%1d x %2d", stars, 2000));
		}else {
			result.setText("0");
		}
		((TextView) rootLayout.findViewById(R.id.zcash_gameover)).setText(String.format("%1d" , stats.coins));
		//set total score here
		if(totalScore < stats.finalScore) {
			// When the final score beats totalScore, the total flag is raised along with the flag
			// of each zone whose world score is positive. A final score of 0 or less raises
			// nothing. These flags are lowered only by a leaderboard success in submitScores.
			store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.totalpoints", true);
			if (MainActivity.instance.stageSelect.getWorldScore(0) > 0)
				store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.cemeterypoints", true);
			if (MainActivity.instance.stageSelect.getWorldScore(1) > 0)
				store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.guettopoints", true);
			if (MainActivity.instance.stageSelect.getWorldScore(2) > 0)
				store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.parkpoints", true);
		}
		// totalScore is overwritten even when it is not beaten. This is the value submitScores
		// sends as "default" and to the total leaderboard. Achievement checking then runs with the
		// zone level / 3 and the stage.
		totalScore = stats.finalScore;
		((TextView) rootLayout.findViewById(R.id.totalscore_gameover)).setText(String.format("%1d", totalScore));
		//check if achievement could be unlocked
		store.checkAchievements(stats.level / 3, stats.stage);
	}
	
	/**
	 * shows the achievement stamp if an achievement was unlocked
	 */
	public void showAchievementStamp() {
		// Acts only while an achievement is pending and the stamp is not visible yet. So the calls
		// from showAchievementToast and from the result animation's end play the sound and the pop
		// once, until setupLayout hides the stamp again.
		if(achievementPending) {
			final ImageView stamp = (ImageView) rootLayout.findViewById(R.id.achiv_gameover);
			if(stamp.getVisibility() != View.VISIBLE) {
				stamp.setVisibility(View.VISIBLE);
				SoundManager.getInstance().playSound("stampsound", 1.0f);
				// Grows the stamp from 1.0 to 1.25 about its own centre over 200 ms, slowing down.
				// fillAfter keeps it at the larger size once the animation ends.
				ScaleAnimation stampAnim = new ScaleAnimation(1.00f, 1.25f, 1.00f, 1.25f, 
			        		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				stampAnim.setDuration(200);
				stampAnim.setFillAfter(true);
				stampAnim.setInterpolator(new DecelerateInterpolator());
				stamp.startAnimation(stampAnim);
			}
		}
	}
	
	/**
	 * shows the level stamp if this level earned one
	 */
	public void showStamp() {
		// Unlike the achievement stamp, there is no visibility check here, so each call plays the
		// sound and the pop again. In this class only the end of the result animation calls it.
		if(hasStamp) {
			SoundManager.getInstance().playSound("stampsound", 1.0f);
			final ImageView stamp = (ImageView) rootLayout.findViewById(R.id.stamp_gameover);
			stamp.setVisibility(View.VISIBLE);
			ScaleAnimation stampAnim = new ScaleAnimation(1.00f, 1.25f, 1.00f, 1.25f, 
			        		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			stampAnim.setDuration(200);
			stampAnim.setFillAfter(true);
			stampAnim.setInterpolator(new DecelerateInterpolator());
			stamp.startAnimation(stampAnim);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only hideAnimation and resultAnimation get this listener here. Matching by equals tells
		// the exit's end from the entrance's end, and any other animation is ignored.
		if(animation.equals(hideAnimation)) {
			rootLayout.setVisibility(View.INVISIBLE);
			MainActivity.instance.showCurrentScreen();
		}else if(animation.equals(resultAnimation)){
			showStamp();
			showAchievementStamp();
			// The featured panel is shown only when the social service's sign-in holds.
			if(Authorizer.isAuthorized()) {
				// The panel gets the layout and the value 4, and only when signed in. Otherwise
				// the screen just shows its stamps.
				callback.show(rootLayout, 4);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// When the result text starts animating in, its text is shrunk to fit and the game-over
		// music loop starts. Every navigating button except the leaderboards and Renvatec stops
		// this music.
		if(animation.equals(resultAnimation)) {
			// The result text is shrunk toward a width of scaleX(15) before the music loop is
			// loaded. The loop flag is true and playback follows MainActivity.screenMusicEnabled.
			MainActivity.shrinkTextToFit((TextView) rootLayout.findViewById(R.id.result_gameover), MainActivity.scaleX(15));
			SoundManager.getInstance().loadMusic("loopgameoversound", true, soundIds[13], MainActivity.screenMusicEnabled);
			SoundManager.getInstance().playMusic("loopgameoversound");
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while exiting is set, that is from animateGameOver until the next
		// setupLayout. Each button is found again with findViewById and compared with the clicked
		// view.
		if(!exiting) {
			if(v.equals((Button) rootLayout.findViewById(R.id.repeat_gameover))) {
				SoundManager.getInstance().stopMusic();
				// Music stops before MainActivity restarts the level. This screen runs no exit
				// animation of its own here.
				MainActivity.instance.repeatLevel();
			}else if(v.equals((Button) rootLayout.findViewById(R.id.next_gameover))) {
				SoundManager.getInstance().stopMusic();
				// result is stats.outcome captured in populateResults, so only a passed level (1)
				// moves on. Any other value goes back to the stage.
				if(result == 1) {
					MainActivity.instance.showNextLevel();
				}else {
					MainActivity.instance.showStageAgain();
				}
			}else if(v.equals((Button) rootLayout.findViewById(R.id.weapons_gameover))) {
				SoundManager.getInstance().stopMusic();
				// The weapons screen opens straight from here, and the stamp flags are cleared so
				// the level stamp is not shown again.
				MainActivity.instance.showGameOverWeapons();
				// stats is the object handed to setStats, not a copy, so this also clears dead in
				// the caller's LevelResult. The stamp is then not shown again for these stats.
				stats.dead = false;
				hasStamp = false;
			}else if(v.equals((Button) rootLayout.findViewById(R.id.facebook_gameover))) {
				SoundManager.getInstance().stopMusic();
				// The activity gets this screen with its layout and container ids. finishGameOver
				// then runs the exit animations, whose end asks MainActivity for the current
				// screen.
				MainActivity.instance.openFacebook(this, R.layout.gameover ,R.id.gameOverLayout);
				finishGameOver();
			}else if(v.equals((Button) rootLayout.findViewById(R.id.twitter_gameover))) {
				SoundManager.getInstance().stopMusic();
				MainActivity.instance.openTwitter(this, R.layout.gameover, R.id.gameOverLayout);
				finishGameOver();
			} else if(v.equals((Button) rootLayout.findViewById(R.id.feint_gameover))) {
				PurchaseStore store = PurchaseStore.getSharedInstance();
				// Both leaderboard buttons do something only when signed in. They build the same
				// options with leaderboard id 10002082 and differ only in the second argument to
				// Dashboard.launch and in the stats call they record.
				if (Authorizer.isAuthorized()) {
					TreeMap<String, Object> options = new TreeMap<String, Object>();
					options.put("app_id", "YOUR_APP_ID");
					options.put("leaderboard_id",
							"10002082");
					Dashboard.launch(MainActivity.instance, 4,
							options);
					store.getStats().trackLeaderboardList();
				}
			} else if(v.equals((Button) rootLayout.findViewById(R.id.feint_leaderboard_gameover))) {
				PurchaseStore store = PurchaseStore.getSharedInstance();
				if (Authorizer.isAuthorized()) {
					TreeMap<String, Object> options = new TreeMap<String, Object>();
					options.put("app_id", "YOUR_APP_ID");
					options.put("leaderboard_id",
							"10002082");
					Dashboard.launch(MainActivity.instance, 2,
							options);
					 store.getStats().trackWebLeaderboard();
				}
			}  else if(v.equals((Button) rootLayout.findViewById(R.id.renvatec_gameover))) {
		        // Starts with the activity and true, then records the visit. Music keeps playing
		        // and no exit animation runs.
		        Renvatec.RenvatecStart(MainActivity.instance, true);
		        PurchaseStore.getSharedInstance().getStats().trackRenvatec();				
						
			}
		}
		
	}

	/**
	 * Marks the screen stopped and then animates it out. stopped stays true until setupLayout
	 * clears it, and exiting is raised inside animateGameOver.
	 */
	public void finishGameOver() {
		stopped = true;
		animateGameOver();
	}
	
}
