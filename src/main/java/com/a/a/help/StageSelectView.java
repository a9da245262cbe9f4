/*
 * Runs the stage-selection screen: a book that opens to show five world pictures, a panel of
 * twelve level buttons each with a padlock and three stars, and a back button. attachLayout binds
 * the screen to a layout and starts the entry animations. When the book animation ends, a timer
 * reveals the worlds; touching an unlocked world fades the level panel out, refills it for that
 * world and fades it back in. Progress is held in two in-memory arrays loaded from the shared
 * PurchaseStore, which applyResult updates and writes back. The animation callbacks move each step
 * to the next by comparing the animation that started or ended with those kept in fields.
 */
package com.a.a.help;

import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.audio.SoundManager;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.velraro.data.PurchaseStore;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * OnClickListener serves the level and back buttons, and AnimationListener serves every animation
 * whose listener is set to this. The unqualified tables (LEVEL_IMAGE_IDS, STAGE_IDS, PADLOCK_IDS,
 * STAR_IDS, WORLD_PADLOCK_IDS, STAGE_NAMES, soundIds) come from the two implemented interfaces.
 */
public class StageSelectView implements View.OnClickListener, Animation.AnimationListener, GameData, GameConstants {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object; the Timer tasks use it to run their view work on that thread instead of on the
     * timer thread.
     */
    final Handler handler = new Handler();
    RelativeLayout root;
    ImageView stageBookImage;
    AnimationDrawable bookAnimation;
    Animation stageBookAnim;
    /**
     * Set by close and cleared by attachLayout; both delayed runnables check it, so a timer that
     * fires after close neither shows the worlds again nor restarts the heartbeat.
     */
    public boolean stopped;
    Drawable redStar;
    Drawable blackStar;
    Drawable unlockedDrawable;
    Drawable bookDrawable;
    /**
     * Set in attachLayout and hideStageViews while the world pictures are hidden, and cleared when
     * they are revealed or 280 ms after a world switch; the touch listeners ignore touches while
     * it is true.
     */
    boolean inputLocked;
    Animation selectStageTextAnim;
    Animation worldNameTextAnim;
    Animation worldNameSwitchAnim;
    Animation heartbeatAnim;
    Animation buttonFadeOutAnim;
    /**
     * Static, so every instance shares it; playExitAnimations sets it and attachLayout clears it,
     * and while it is true, world touches and button clicks do nothing.
     */
    public static boolean busy;
    // Three entries per level of every world: unlocked flag, stars, score.
    int[] levelStats;
    /**
     * One entry per world, 1 when unlocked and 0 otherwise, indexed like
     * MainActivity.currentWorld.
     */
    int[] worldUnlocked;
    FeaturedPanel stageListener;
    /**
     * Receives the world index when a locked world is touched.
     */
    int pendingIndex;
    final Runnable revealWorldsTask;
    final Runnable restartHeartbeatTask;
    final View.OnTouchListener parkTouchListener;
    final View.OnTouchListener cemeteryTouchListener;
    final View.OnTouchListener marketTouchListener;
    final View.OnTouchListener guettoTouchListener;
    final View.OnTouchListener hospitalTouchListener;
    
