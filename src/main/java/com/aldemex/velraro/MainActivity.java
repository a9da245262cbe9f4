/*
 * Runs the menu side of the game and holds the process-wide state that the engine reads
 * statically. onCreate fills the static fields, loads the sounds and builds one object for each
 * menu screen. From then on every screen change sets currentScreen, layoutId and containerId
 * through chooseScreen or openWeb, and ends in showCurrentScreen, which picks the screen by layout
 * id. Levels run in GameActivity, started from startLevel, and onActivityResult turns its result
 * code into the next screen. The static scaling helpers at the end read resources, which onCreate
 * sets early.
 */
package com.aldemex.velraro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.aj.PurchaseInfo.PurchaseState;
import com.a.a.clock.Clock;
import com.a.a.help.FeaturedPanel;
import com.a.a.help.GameEndPanel;
import com.a.a.help.GameOverScreen;
import com.a.a.help.HelpScreen;
import com.a.a.help.MainScreen;
import com.a.a.help.StageSelectView;
import com.a.a.help.WeaponMenu;
import com.a.a.help.WebScreen;
import com.a.a.help.ZcodeScreen;
import com.aldemex.velraro.billing.BillingResponse;
import com.aldemex.velraro.billing.helper.AbstractBillingActivity;
import com.app.audio.SoundManager;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.level.LevelCache;
import com.velraro.data.PurchaseStore;
import com.velraro.data.SettingRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import net.talveren.asdk.api.Achievement;
import net.talveren.asdk.core.auth.LiteUserSequence;
import net.talveren.asdk.core.auth.SetupActivity;

/**
 * The launcher activity and the host of the menu screens. It holds the shared state the engine
 * reads: the running activity, its resources, one random generator, the texture format and the
 * direct buffers GL is fed from.
 *
 * Screens change in two steps: a show... method chooses the next screen (currentScreen, layoutId,
 * containerId) and starts the leaving screen's exit animations; when they end, the leaving screen
 * calls showCurrentScreen, which inflates the chosen layout and hands its container to the screen.
 * GameActivity chooses the next screen the same way before it finishes.
 *
 * The zcash store sells the coin packs of the save data through the market's billing
 * (AbstractBillingActivity), whose answers come back to onPurchaseResult.
 */
public class MainActivity extends AbstractBillingActivity {

    /** The running activity. */
    public static MainActivity instance;

    /** The application's resources (raw models, shaders, drawables, strings). */
    public static Resources resources;

    /** The one random generator of the game. */
    public static Random random = new Random();

    /** Compressed textures the GPU takes: 0 none (bitmaps), 1 PVRTC, 2 ETC1. */
    public static int textureFormat;

    /** 1 while the unit textures are full size, so their cell offsets are used as they are; else halved. */
    public static int resolutionMode = 1;

    /** The screen in pixels: GameActivity keeps the longer side in screenWidth, the shorter in screenHeight. */
    public static int screenWidth;
    public static int screenHeight;
    /** The screen's width in pixels as read at the start, not swapped. */
    public static int screenWidthCopy;
    /** The screen's size class: "small", "normal", "large" or "xlarge". */
    public static String screenSizeName;
    /**
     * Filled once in onCreate from the display metrics and Build, and not updated here when the
     * configuration changes.
     */
    public static int densityDpi;
    public static String deviceModel;
    public static String deviceManufacturer;
    /** The game font (assets/fonts). */
    public static Typeface typeface;
    /** True while the screen is wider than high. */
    public static boolean isLandscape;
    /** Whether the screens load their music. */
    public static boolean screenMusicEnabled = true;
    /** The world the stage screen shows (0 to 4), and the one it showed before. */
    public static int currentWorld;
    public static int previousWorld;
    /** The equipped weapons, -1 for none: cut (the stroke), fire (gun or glove) and launch. */
    public static int cutWeaponIndex = -1;
    public static int fireWeaponIndex = -1;
    public static int launchWeaponIndex = -1;
    /**
     * The screen type whose featured offer the featured panel shows (4, the game over screen); it
     * asks the offer service for one only while featuredEnabled.
     */
    public static int featuredSlot = 4;
    public static boolean featuredEnabled = true;
    /** Whether the zcode screen keeps the game server session alive. */
    public static boolean sessionsEnabled = true;
    /** The app's version code and name. */
    public static int buildVersion;
    public static String versionName;

