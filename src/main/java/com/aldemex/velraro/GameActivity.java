package com.aldemex.velraro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.a.a.ah.AnimationCache;
import com.app.audio.SoundManager;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry.LevelResult;
import com.a.a.help.PauseScreen;
import com.a.a.help.StageInfoPanel;
import com.game.engine.level.LevelCache;
import com.game.engine.scene.GameScene;
import com.velraro.data.PurchaseStore;
import com.aldemex.velraro.OpenGL.AndroidGL20;
import com.aldemex.velraro.OpenGL.GameGLView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Основная игровая активность.
 * Содержит графический контекст и UI-элементы поверх него.
 * Состояния MainActivity.gameState: 11 — подготовка уровня, 1 — игра, 10 — пауза.
 */

public class GameActivity extends Activity implements GameData, GameConstants
{
  /**
   * One handler for the whole class, created when the class loads. Delayed tasks posted from any
   * instance all go through it, which lets cancelPendingTasks remove them by reference.
   */
  public  static final Handler handler = new Handler();
  public  static       Context appContext = null;
  public  static       GameScene gameEngine = null;
  public  static       LevelResult levelResult = null;
  public  static       GameActivity instance = null;
  public  static       boolean gameRunning = false;
  public  static       boolean pauseAllowed = false;
  public  static       boolean windowFocused = false;
  public  static       int frameCount = 0;

  public  static       boolean destroyedWhilePlaying = false;
  static        PauseScreen pauseScreen = null;
  static        StageInfoPanel stageInfoScreen = null;
  static        RelativeLayout overlayLayout = null;
  static        boolean exitRequested = false;
  static        boolean resumeBlocked = false;
  static        int resultCode = 0;

  GameGLView glView = null;

  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    instance = this;
    appContext = this;