    /**
     * The runnables and listeners are created before loadProgress, and the four bitmaps are
     * decoded only here. root stays null until attachLayout, so none of these runnables or
     * listeners may run before that call.
     */
    public StageSelectView(FeaturedPanel targetListener) {
        // Posted 1500 ms after the closed-book animation ends: swaps in the opened book, shows the
        // five world pictures with their touch listeners, the cartel image and the world padlocks,
        // clears inputLocked and starts the heartbeat on the current world.
        revealWorldsTask = new Runnable() {
            @Override
            public void run() {
                if (stopped)
                    return;
                stageBookImage.clearAnimation();
                stageBookImage.setVisibility(View.INVISIBLE);
                ((ImageView) root.findViewById(R.id.bookopened_image)).setVisibility(View.VISIBLE);
                ImageView parkImage = (ImageView) root.findViewById(R.id.park_image);
                parkImage.setVisibility(View.VISIBLE);
                parkImage.setOnTouchListener(parkTouchListener);
                ImageView cemeteryImage = (ImageView) root.findViewById(R.id.cemetery_image);
                cemeteryImage.setVisibility(View.VISIBLE);
                cemeteryImage.setOnTouchListener(cemeteryTouchListener);
                ImageView guettoImage = (ImageView) root.findViewById(R.id.guetto_image);
                guettoImage.setVisibility(View.VISIBLE);
                guettoImage.setOnTouchListener(guettoTouchListener);
                ImageView marketImage = (ImageView) root.findViewById(R.id.market_image);
                marketImage.setVisibility(View.VISIBLE);
                marketImage.setOnTouchListener(marketTouchListener);
                ImageView hospitalImage = (ImageView) root.findViewById(R.id.hospital_image);
                hospitalImage.setVisibility(View.VISIBLE);
                hospitalImage.setOnTouchListener(hospitalTouchListener);
                ((ImageView) root.findViewById(R.id.cartel_image)).setVisibility(View.VISIBLE);
                inputLocked = false;
                // attachLayout has already given unlocked worlds the unlockedDrawable image, so
                // each padlock shown here already reflects its world's state.
                for (int i = 0; i < 5; i++)
                    ((ImageView) root.findViewById(WORLD_PADLOCK_IDS[i]))
                            .setVisibility(View.VISIBLE);
                startHeartbeat();
            }
        };
        // Posted 280 ms after a world is chosen: starts fading out the level panel, whose end in
        // onAnimationEnd refills the panel and fades it back in, and moves the heartbeat to the
        // newly current world.
        restartHeartbeatTask = new Runnable() {
            @Override
            public void run() {
                if (stopped)
                    return;
                playWorldSwitchOut();
                startHeartbeat();
            }
        };
        // Handler for world 2. Touches are ignored while busy or inputLocked, or when world 2 is
        // already current. For a locked world it only records pendingIndex and plays the error
        // sound; for an unlocked one it saves the old world in previousWorld before switching, so
        // selectWorld can end that world's heartbeat. The event action is not checked, and every
        // branch returns false.
        parkTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (busy)
                    return false;
                if (MainActivity.currentWorld == 2 || inputLocked) {
                    return false;
                }
                if (worldUnlocked[2] != 1) {
                    pendingIndex = 2;
                    SoundManager.getInstance().playSound("errorsound",
                            1.0F);
                } else {
                    MainActivity.previousWorld = MainActivity.currentWorld;
                    MainActivity.currentWorld = 2;
                    selectWorld(true);
                }
                return false;
            }
        };

        // Same steps as parkTouchListener, for world 0.
        cemeteryTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (busy)
                    return false;
                if (MainActivity.currentWorld == 0 || inputLocked) {
                    return false;
                }
                if (worldUnlocked[0] != 1) {
                    pendingIndex = 0;
                    SoundManager.getInstance().playSound("errorsound",
                            1.0F);
                } else {
                    MainActivity.previousWorld = MainActivity.currentWorld;
                    MainActivity.currentWorld = 0;
                    selectWorld(true);
                }
                return false;
            }
        };

        // Same steps as parkTouchListener, for world 3.
        marketTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (busy)
                    return false;
                if (MainActivity.currentWorld == 3 || inputLocked) {
                    return false;
                }
                if (worldUnlocked[3] != 1) {
                    pendingIndex = 3;
                    SoundManager.getInstance().playSound("errorsound",
                            1.0F);
                } else {
                    MainActivity.previousWorld = MainActivity.currentWorld;
                    MainActivity.currentWorld = 3;
                    selectWorld(true);
                }
                return false;
            }
        };

        // Same steps as parkTouchListener, for world 1.
        guettoTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (busy)
                    return false;
                if (MainActivity.currentWorld == 1 || inputLocked) {
                    return false;
                }
                if (worldUnlocked[1] != 1) {
                    pendingIndex = 1;
                    SoundManager.getInstance().playSound("errorsound",
                            1.0F);
                } else {
                    MainActivity.previousWorld = MainActivity.currentWorld;
                    MainActivity.currentWorld = 1;
                    selectWorld(true);
                }
                return false;
            }
        };

        // Same steps as parkTouchListener, for world 4.
        hospitalTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (busy)
                    return false;
                if (MainActivity.currentWorld == 4 || inputLocked) {
                    return false;
                }
                if (worldUnlocked[4] != 1) {
                    pendingIndex = 4;
                    SoundManager.getInstance().playSound("errorsound",
                            1.0F);
                } else {
                    MainActivity.previousWorld = MainActivity.currentWorld;
                    MainActivity.currentWorld = 4;
                    selectWorld(true);
                }
                return false;
            }
        };

        // MainActivity.resources is passed as the Resources argument of decodeResource.
        redStar = new BitmapDrawable(
                BitmapFactory.decodeResource(MainActivity.resources,
                        R.drawable.estrella_roja));
        // Black marks an unearned star slot; refreshLevelIcons paints every slot black first and
        // then paints the earned ones red.
        blackStar = new BitmapDrawable(
                BitmapFactory.decodeResource(MainActivity.resources,
                        R.drawable.estrella_negra));
        // attachLayout puts this image on the padlock of each unlocked world.
        unlockedDrawable = new BitmapDrawable(
                BitmapFactory.decodeResource(MainActivity.resources,
                        R.drawable.stage_on));
        bookDrawable = new BitmapDrawable(
                BitmapFactory.decodeResource(MainActivity.resources,
                        R.drawable.book1));
        // Receives show(root, 2) when the world-name entry animation ends.
        stageListener = targetListener;
        // Filled here so getWorldScore and applyResult have data even before attachLayout, which
        // loads the data again.
        loadProgress();
    }

    /**
     * Ends the heartbeat on the picture of MainActivity.previousWorld, so callers must set
     * previousWorld first. With playSound true, a new non-daemon Timer fires after 280 ms, posts
     * restartHeartbeatTask through handler and clears inputLocked from the timer thread. With
     * false, as hideStageViews passes, only the end animation plays.
     */
    private void selectWorld(boolean playSound) {
        ImageView selectedImage = (ImageView) root
                .findViewById(LEVEL_IMAGE_IDS[MainActivity.previousWorld]);
        MainActivity.startAnimation(selectedImage,
                R.anim.world_heartbeat_end);

        if (playSound) {
            TimerTask restartTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(restartHeartbeatTask);
                    inputLocked = false;
                }
            };
            new Timer(false).schedule(restartTimerTask, 280);
        }
    }

    /**
     * Rebuilds both arrays from the shared PurchaseStore, replacing any in-memory changes.
     * levelStats holds 5 worlds × 12 levels × 3 fields = 180 ints at (world*12 + level)*3 + field;
     * for example the score field (2) of world 2, level 5 sits at (24 + 5)*3 + 2 = 89.
     */
    private void loadProgress() {
        PurchaseStore purchaseStore = PurchaseStore
                .getSharedInstance();
        levelStats = new int[180];
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 12; j++) {
                levelStats[(i * 12 + j) * 3 + 0] = purchaseStore.getHistory().isLevelUnlocked(i, j) ? 1 : 0;
                levelStats[(i * 12 + j) * 3 + 1] = purchaseStore.getLevelStars(i, j);
                levelStats[(i * 12 + j) * 3 + 2] = purchaseStore.getLevelScore(i, j);
            }
        }
        worldUnlocked = new int[5];
        for (int i = 0; i < 5; i++) {
            worldUnlocked[i] = purchaseStore.getHistory().isWorldUnlocked(i) ? 1 : 0;
        }
    }

    /**
     * Plays R.anim.world_heartbeat on the current world's picture and registers this as its
     * listener; onAnimationEnd has no branch for this animation, so its end triggers nothing.
     */
    private void startHeartbeat() {
        ImageView selectedImage = (ImageView) root
                .findViewById(LEVEL_IMAGE_IDS[MainActivity.currentWorld]);
        heartbeatAnim = MainActivity.startAnimation(selectedImage,
                R.anim.world_heartbeat);
        heartbeatAnim.setAnimationListener(this);
    }

    /**
     * Entry sequence, run once per attachLayout. The end of the book animation starts the page
     * frames; the start of the select-stage text animation starts the stage music; the start and
     * end of the world-name animation shrink that text and notify stageListener. A padlock is
     * animated only if it is currently shown, which after refreshLevelIcons means its level is
     * locked.
     */
    private void playEnterAnimations() {
        MainActivity.startAnimation(
                (ImageView) root.findViewById(R.id.background_stage),
                R.anim.stage_anim_4y);

        stageBookImage = (ImageView) root.findViewById(R.id.stagebook_image);
        stageBookAnim = MainActivity.startAnimation(stageBookImage,
                R.anim.stage_anim_4y);
        // With this as listener, onAnimationEnd can start the book's frame animation when the
        // book's entry animation finishes.
        stageBookAnim.setAnimationListener(this);
        // The landscape frame set is also used when screenWidth is 1280.
        if (MainActivity.isLandscape
                || MainActivity.screenWidth == 1280) {
            // Either background must be an animation-list, because onAnimationEnd casts
            // getBackground() to AnimationDrawable.
            stageBookImage.setBackgroundResource(R.drawable.book_anim_h);
        } else {
            stageBookImage.setBackgroundResource(R.drawable.book_anim);
        }

        Animation animation = MainActivity.startAnimation(
                (TextView) root.findViewById(R.id.select_stage_text),
                R.anim.stage_anim_min3x_alpha);
        animation.setAnimationListener(this);
        selectStageTextAnim = animation;

        animation = MainActivity.startAnimation(
                (TextView) root.findViewById(R.id.world_name_text),
                R.anim.stage_anim_min3x_alpha);
        animation.setAnimationListener(this);
        worldNameTextAnim = animation;

        // For each level: its button, its padlock if shown, and its three stars at STAR_IDS[i*3]
        // to STAR_IDS[i*3 + 2]; level 4, for example, uses STAR_IDS[12], [13] and [14].
        for (int i = 0; i < 12; i++) {
            MainActivity.startAnimation(
                    (Button) root.findViewById(STAGE_IDS[i]),
                    R.anim.main_anim_3x);
            ImageView levelLockImage = (ImageView) root.findViewById(PADLOCK_IDS[i]);
            if (levelLockImage.isShown())
                MainActivity.startAnimation(
                        levelLockImage,
                        R.anim.main_anim_min3x);
            MainActivity.startAnimation((ImageView) root.findViewById(STAR_IDS[i * 3 + 0]),
                    R.anim.main_anim_alpha);
            MainActivity.startAnimation((ImageView) root.findViewById(STAR_IDS[i * 3 + 1]),
                    R.anim.main_anim_alpha);
            MainActivity.startAnimation((ImageView) root.findViewById(STAR_IDS[i * 3 + 2]),
                    R.anim.main_anim_alpha);
        }

        MainActivity.startAnimation(
                (Button) root.findViewById(R.id.button_back),
                R.anim.main_anim_minx);
    }

    /**
     * Exit sequence, matching playEnterAnimations but using the _out variants. busy is set first
     * so clicks and touches stop during the exit; when the stored fade-out ends, onAnimationEnd
     * calls MainActivity.instance.showCurrentScreen.
     */
    private void playExitAnimations() {
        busy = true;
        MainActivity.startAnimation(
                (ImageView) root.findViewById(R.id.background_stage),
                R.anim.stage_anim_4y_out);
        stageBookImage = (ImageView) root.findViewById(R.id.stagebook_image);
        MainActivity.startAnimation(stageBookImage,
                R.anim.stage_anim_4y_out);
        MainActivity.startAnimation(
                (TextView) root.findViewById(R.id.select_stage_text),
                R.anim.stage_anim_min3x_alpha_out);
        MainActivity.startAnimation(
                (TextView) root.findViewById(R.id.world_name_text),
                R.anim.stage_anim_min3x_alpha_out);

        for (int i = 0; i < 12; i++) {
            MainActivity.startAnimation(
                    (Button) root.findViewById(STAGE_IDS[i]),
                    R.anim.main_anim_3x_out);
            ImageView levelLockImage = (ImageView) root.findViewById(PADLOCK_IDS[i]);
            if (levelLockImage.isShown())
                MainActivity.startAnimation(
                        levelLockImage,
                        R.anim.stage_anim_min4x_out);
            MainActivity.startAnimation((ImageView) root.findViewById(STAR_IDS[i * 3 + 0]),
                    R.anim.main_anim_alpha_out);
            MainActivity.startAnimation((ImageView) root.findViewById(STAR_IDS[i * 3 + 1]),
                    R.anim.main_anim_alpha_out);
            // Each pass overwrites the field, so after the loop it holds the animation returned
            // for the third star of level 11. onAnimationEnd compares against this field, so that
            // is the end it reacts to, even though the listener is set on all twelve.
            buttonFadeOutAnim = MainActivity.startAnimation((ImageView) root.findViewById(STAR_IDS[i * 3 + 2]),
                    R.anim.main_anim_alpha_out);
            buttonFadeOutAnim.setAnimationListener(this);
        }

        MainActivity.startAnimation(
                (Button) root.findViewById(R.id.button_back),
                R.anim.main_anim_minx_out);
    }

    /**
     * Fade-in half of a world switch, run from onAnimationEnd after the panel has been refilled;
     * it keeps none of the returned animations and sets no listener on them.
     */
    private void playWorldSwitchIn() {
        MainActivity.startAnimation(
                (TextView) root.findViewById(R.id.world_name_text),
                R.anim.stage_anim_min3x_alpha);

        for (int i = 0; i < 12; i++) {
            MainActivity.startAnimation(
                    (Button) root.findViewById(STAGE_IDS[i]),
                    R.anim.main_anim_3x);
            ImageView levelLockImage = (ImageView) root.findViewById(PADLOCK_IDS[i]);
            if (levelLockImage.isShown())
                MainActivity.startAnimation(
                        levelLockImage,
                        R.anim.main_anim_min3x);
            MainActivity.startAnimation((ImageView) root.findViewById(STAR_IDS[i * 3 + 0]),
                    R.anim.main_anim_alpha);
            MainActivity.startAnimation((ImageView) root.findViewById(STAR_IDS[i * 3 + 1]),
                    R.anim.main_anim_alpha);
            MainActivity.startAnimation((ImageView) root.findViewById(STAR_IDS[i * 3 + 2]),
                    R.anim.main_anim_alpha);
        }
    }

    /**
     * Fade-out half of a world switch, started by restartHeartbeatTask. The world name changes
     * only after this fade, in onAnimationEnd, so the old name fades out and the new one fades in.
     */
    private void playWorldSwitchOut() {
        MainActivity.startAnimation(
                (TextView) root.findViewById(R.id.world_name_text),
                R.anim.stage_anim_min3x_alpha_out);

        for (int i = 0; i < 12; i++) {
            MainActivity.startAnimation(
                    (Button) root.findViewById(STAGE_IDS[i]),
                    R.anim.main_anim_3x_out);
            ImageView levelLockImage = (ImageView) root.findViewById(PADLOCK_IDS[i]);
            if (levelLockImage.isShown())
                MainActivity.startAnimation(
                        levelLockImage,
                        R.anim.stage_anim_min4x_out);
            MainActivity.startAnimation((ImageView) root.findViewById(STAR_IDS[i * 3 + 0]),
                    R.anim.main_anim_alpha_out);
            MainActivity.startAnimation((ImageView) root.findViewById(STAR_IDS[i * 3 + 1]),
                    R.anim.main_anim_alpha_out);
            // As in playExitAnimations, the field ends up holding the third star of level 11; the
            // end of that animation triggers the refill and playWorldSwitchIn.
            worldNameSwitchAnim = MainActivity.startAnimation(
                    (ImageView) root.findViewById(STAR_IDS[i * 3 + 2]),
                    R.anim.main_anim_alpha_out);
            worldNameSwitchAnim.setAnimationListener(this);
        }
    }

    /**
     * Called by close before the exit animations. Setting previousWorld to currentWorld lets
     * selectWorld(false) end the heartbeat on the current world without scheduling a restart. The
     * world pictures then lose their animations and visibility, and inputLocked blocks touches
     * again.
     */
    private void hideStageViews() {
        stageBookImage.clearAnimation();
        stageBookImage.setVisibility(View.INVISIBLE);
        MainActivity.previousWorld = MainActivity.currentWorld;
        selectWorld(false);
        ImageView parkImage = (ImageView) root.findViewById(R.id.park_image);
        parkImage.setVisibility(View.INVISIBLE);
        parkImage.clearAnimation();
        ImageView cemeteryImage = (ImageView) root.findViewById(R.id.cemetery_image);
        cemeteryImage.setVisibility(View.INVISIBLE);
        cemeteryImage.clearAnimation();
        ImageView guettoImage = (ImageView) root.findViewById(R.id.guetto_image);
        guettoImage.setVisibility(View.INVISIBLE);
        guettoImage.clearAnimation();
        ImageView marketImage = (ImageView) root.findViewById(R.id.market_image);
        marketImage.setVisibility(View.INVISIBLE);
        marketImage.clearAnimation();
        ImageView hospitalImage = (ImageView) root.findViewById(R.id.hospital_image);
        hospitalImage.setVisibility(View.INVISIBLE);
        hospitalImage.clearAnimation();
        ((ImageView) root.findViewById(R.id.cartel_image)).setVisibility(View.INVISIBLE);
        inputLocked = true;
        ((ImageView) root.findViewById(R.id.bookopened_image)).setVisibility(View.INVISIBLE);
        for (int i = 0; i < 5; i++)
            ((ImageView) root.findViewById(WORLD_PADLOCK_IDS[i]))
                    .setVisibility(View.INVISIBLE);
    }
    
    /**
     * Redraws the padlocks and stars of the twelve levels of MainActivity.currentWorld from
     * levelStats.
     */
    private void refreshLevelIcons() {
        for (int i = 0; i < 12; i++) {
            ImageView levelLockImage = (ImageView) root
                    .findViewById(PADLOCK_IDS[i]);
            // Field 0 is the unlocked flag: 1 hides the padlock, and any other value shows it.
            if (levelStats[(MainActivity.currentWorld * 12 + i) * 3 + 0] == 1)
                levelLockImage.setVisibility(View.INVISIBLE);
            else
                levelLockImage.setVisibility(View.VISIBLE);
            // All three slots are set black first, then the first stars slots red; for example
            // stars = 2 gives red, red, black.
            int stars = levelStats[(MainActivity.currentWorld * 12 + i) * 3 + 1];
            ((ImageView) root.findViewById(STAR_IDS[i * 3 + 0]))
                    .setImageDrawable(blackStar);
            ((ImageView) root.findViewById(STAR_IDS[i * 3 + 0] + 1))
                    .setImageDrawable(blackStar);
            ((ImageView) root.findViewById(STAR_IDS[i * 3 + 0] + 2))
                    .setImageDrawable(blackStar);
            for (int j = 0; j < stars; j++)
                ((ImageView) root.findViewById(STAR_IDS[i * 3 + j]))
                        .setImageDrawable(redStar);
        }
    }

    /**
     * Sums field 2 (the score slot) of all twelve levels of world.
     */
    public int getWorldScore(int world) {
        int totalScore = 0;
        for (int i = 0; i < 12; i++) {
            totalScore += levelStats[(world * 12 + i) * 3 + 2];
            // The cap applies after each addition; levels holding 1,400,000,000 and 720,000,000
            // give 2,120,000,000, which becomes 2,100,000,000.
            if (totalScore > 2100000000)
                totalScore = 2100000000;
        }
        return totalScore;
    }

    /**
     * Returns 3 for an ordinary level and 2 when level % 4 == 3, as for levels 3 and 7. For level
     * 11 it returns 0 when world / 3 + 1 equals 3, that is for world 6 to 8, and 1 otherwise.
     * Examples: world 7, level 11 gives 7/3 + 1 = 3, so 0; world 1, level 11 gives 1, so 1.
     */
    public int getLevelType(int world, int level) {
        int levelType = 3;
        if (level + 1 == 12)
            levelType = ((world / 3 + 1) == 3) ? 0 : 1;
        else if ((level % 4) == 3)
            levelType = 2;
        return levelType;
    }

    /**
     * Applies a finished level's result: best stars, accumulated score, and unlocking of the next
     * level or world. result.finalScore and result.coins are always reset, even when the outcome is
     * not 1.
     */
    public Geometry.LevelResult applyResult(Geometry.LevelResult result) {
        result.finalScore = 0;
        result.coins = 0;
        // Only when the outcome is 1 are stats recorded or anything unlocked; otherwise the result
        // comes back with just finalScore and coins zeroed.
        if (result.outcome == 1) {
            PurchaseStore purchaseStore = PurchaseStore
                    .getSharedInstance();
            // Each of the three flags adds one star, so earnedStars ranges from 0 to 3.
            int earnedStars = (result.accurate ? 1 : 0) + (result.intact ? 1 : 0)
                    + (result.healthy ? 1 : 0);
            // Example: 3 stars and humansLeft = 2 add 3*2000 + 2*1000 = 8000 to score.
            result.score += earnedStars * 2000 + result.humansLeft * 1000;
            // The stored star count is only ever raised, so a weaker replay keeps the best count.
            if (earnedStars > levelStats[(MainActivity.currentWorld * 12 + result.stage) * 3 + 1])
                levelStats[(MainActivity.currentWorld * 12 + result.stage) * 3 + 1] = earnedStars;
            int totalStars = levelStats[(MainActivity.currentWorld * 12 + result.stage) * 3 + 1];
            // Each successful play adds its score to the level's stored score instead of replacing
            // it, and the sum is capped at 2,100,000,000.
            int worldScore = levelStats[(MainActivity.currentWorld * 12 + result.stage) * 3 + 2]
                    + result.score;
            if (worldScore > 2100000000) {
                worldScore = 2100000000;
            }
            levelStats[(MainActivity.currentWorld * 12 + result.stage) * 3 + 2] = worldScore;
            // finalScore was zeroed above, so it ends equal to this play's score, not to the running
            // total.
            result.finalScore += result.score;
            // Writes the accumulated score and the best star count for this level.
            purchaseStore.saveLevelResult(MainActivity.currentWorld, result.stage,
                    worldScore, totalStars);
            // Example: a score of 8500 gives scoreCoins 8, and coins also ends at 8.
            result.scoreCoins = result.score / 1000;
            result.coins += result.scoreCoins;

            // Stage 11 is the last of the twelve.
            if (result.stage + 1 == 12) {
                // The next world is derived from result.level, not from currentWorld; only results
                // below 3 unlock anything.
                int newWorld = result.level / 3 + 1;
                if (newWorld < 3) {
                    worldUnlocked[newWorld] = 1;
                    // newWorld*36 is the unlocked flag of that world's level 0; for newWorld 2 it
                    // is index 72.
                    levelStats[newWorld * 12 * 3 + 0] = 1;
                    // currentWorld switches to the new world here, so any code that reads it after
                    // this call sees the new world.
                    MainActivity.currentWorld = newWorld;
                    purchaseStore.getHistory().unlockWorld(MainActivity.currentWorld);
                    purchaseStore.getHistory().unlockLevel(MainActivity.currentWorld, 0);
                }
            } else {
                // Unlocks the next level of the same world; for world 1, stage 4 it sets index (12
                // + 5)*3 = 51.
                levelStats[(MainActivity.currentWorld * 12 + result.stage + 1) * 3 + 0] = 1;
                purchaseStore.getHistory().unlockLevel(MainActivity.currentWorld, result.stage + 1);
            }
        }
        return result;
    }

    /**
     * Must run before anything that uses root. Resets busy and stopped, reloads progress, then
     * marks world 0 and its level 0 unlocked in memory only; nothing is written to the store here.
     * The world pictures, opened book and padlocks stay hidden, and inputLocked stays true, until
     * revealWorldsTask runs after the book animation.
     */
    public void attachLayout(RelativeLayout newRoot) {
        root = newRoot;
        busy = false;
        stopped = false;
        loadProgress();
        worldUnlocked[0] = 1;
        levelStats[0] = 1;

        ((ImageView) root.findViewById(R.id.park_image)).setVisibility(View.INVISIBLE);
        ((ImageView) root.findViewById(R.id.cemetery_image)).setVisibility(View.INVISIBLE);
        ((ImageView) root.findViewById(R.id.guetto_image)).setVisibility(View.INVISIBLE);
        ((ImageView) root.findViewById(R.id.market_image)).setVisibility(View.INVISIBLE);
        ((ImageView) root.findViewById(R.id.hospital_image)).setVisibility(View.INVISIBLE);
        ((ImageView) root.findViewById(R.id.cartel_image)).setVisibility(View.INVISIBLE);
        inputLocked = true;
        ((ImageView) root.findViewById(R.id.bookopened_image)).setVisibility(View.INVISIBLE);
        for (int i = 0; i < 5; i++) {
            ImageView worldLockImage = (ImageView) root.findViewById(WORLD_PADLOCK_IDS[i]);
            // Unlocked worlds get unlockedDrawable now, so each padlock already shows the right
            // image when revealed.
            if (worldUnlocked[i] == 1)
                worldLockImage.setImageDrawable(unlockedDrawable);
            worldLockImage.setVisibility(View.INVISIBLE);
        }

        TextView selectStageText = (TextView) root.findViewById(R.id.select_stage_text);
        selectStageText.setTypeface(MainActivity.typeface);
        TextView worldNameText = (TextView) root.findViewById(R.id.world_name_text);
        worldNameText.setTypeface(MainActivity.typeface);
        // STAGE_NAMES is indexed by world.
        worldNameText.setText(STAGE_NAMES[MainActivity.currentWorld]);

        // Must follow loadProgress and the forced unlocks so the icons include them.
        refreshLevelIcons();
        for (int i = 0; i < 12; i++) {
            Button stageButton = (Button) root.findViewById(STAGE_IDS[i]);
            stageButton.setTypeface(MainActivity.typeface);
            stageButton.setOnClickListener(this);
        }
        ((Button) root.findViewById(R.id.button_back))
                .setOnClickListener(this);

        // Started last, after every view is set up, because its callbacks read the text views and
        // call stageListener.
        playEnterAnimations();
        PurchaseStore.getSharedInstance();
        MainActivity.instance.initRenvatec();
    }

    /**
     * stopped is set first so pending timer runnables return without acting; hideStageViews then
     * hides the worlds, and playExitAnimations leads to showCurrentScreen when it ends.
     */
    public void close() {
        stopped = true;
        hideStageViews();
        playExitAnimations();
    }

    /**
     * Reacts only to the four stored animations. Book end: starts the frame animation and posts
     * revealWorldsTask after 1500 ms. Switch fade-out end: sets the new name, refreshes the icons
     * and fades in. Exit fade end: shows the current screen. World-name entry end: calls
     * stageListener.show(root, 2). Any other animation, such as the heartbeat, is ignored.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(stageBookAnim)) {
            bookAnimation = (AnimationDrawable) stageBookImage.getBackground();
            bookAnimation.start();
            TimerTask restartTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(revealWorldsTask);
                }
            };
            // The TimerTask runs on the timer thread, so handler.post moves the view work back to
            // the handler's thread.
            new Timer(false).schedule(restartTimerTask, 1500);
        } else if (animation.equals(worldNameSwitchAnim)) {
            ((TextView) root.findViewById(R.id.world_name_text))
                    .setText(STAGE_NAMES[MainActivity.currentWorld]);
            refreshLevelIcons();
            playWorldSwitchIn();
        } else if (animation.equals(buttonFadeOutAnim)) {
            MainActivity.instance.showCurrentScreen();
        } else if (animation.equals(worldNameTextAnim)) {
            stageListener.show(root, 2);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * The select-stage text start shrinks that text to fit scaleX(15), loads the looping
     * "loopstagesound" music from soundIds[11] with MainActivity.screenMusicEnabled, and plays it.
     * The world-name entry start shrinks its text to scaleX(10).
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation.equals(selectStageTextAnim)) {
            MainActivity.shrinkTextToFit((TextView) root
                    .findViewById(R.id.select_stage_text), MainActivity.scaleX(15));
            SoundManager soundManager = SoundManager
                    .getInstance();
            soundManager.loadMusic("loopstagesound", true,
                    soundIds[11], MainActivity.screenMusicEnabled);
            soundManager.playMusic("loopstagesound");
        } else if (animation.equals(worldNameTextAnim)) {
            MainActivity.shrinkTextToFit((TextView) root
                    .findViewById(R.id.world_name_text), MainActivity.scaleX(10));
        }
    }

    /**
     * Ignored while busy. Back stops the music and returns to the main menu. A stage button is
     * checked against field 0 for currentWorld; an unlocked level stops the music and calls
     * selectLevel with the button index and currentWorld*3 + i/4, which groups the twelve levels
     * in fours. For example, world 1, button 7 gives 3 + 1 = 4.
     */
    @Override
    public void onClick(View v) {
        if (busy)
            return;
        if (v.equals((Button) root.findViewById(R.id.button_back))) {
            SoundManager.getInstance().stopMusic();
            MainActivity.instance.showMainMenu();
        } else {
            for (int i = 0; i < 12; i++) {
                if (v.equals((Button) root
                        .findViewById(STAGE_IDS[i]))) {
                    if (levelStats[(MainActivity.currentWorld * 12 + i) * 3 + 0] == 0) {
                        SoundManager.getInstance().playSound(
                                "errorsound", 1.0F);
                    } else {
                        SoundManager.getInstance().stopMusic();
                        MainActivity.instance.selectLevel(i, MainActivity.currentWorld * 3
                                + i / 4);
                    }
                    // The loop ends at the first button that matches.
                    break;
                }
            }
        }
    }
}