    /**
     * The level to play. The level start fills stage, level and the three weapon indexes before it
     * starts GameActivity; the stage info overlay adds what the level holds (GameScene.saveCounts).
     */
    public static Geometry.Counters counters = new Geometry.Counters();
    /** GameActivity's state: 11 preparing a level, 1 playing, 10 paused. */
    public static int gameState;
    /**
     * The result of the level just played, handed over before GameActivity finishes with -2: outcome
     * 1 passed, 2 humans lost, 3 no health left (dead); its score, humans left, stage and level, the
     * stars healthy (unhurt), intact (no human lost), accurate (accuracy), the shots fired.
     */
    public static Geometry.LevelResult levelResult;
    /**
     * The screen to show after GameActivity, as it chose it: -4 (stage screen) and -3 (weapon menu)
     * and -2 (game over, with levelResult) name it here, -1 (exit) leaves currentScreen and layoutId -1.
     */
    public static int currentScreen = -1;
    /**
     * The view id inside layoutId that showCurrentScreen looks up and passes to the screen. It
     * must name a RelativeLayout.
     */
    public static int layoutId = -1;
    public static int containerId = -1;
    /**
     * Screen keys for currentScreen and for the weapon menu's origin. -1 in currentScreen marks a
     * screen without a key.
     */
    public static final int stageScreen = 1;
    public static final int weaponScreen = 2;
    public static final int gameOverScreen = 3;
    /**
     * The weapon menu opened from a level's pause menu (between two plays of the level, with play
     * and no back) hides its zcash store button.
     */
    public static final Integer zcashHiddenKey = weaponScreen;
    /** Whether the zcash store was opened from the weapon menu, where its back returns; else the main menu. */
    boolean storeFromWeapons;
    /** Whether the social service's sign-in (loginGree) is under way. */
    boolean signingIn;

    /** The menu screens, one of each; the main menu and the stage screen share the featured panel. */
    FeaturedPanel featured;
    MainScreen menu;
    public StageSelectView stageSelect;
    HelpScreen help;
    ZcodeScreen zcode;
    WebScreen web;
    GameEndPanel gameEnd;
    WeaponMenu weaponMenu;
    GameOverScreen gameOver;
    /** The social service's achievements, by id, that the game over screen unlocks. */
    public HashMap<String, Achievement> achievementMap = new HashMap<String, Achievement>();

    /** The name each sound of soundIds is played under; null for the music (the screens load it). */
    static final String[] soundNames = {null, "shotgunsound", "shotgunreloadsound", "thundersound", "cutsound",
            "explosionsound", "chainsawendsound", "chainsawloopsound", "chainsawfailsound", "glovesound", null, null,
            null, null, "errorsound", "ballsound", "balldestroy", "attacksound", "eatsound", "shotgunempty", "neontubesound",
            "rollercoaster", "clinsound", "stampsound", "lasercannonendsound", "lasercannonloopsound", "lasercannonfailsound",
            "radialsound", "radialfailsound", "barretsound", "coltreloadsound", "lightsabersound", "cannonsound",
            "katanasound", "scissorsloopsound", "flutesound", "groungsound", "axesound", "disketesound"};