    // Начальный запуск игрового процесса
    if (frameCount == 0 && !destroyedWhilePlaying)
    {
      // Приведем основные разрешения к нужной ориентации
      if (MainActivity.screenWidth < MainActivity.screenHeight)
      {
        // Swap so that screenWidth holds the larger dimension and screenHeight the smaller one.
        // For example, 480 and 800 become 800 and 480.
        int temp = MainActivity.screenWidth;
        MainActivity.screenWidth = MainActivity.screenHeight;
        MainActivity.screenHeight = temp;
      }

      // The window feature must be requested before any content view is set, or Android throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

      //Создадим результат уровня
      levelResult = new LevelResult();
      
      //Установим настройки игровых переменных
      exitRequested = false;
      overlayLayout = new RelativeLayout(appContext);
    }
    else
    {
      // Reached when the activity is created again after frames were counted, or after being
      // destroyed during level preparation. The level is not rebuilt: the game is stopped, pending
      // panel tasks are dropped and the activity finishes with result -1.
      destroyedWhilePlaying = false;

      resultCode = -1;

      stopGame();
      cancelPendingTasks();

      setResult(resultCode, getIntent());
      finish();
    }
  }

  // Сохранить текущее состояние игры
  @Override public void onDestroy()
  {
    super.onDestroy();

    // Only state 11 sets the flag, so the next onCreate takes the finishing branch.
    if (MainActivity.gameState == 11)
      destroyedWhilePlaying = true;
  }

  @Override public void onPause()
  {
    super.onPause();

    SoundManager.getInstance().stopAllSounds();

    // During play the engine is paused. In other states only the music is paused.
    if (MainActivity.gameState == 1)
      GameActivity.pauseGame();
    else
      SoundManager.getInstance().pauseMusic();

    windowFocused = false;
  }

  @Override public void onResume()
  {
    super.onResume();

    // Coming back mid-play opens the pause menu instead of continuing; showPauseMenu switches the
    // state to 10.
    if (MainActivity.gameState == 1)
      showPauseMenu();
  }

  // При возврате фокуса возобновим ранее запущенную мелодию
  @Override public void onWindowFocusChanged(boolean hasFocus)
  {
    windowFocused = hasFocus;
 
    if (hasFocus)
    {
      SoundManager.getInstance().resumeMusic();

      // The activity's first focus gain outside the pause state builds the scene, both screens and
      // the GL view; a later one (the notification shade closed during play) keeps them. State 11
      // and frameCount 0 are exactly what startGame requires when onSurfaceChanged calls it.
      if (MainActivity.gameState != 10 && glView == null)
      {
        gameEngine = new GameScene();
        pauseScreen = new PauseScreen();
        stageInfoScreen = new StageInfoPanel();

        //Система сама вызовет метод startGame()
        gameRunning = false;
        frameCount = 0;

        MainActivity.gameState = 11;

        glView = createGlView();
        setContentView(glView);
      }
    }
    else
      SoundManager.getInstance().pauseMusic();
  }

  /**
   * Probes on a temporary display for a config with at least 4 bits per colour and the ES2
   * renderable bit. It returns true if one or more configs match.
   */
  private boolean hasGlConfig(Context context)
  {
    EGL10 egl = (EGL10)EGLContext.getEGL();
    EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

    int versions[] = new int[2];
    egl.eglInitialize(display, versions);

    int configAttribs[] = { 
      EGL10.EGL_RED_SIZE, 4,
      EGL10.EGL_GREEN_SIZE, 4,
      EGL10.EGL_BLUE_SIZE, 4,
      EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
      EGL10.EGL_NONE
    };

    EGLConfig configsArray[] = new EGLConfig[10];
    int num_config[] = new int[1];
    egl.eglChooseConfig(display, configAttribs, configsArray, 10, num_config);

    egl.eglTerminate(display);

    return num_config[0] > 0;
  }

  public GameGLView createGlView()
  {
    return hasGlConfig(this) ? new GameGLView(this) : null;
  }

  @Override public boolean onTouchEvent(MotionEvent e)
  {
    boolean handled = false;

    // Touches reach the scene only while the game is running in state 1.
    if (gameRunning && MainActivity.gameState == 1)
    {
      handled = gameEngine.gestureDetector.onTouchEvent(e);

      switch(e.getActionMasked())
      {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
          Vec2 v1 = new Vec2();
          v1.x = e.getX();
          v1.y = e.getY();

          // When the scene reports the release as handled, and pausing is allowed and not blocked,
          // the pause menu opens after 200 ms and the scene is reset; the state leaves 1 at once,
          // as on Back, so a second tap within the delay posts no second menu. Otherwise the
          // release goes to the touch handler.
          if (gameEngine.handleTouch(v1) && pauseAllowed && !resumeBlocked)
          {
            MainActivity.gameState = 10;

            Runnable showMenuTask = new Runnable()
            {
              public void run() { showPauseMenu(); };
            };

            handler.postDelayed(showMenuTask, 200);
            gameEngine.reset();
          }
          else
            gameEngine.getTouchHandler().release(v1);

          handled = true;
          break;

        case MotionEvent.ACTION_MOVE:
          Vec2 v2 = new Vec2();
          v2.x = e.getX();
          v2.y = e.getY();

          gameEngine.getTouchHandler().move(v2);
          handled = true;
          break;
      }
    }

    try {
      // Every touch event, handled or not, holds the UI thread for 20 ms.
      Thread.sleep(20);
    }
    catch (InterruptedException ex)
    {
    }

    return handled;
  }

  @Override public void onBackPressed()
  {
    // Реагировать на возврат только при игре
    if (MainActivity.gameState == 1 && gameRunning)
    {
      // The state leaves 1 at once, so further Back presses within the 200 ms delay fail the check
      // above and post no second menu task.
      MainActivity.gameState = 10;

      Runnable showMenuTask = new Runnable()
      {
        public void run() { showPauseMenu(); };
      };

      handler.postDelayed(showMenuTask, 200);
    }
  }

  /**
   * Has an effect only while running, so repeated calls are harmless.
   */
  public static void pauseGame()
  {
    if (gameRunning)
    {
      if (gameEngine != null)
        gameEngine.onStop();

      gameRunning = false;
    }
  }

  /**
   * Like pauseGame, but it releases the scene's sounds. Used while the stage info overlay covers
   * the game.
   */
  public static void suspendGame()
  {
    if (gameRunning)
    {
      if (gameEngine != null)
        gameEngine.releaseSounds();

      gameRunning = false;
    }
  }

  /**
   * Sets state 1 and the running flag; a second call does nothing while the game runs.
   */
  public static void launchGame()
  {
    if (!gameRunning)
    {
      System.gc();

      if (gameEngine != null)
        gameEngine.onPause();

      //Включим состояние игры
      MainActivity.gameState = 1;

      gameRunning = true;
    }
  }

  /**
   * Runs at most once per level: not running, state 11 and no frames drawn. It is called from
   * onSurfaceChanged on the GL thread, where glGetString in detectTextureFormat has a current
   * context. The stage info is posted to the main thread after 500 ms.
   */
  public static void startGame()
  {
    if (!gameRunning && MainActivity.gameState == 11 && frameCount == 0)
    {
      detectTextureFormat();

      gameEngine.initLevel(GameGLView.viewWidth, GameGLView.viewHeight);
      gameEngine.resetState();
      pauseAllowed = false;

      handler.postDelayed(stageInfoTask, 500);

      gameRunning = true;
    }
  }

  public static void continueGame()
  {
    // layoutId -1 with exitRequested false makes resumeFromPause continue the game.
    MainActivity.layoutId = -1;
    PurchaseStore.getSharedInstance().getStats().writeHeader();
    PurchaseStore.getSharedInstance().getStats().recordResume();

    pauseScreen.hide();
  }

  public static  void showStageScreen()
  {
    MainActivity.currentScreen = MainActivity.stageScreen;
    MainActivity.layoutId = R.layout.stage;
    MainActivity.containerId = R.id.stageLayout;
    // Result codes set here: -4 stage screen, -3 weapon menu, -2 game over, -1 exit or abort.
    resultCode = -4;

    pauseScreen.hide();
  }
  
  public static void showWeaponMenu() 
  {
    MainActivity.currentScreen = MainActivity.weaponScreen;
    MainActivity.layoutId = R.layout.weaponmenu;
    MainActivity.containerId = R.id.weaponLayout;
    resultCode = -3;

    pauseScreen.hide();
  }

  public static void requestExit()
  {
    MainActivity.layoutId = -1;
    MainActivity.currentScreen = -1;
    exitRequested = true;

    pauseScreen.hide();
  }

  public static void stopGame()
  {
    if (gameRunning)
    {
      if (gameEngine != null)
        gameEngine.onDestroy();

      gameRunning = false;
    }
  }

  public static void cancelPendingTasks()
  {
    handler.removeCallbacks(StageInfoPanel.autoHideTask);
    handler.removeCallbacks(StageInfoPanel.hideTutorialTask);
  }

  public static void detectTextureFormat()
  {
    String extensions = " " + AndroidGL20.getInstance().glGetString(GLES20.GL_EXTENSIONS) + " ";

    // PVRTC takes priority over ETC1. ETC1 also needs SDK 8 or later. With neither, format 0 is
    // used.
    if (extensions.contains("GL_IMG_texture_compression_pvrtc"))
    {
      MainActivity.textureFormat = 1; // PVRTC
    }
    else if (extensions.contains("GL_OES_compressed_ETC1_RGB8_texture") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
    {
      MainActivity.textureFormat = 2; // ETC1
    }
    else
      MainActivity.textureFormat = 0; // без сжатия
  }
  
  private void releaseResources()
  {
    if (gameEngine != null)
      gameEngine.release();

    // Cleared statics are recreated by the next activity's first focus gain outside state 10.
    // unloadLevel reads MainActivity.counters, so it must still be set here.
    gameEngine = null;
    pauseScreen = null;
    stageInfoScreen = null;
    AnimationCache.getInstance().clear();
    LevelCache.getInstance().unloadLevel(MainActivity.counters.stage);
    overlayLayout = null;

    System.gc();
  }

  final Runnable removeViewTask = new Runnable()
  {
    public void run() { hideGameView(); };
  };

  private void hideGameView()
  {
    ((ViewGroup)glView.getParent()).removeView(glView);
    setVisible(false);
  }

  public void showGameOver()
  {
    // Called from onDrawFrame on the GL thread. View removal is posted to the main thread, and the
    // 100 ms sleep only gives it time to run before resources are freed.
    handler.post(removeViewTask);

    try
    {
      Thread.sleep(100);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }

    gameEngine.saveCounts();

    MainActivity.levelResult = levelResult;

    SoundManager.getInstance().releaseAll();

    stopGame();

    releaseResources();

    MainActivity.currentScreen = MainActivity.gameOverScreen;
    MainActivity.layoutId = R.layout.gameover;
    MainActivity.containerId = R.id.gameOverLayout;

    setResult(-2, getIntent());
    finish();
  }

  static final Runnable stageInfoTask = new Runnable()
  {
    public void run() { showStageInfo(); };
  };

  //Отображает информацию об уровне поверх контекста OpenGL
  private static void showStageInfo()
  {
    // Clearing the running flag stops onDrawFrame from updating while the overlay is shown.
    suspendGame();

    overlayLayout = (RelativeLayout) View.inflate(MainActivity.instance, R.layout.stageinfo, null);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    instance.addContentView(overlayLayout, params);

    gameEngine.saveCounts();

    stageInfoScreen.bindLayout(overlayLayout);
  }

  /**
   * Expects the stage info overlay to be attached. launchGame then switches to state 1.
   */
  public void closeStageInfo()
  {
    ((ViewGroup)overlayLayout.getParent()).removeView(overlayLayout);
    launchGame();
  }

  private void showPauseMenu()
  {
    // State 10 is set first, so a focus gain while the menu is open does not rebuild the scene.
    MainActivity.gameState = 10;
    pauseGame();
    PurchaseStore.getSharedInstance().getStats().recordPause();

    overlayLayout = (RelativeLayout) View.inflate(MainActivity.instance, R.layout.pause, null);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    addContentView(overlayLayout, params);

    pauseScreen.show(overlayLayout);
  }

  public void resumeFromPause()
  {
    ((ViewGroup)overlayLayout.getParent()).removeView(overlayLayout);

    resumeBlocked = false;

    // layoutId -1 without an exit request means Continue. Exit finishes with -1. A menu choice
    // finishes with the code set by showStageScreen or showWeaponMenu.
    if (MainActivity.layoutId == -1 && !exitRequested)
      launchGame();
    else
    {
      if (exitRequested)
      {
        setVisible(false);
        resultCode = -1;
      }
      else
        handler.post(removeViewTask);

      PurchaseStore.getSharedInstance().getStats().recordQuit();
      SoundManager.getInstance().releaseAll();

      stopGame();
      releaseResources();

      setResult(resultCode, getIntent());

      finish();
    }
  }
}