    /**
     * Where the program starts: the save data first (LevelCache copies the stage files into its
     * storage), the screen, the font and the sounds, then the main menu, after the intro on the
     * first start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this runs, instance and resources still hold their previous values, which are null
        // on a first launch.
        PurchaseStore store = PurchaseStore.createInstance(getApplication(), getString(R.string.server_endpoint));
        // Set before the sounds, LevelCache and the screens start, since static helpers such as
        // startAnimation and SkeletalAnimation's loader reach the activity and its resources
        // through these fields.
        instance = this;
        resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Taken in the current orientation. screenWidthCopy keeps this value while GameActivity
        // may later swap screenWidth and screenHeight.
        screenWidth = metrics.widthPixels;
        screenWidthCopy = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        densityDpi = metrics.densityDpi;
        // The masked size class indexes the names. SCREENLAYOUT_SIZE_NORMAL is 2, which gives
        // "normal", and an undefined class (0) gives "undefined".
        screenSizeName = new String[] {"undefined", "small", "normal", "large", "xlarge"}
                [resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK];
        deviceModel = Build.MODEL;
        deviceManufacturer = Build.MANUFACTURER;
        isLandscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        typeface = Typeface.createFromAsset(getAssets(), "fonts/DejaVuSans-Bold.ttf");
        // If the lookup fails, buildVersion stays 0 and versionName stays null.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            buildVersion = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The game's sounds; the last argument is the loop count, -1 for those stopped by name.
        SoundManager.getInstance().init(this);
        // Music and sound are switched on at every start, before any sound loads.
        SoundManager.musicEnabled = true;
        SoundManager.soundEnabled = true;
        // soundNames and GameData.soundIds are parallel: entry i of one pairs with entry i of the
        // other, and null names are skipped without loading.
        for (int i = 0; i < soundNames.length; i++) {
            if (soundNames[i] != null) {
                // Example: "chainsawloopsound" contains "loop" and loads with -1, while
                // "shotgunsound" loads with 0.
                boolean loop = soundNames[i].contains("loop") || soundNames[i].equals("radialsound")
                        || soundNames[i].equals("eatsound");
                SoundManager.getInstance().loadSound(soundNames[i], GameData.soundIds[i], loop ? -1 : 0);
            }
        }
        LevelCache.getInstance().initialize();

        // One FeaturedPanel object is passed to four screens, so the main menu, the stage screen,
        // the weapon menu and the game over screen all work on the same panel.
        featured = new FeaturedPanel();
        menu = new MainScreen(featured);
        stageSelect = new StageSelectView(featured);
        help = new HelpScreen();
        zcode = new ZcodeScreen();
        web = new WebScreen();
        gameEnd = new GameEndPanel();
        weaponMenu = new WeaponMenu(featured);
        gameOver = new GameOverScreen(featured);
        // Creates one Achievement per name, with consecutive decimal ids from 10005477 on, so the
        // third name gets "10005479".
        for (int i = 0; i < GameConstants.ACHIEVEMENT_NAMES.length; i++) {
            achievementMap.put(String.valueOf(10005477 + i), new Achievement(String.valueOf(10005477 + i)));
        }

        // The first start arms the three tutorials, which the stage info then shows once each,
        // opens the first level of the first world and plays the intro before the menu.
        if (store.isFirstTime()) {
            for (int i = 0; i < 3; i++) {
                store.getPrefs().getSettings().putInt("tuto" + i, -1);
            }
            store.getHistory().unlockWorld(0);
            store.getHistory().unlockLevel(0, 0);
            // The intro layout is set directly, not through chooseScreen and showCurrentScreen.
            setContentView(R.layout.intro);
            menu.showWithVideo((RelativeLayout) findViewById(R.id.introLayout));
        } else {
            showMainMenu();
        }
    }

    /** The level GameActivity played has ended: its result code names the next screen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only -2 and -4 keep the screen that GameActivity chose, and -2 also books the level
        // result first. Any other code except -3, such as RESULT_CANCELED (0) or RESULT_OK (-1),
        // falls back to the main menu. requestCode is not checked, so every started activity's
        // result lands here.
        if (resultCode == -2) {
            stageSelect.applyResult(levelResult);
            // the zcash the level won (the game over screen shows them) are added to the balance
            PurchaseStore store = PurchaseStore.getSharedInstance();
            // addCredits receives the new total, the current balance plus the level's coins, for
            // example 120 + 30 = 150.
            store.addCredits(store.getCredits() + levelResult.coins);
            // the round's end in the statistics (the level counts its shots, no groups), which
            // then go to the game server with the world's stage-completed notice
            store.getStats().recordWeaponUse(levelResult.outcome, levelResult.shots, 0);
            // level / 3 is integer division, so levels 0 to 2 give 0 and levels 3 to 5 give 1.
            store.onLevelUp(levelResult.level / 3, levelResult.stage);
        } else if (resultCode == -3) {
            // Opened with weaponScreen as its origin, so the weapon menu's back (restoreScreen)
            // leads to the stage screen.
            chooseWeaponMenu(weaponScreen, 1);
        } else if (resultCode != -4) {
            chooseScreen(-1, R.layout.main, R.id.mainLayout);
        }
        // Runs for every result code. If the chosen layoutId is -1 at this point, it starts the
        // level in counters again.
        showCurrentScreen();
    }

    /** Chooses the screen that showCurrentScreen shows next. */
    static void chooseScreen(int screen, int layout, int container) {
        // Only records the choice; nothing changes on screen until showCurrentScreen runs. It is
        // static, so code that lacks the activity object, such as GameActivity, can call it.
        currentScreen = screen;
        layoutId = layout;
        containerId = container;
    }

    /**
     * Shows the chosen screen: its layout becomes the content and the screen binds the container.
     * The weapon menu first grants the weapons of the level it opens for. No layout (-1) is the
     * level itself, chosen by the weapon menu's play.
     */
    public void showCurrentScreen() {
        if (layoutId == -1) {
            startLevel();
            return;
        }
        // Inflating replaces the previous screen's views, so each screen below binds to fresh
        // views every time it shows.
        setContentView(layoutId);
        // The view found must be a RelativeLayout or the cast throws. For the store layout it is
        // not used, because showStore finds its own views.
        RelativeLayout container = (RelativeLayout) findViewById(containerId);
        if (layoutId == R.layout.main) {
            menu.show(container);
        } else if (layoutId == R.layout.stage) {
            stageSelect.attachLayout(container);
        } else if (layoutId == R.layout.help) {
            help.setup(container);
        } else if (layoutId == R.layout.zcode) {
            zcode.show(container);
        } else if (layoutId == R.layout.navweb) {
            web.show(container);
        } else if (layoutId == R.layout.gameend) {
            gameEnd.show(container);
        } else if (layoutId == R.layout.weaponmenu) {
            // unlockItems receives the menu's stageId and its levelId minus one.
            weaponMenu.unlockItems(weaponMenu.stageId, weaponMenu.levelId - 1);
            weaponMenu.bind(container);
        } else if (layoutId == R.layout.gameover) {
            gameOver.setStats(levelResult);
            gameOver.setupLayout(container);
        } else if (layoutId == R.layout.store) {
            showStore();
        }
    }

    /**
     * The zcash store: the balance, a button for each pack the save data offers (its zcash), which
     * asks the market to buy it, and back.
     */
    void showStore() {
        showStoreBalance();
        GridLayout packs = (GridLayout) findViewById(R.id.packs_store);
        // Eight slots are checked, and disabled ones get no button. showCurrentScreen has just
        // inflated the grid, so repeat visits do not add the buttons twice.
        for (int i = 0; i < 8; i++) {
            final SettingRecord slot = PurchaseStore.getSharedInstance().getSlot(i);
            if (slot.enabled) {
                Button pack = new Button(this);
                // The button shows the slot's priority value in the pack_store format, and
                // onPurchaseResult adds that same value when the purchase succeeds.
                pack.setText(String.format(getString(R.string.pack_store), slot.priority));
                // The slot's title is the product id sent to the market, and onPurchaseResult
                // matches the returned product id against the same field.
                pack.setOnClickListener(v -> getBillingManager().requestPurchase(slot.title));
                packs.addView(pack);
            }
        }
        // storeFromWeapons, set by the method that opened the store, decides where back goes.
        // Going back to the weapon menu reuses its earlier setup, without calling chooseWeaponMenu
        // again.
        findViewById(R.id.button_back_store).setOnClickListener(v -> {
            if (storeFromWeapons) {
                chooseScreen(weaponScreen, R.layout.weaponmenu, R.id.weaponLayout);
                showCurrentScreen();
            } else {
                showMainMenu();
            }
        });
    }

    /** The balance on the zcash store, while it shows. */
    void showStoreBalance() {
        TextView balance = (TextView) findViewById(R.id.saldo_store);
        // The view is missing when the store is not showing, for example when a purchase result
        // arrives after the player has left, and the balance is then not drawn.
        if (balance != null) {
            balance.setText(String.format(getString(R.string.saldo_weapon), PurchaseStore.getSharedInstance().getCredits()));
        }
    }

    /** The market's answer to a purchase, recorded by then: a pack bought adds its zcash to the balance. */
    @Override
    public void onPurchaseResult(String productId, PurchaseState state) {
        PurchaseStore store = PurchaseStore.getSharedInstance();
        // Example: product "p2" matching slot 3 with priority 500 adds 500 to the balance and
        // stops. A title shared by two slots credits only the first, and any state other than
        // PURCHASED credits nothing.
        for (int i = 0; i < 8; i++) {
            if (state == PurchaseState.PURCHASED && productId.equals(store.getSlot(i).title)) {
                store.addCredits(store.getCredits() + store.getSlot(i).priority);
                showStoreBalance();
                return;
            }
        }
    }

    /** The market's response to a request; the purchase's own answer follows in onPurchaseResult. */
    @Override
    public void onBillingEvent(String productId, BillingResponse.Code response) {
    }

    /** Whether the market supports billing; the store offers its packs either way. */
    @Override
    public void onTransactionsRestored(boolean supported) {
    }

    /** The main menu at once, without exit animations (the stage screen's back, the end of the intro). */
    public void showMainMenu() {
        // The choice and the display happen together here, unlike the show... methods that wait
        // for an exit animation.
        chooseScreen(-1, R.layout.main, R.id.mainLayout);
        showCurrentScreen();
    }

    /** Main menu: play. */
    public void showStageScreen() {
        // The choice must come before hide, because the leaving screen shows whatever is chosen
        // when its exit animation ends.
        chooseScreen(stageScreen, R.layout.stage, R.id.stageLayout);
        menu.hide();
    }

    /** Main menu: settings, the help and credits. */
    public void showHelpScreen() {
        chooseScreen(-1, R.layout.help, R.id.helpLayout);
        menu.hide();
    }

    /** Main menu: free zcash, the zcode screen. */
    public void showZcodeScreen() {
        chooseScreen(-1, R.layout.zcode, R.id.zcodeLayout);
        menu.hide();
    }

    /** Main menu: get zcash, the zcash store. */
    public void showStoreScreen() {
        chooseScreen(-1, R.layout.store, R.id.storeLayout);
        // Cleared so that the store's back goes to the main menu.
        storeFromWeapons = false;
        menu.hide();
    }

    /** The help screen's back: the main menu. */
    public void closeHelp() {
        // Same order as the show... methods: choose first, then start the leaving screen's exit.
        chooseScreen(-1, R.layout.main, R.id.mainLayout);
        help.dismiss();
    }

    /** The zcode screen's back: the main menu. */
    public void closeZcode() {
        chooseScreen(-1, R.layout.main, R.id.mainLayout);
        zcode.close();
    }

    /** The game end panel's menu button: the main menu. */
    public void closeGameEnd() {
        chooseScreen(-1, R.layout.main, R.id.mainLayout);
        gameEnd.dismiss();
    }

    /** The web page's back: the screen that opened it. */
    public void closeNavWeb() {
        // Restores the layout and container that the web screen remembered. currentScreen keeps
        // whatever it held before the web page opened.
        layoutId = web.returnLayout;
        containerId = web.returnContainer;
        web.close();
    }

    /** Shares the game on Facebook in the web page; its back returns to the given screen. */
    public void openFacebook(Object screen, int layout, int container) {
        // The caller must start its own exit animation, since openWeb only records the choice.
        openWeb(getString(R.string.share_facebook), screen, layout, container);
    }

    /** Shares the game on Twitter, the same way. */
    public void openTwitter(Object screen, int layout, int container) {
        openWeb(getString(R.string.share_twitter), screen, layout, container);
    }

    void openWeb(String url, Object screen, int layout, int container) {
        web.setUrl(url);
        web.setReturnScreen(screen, layout, container);
        // Sets only layoutId and containerId, leaving currentScreen alone and starting no
        // animation.
        layoutId = R.layout.navweb;
        containerId = R.id.navwebLayout;
    }

    /** A level was chosen on the stage screen: the weapon menu comes first, then startLevel. */
    public void selectLevel(int level, int block) {
        // The parameters cross over: level is stored in counters.stage and block in
        // counters.level, the fields that chooseWeaponMenu and startLevel read.
        counters.stage = level;
        counters.level = block;
        chooseWeaponMenu(stageScreen, 0);
        stageSelect.close();
    }

    /**
     * Chooses the weapon menu for the level in counters, opened from the given screen (its back
     * returns there), in the given layout mode (WeaponMenu.setup).
     */
    void chooseWeaponMenu(int from, int layoutMode) {
        // setup receives counters.level before counters.stage, in that order.
        weaponMenu.setup(from, counters.level, counters.stage, layoutMode);
        chooseScreen(weaponScreen, R.layout.weaponmenu, R.id.weaponLayout);
    }

    /** The weapon menu's play: the level starts once the menu has gone (showCurrentScreen). */
    public void clearScreen() {
        // With all three set to -1, showCurrentScreen starts the level once the weapon menu's exit
        // ends.
        chooseScreen(-1, -1, -1);
        weaponMenu.hide();
    }

    /** The weapon menu's back: the screen that opened it, the game over screen or the stage screen. */
    public void restoreScreen() {
        // screenKey is compared by equals with the boxed gameOverScreen (3). Any other origin,
        // including weaponScreen, leads to the stage screen.
        if (weaponMenu.screenKey.equals(gameOverScreen)) {
            chooseScreen(gameOverScreen, R.layout.gameover, R.id.gameOverLayout);
        } else {
            chooseScreen(stageScreen, R.layout.stage, R.id.stageLayout);
        }
        weaponMenu.hide();
    }

    /** The weapon menu's zcash button, or its dialog when the coins are short: the zcash store. */
    public void showWeaponStore() {
        chooseScreen(-1, R.layout.store, R.id.storeLayout);
        // Set so that the store's back returns to the weapon menu without a new setup.
        storeFromWeapons = true;
        weaponMenu.hide();
    }

    /** The weapon menu's more button: the web page of more games, whose back returns to the menu. */
    public void showMoreWeb() {
        // The weapon menu is passed as the screen to return to, together with its own layout and
        // container.
        openWeb(getString(R.string.more_games), weaponMenu, R.layout.weaponmenu, R.id.weaponLayout);
        weaponMenu.hide();
    }

    /**
     * The weapon menu asks for the social service's sign-in while the player is signed out: the
     * SDK's lite-user sign-in, with the SDK's settings that ship with the game (assets), written on
     * first use into the file Core.initialize reads. A success has stored the token, so the player
     * is signed in; whatever the end, a later sign-in may start, not one while this one runs.
     */
    public void loginGree() {
        if (signingIn) {
            return;
        }
        // Kept in the app's private files directory. Once the file exists, later calls skip the
        // copy.
        File settings = new File(getFilesDir(), "asdk.properties");
        if (!settings.exists()) {
            // Copied through Properties load and store, so the written file holds the same keys
            // and values but not the asset's comments or layout. try-with-resources closes both
            // streams.
            try (InputStream in = getAssets().open("asdk.properties");
                    OutputStream out = new FileOutputStream(settings)) {
                Properties props = new Properties();
                props.load(in);
                props.store(out, null);
            } catch (IOException e) {
                // A failed copy returns before signingIn is set, so a later call tries again.
                return;
            }
        }
        // Set before run, so a second call while this sign-in runs returns at the check above.
        // Each of the three listener outcomes clears it.
        signingIn = true;
        LiteUserSequence sequence = new LiteUserSequence(this, settings.getPath());
        sequence.setListener(new SetupActivity.SetupListener() {
            public void onSuccess() {
                signingIn = false;
            }

            public void onError() {
                signingIn = false;
            }

            public void onCancel() {
                signingIn = false;
            }
        });
        sequence.run();
    }

    /** The game over screen's repeat: the weapon menu, then the same level again. */
    public void repeatLevel() {
        // counters still hold the level just played, so the weapon menu opens for the same level.
        PurchaseStore.getSharedInstance().getStats().recordRetry();
        chooseWeaponMenu(gameOverScreen, 0);
        gameOver.finishGameOver();
    }

    /**
     * The game over screen's next after a won level: the weapon menu for the next level (the next
     * world's first after a last one), or the end of the game after the third world.
     */
    public void showNextLevel() {
        // Flattens the position into a running index with 12 per world. Level 4 (world 1) with
        // stage 5 gives 1 * 12 + 5 + 1 = 18.
        int next = counters.level / 3 * 12 + counters.stage + 1;
        if (next < 3 * 12) {
            counters.stage = next % 12;
            // For 18, stage becomes 6 and level becomes 18 / 12 * 3 + 6 / 4 = 4. An index of 36,
            // reached after world 2's stage 11, chooses the game end instead.
            counters.level = next / 12 * 3 + counters.stage / 4;
            chooseWeaponMenu(stageScreen, 0);
        } else {
            chooseScreen(-1, R.layout.gameend, R.id.gameendLayout);
        }
        gameOver.finishGameOver();
    }

    /** The game over screen's menu after a lost level: the stage screen. */
    public void showStageAgain() {
        chooseScreen(stageScreen, R.layout.stage, R.id.stageLayout);
        gameOver.finishGameOver();
    }

    /** The game over screen's weapons: the weapon menu without play, whose back returns here. */
    public void showGameOverWeapons() {
        chooseWeaponMenu(gameOverScreen, 2);
        gameOver.finishGameOver();
    }

    /** Sends the game over screen's scores (default: the total; a zone's points) to the game server. */
    public void submitScores(Map<String, Integer> scores) {
        PurchaseStore store = PurchaseStore.getSharedInstance();
        for (Map.Entry<String, Integer> score : scores.entrySet()) {
            // Sends one record per map entry, each with its own Clock.getTime() cast to int and
            // the store's device id. The map's iteration order sets the send order.
            store.sendRecord((int) Clock.getTime(), score.getKey(), score.getValue(), store.getDeviceId());
        }
    }

    /** Plays the chosen level (counters.stage, counters.level) with the equipped weapons. */
    public void startLevel() {
        // Each start counts a play and the level number in the statistics.
        PurchaseStore.getSharedInstance().getStats().recordPlaying();
        PurchaseStore.getSharedInstance().getStats().recordLevel(counters.level);
        // Copied at each start, so a change made in the weapon menu reaches the next play.
        counters.cutWeapon = cutWeaponIndex;
        counters.fireWeapon = fireWeaponIndex;
        counters.launchWeapon = launchWeaponIndex;
        GameActivity.frameCount = 0;
        gameState = 0;
        // Uses request code 0, which onActivityResult does not check.
        startActivityForResult(new Intent(this, GameActivity.class), 0);
    }

    /** The Renvatec offers need no preparing: their button opens them (Renvatec.RenvatecStart). */
    public void initRenvatec() {
    }

    /** True once the achievement was recorded on this device. */
    public boolean isAchievementDone(PurchaseStore store, String id) {
        // The achievement id itself is the settings key, in the same settings that hold the "tuto"
        // keys.
        return store.getPrefs().getSettings().getBoolean(id);
    }

    /** Records the achievement on this device. */
    public void unlockIfDone(PurchaseStore store, String id) {
        store.getPrefs().getSettings().putBoolean(id, true);
    }

    /**
     * Takes the id given to notify, such as 1338 from showNotification.
     */
    public void cancelNotification(int id) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
    }

    /** The status bar notice of the server's unread messages (id 1338, which cancelNotification takes). */
    public void showNotification(int count) {
        // The count appears both in the text and as the notification's number. Notifying again
        // under 1338 replaces the earlier notice, and tapping it opens MainActivity.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(String.format(getString(R.string.alerts), count))
                .setNumber(count)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_IMMUTABLE))
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1338, notification);
    }

    /** Loads the animation, starts it on the view and returns it (a new one on every call). */
    public static Animation startAnimation(Object view, int animationId) {
        // Uses the static instance, so it needs onCreate to have run.
        Animation animation = AnimationUtils.loadAnimation(instance, animationId);
        ((View) view).startAnimation(animation);
        return animation;
    }

    /** The picture in grey, as the weapon menu shows a weapon the player has not got. */
    public static Bitmap toMonochrome(Drawable picture) {
        // picture must be a BitmapDrawable, or the cast throws. The original bitmap is left
        // unchanged, and a new ARGB_8888 copy is returned.
        Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
        Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each pixel's color to its grey level.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
        return grey;
    }

    /** Makes the text smaller, down to minSize pixels, until it fits the view's width on one line. */
    public static void shrinkTextToFit(TextView view, int minSize) {
        // Before layout the width is 0 or less and the loop does nothing. Otherwise the size drops
        // by one pixel per pass, for example from 30 to 24 if 24 is the first size that fits or is
        // the minimum.
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float size = view.getTextSize();
        while (width > 0 && size > minSize && view.getPaint().measureText(view.getText().toString()) > width) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, --size);
        }
    }

    /** A direct, native-order buffer of one int, for a GL name or status. */
    public static IntBuffer newIntBuffer() {
        // 4 bytes hold exactly one int.
        return ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
    }

    /** A direct, native-order float buffer of the given size in bytes. */
    public static FloatBuffer newFloatBuffer(int bytes) {
        return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /** Copies count floats of src, from offset on, to the start of dst and rewinds dst. */
    public static void copyToBuffer(float[] src, FloatBuffer dst, int count, int offset) {
        // dst must have room for count floats from its start. The position is reset before and
        // after, so readers start at index 0.
        dst.position(0);
        dst.put(src, offset, count);
        dst.position(0);
    }

    public static ShortBuffer toShortBuffer(short[] values) {
        // Two bytes per short, and position 0 is restored after the put.
        ShortBuffer buffer = ByteBuffer.allocateDirect(values.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        // Four bytes per float.
        FloatBuffer buffer = newFloatBuffer(values.length * 4);
        buffer.put(values).position(0);
        return buffer;
    }

    /** Scales a horizontal length given for an 800 pixels wide landscape screen to this screen. */
    public static int scaleX(int value) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Uses the longer side in either orientation: scaleX(100) on a 1280 by 720 screen gives
        // 100 * 1280 / 800 = 160. The multiply comes first so that integer division loses less.
        return value * Math.max(metrics.widthPixels, metrics.heightPixels) / 800;
    }

    /** Scales a vertical length given for a 480 pixels high landscape screen to this screen. */
    public static int scaleY(int value) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Uses the shorter side: scaleY(48) on the same screen gives 48 * 720 / 480 = 72.
        return value * Math.min(metrics.widthPixels, metrics.heightPixels) / 480;
    }
}
