/*
 * A GLSurfaceView that asks EGL for an OpenGL ES 2 context and drives the game scene from its
 * renderer. The renderer keeps a framebuffer with a depth and a colour renderbuffer sized to the
 * surface. On each surface change it deletes them, recreates them at the new size, and calls
 * GameActivity.startGame. Each frame, while GameActivity.gameRunning is set, it advances the frame
 * counter and updates the scene. It then fills the level result and either hands over to
 * showGameOver or clears depth and renders. The config chooser lists configs with at least 4 bits
 * per colour that can render ES 2, then takes the first with exact colour sizes and enough depth
 * and stencil.
 */
package com.aldemex.velraro.OpenGL;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.game.engine.common.GameData;
import com.aldemex.velraro.GameActivity;
import com.aldemex.velraro.MainActivity;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GameGLView extends GLSurfaceView implements GameData
{
  public GameGLView(Context context)
  {
    super(context);

    boolean translucent = false;
    // An opaque view with depth 16 and stencil 0 makes the chooser require exactly 5/6/5/0 colour
    // bits, at least 16 depth bits and any stencil size.
    int depthSize = 16;
    int stencilSize = 0;
    configure(translucent, depthSize, stencilSize);
  }

  private void configure(boolean translucent, int depth, int stencil)
  {
    if (translucent)
      getHolder().setFormat(PixelFormat.TRANSLUCENT);

    setEGLContextFactory(new GameContextFactory());

    // The surface format changes only for translucent views; the opaque path keeps the holder's
    // default format and asks for RGB565 with no alpha.
    if (translucent)
      setEGLConfigChooser(new GameConfigChooser(8, 8, 8, 8, depth, stencil));
    else
      setEGLConfigChooser(new GameConfigChooser(5, 6, 5, 0, depth, stencil));

    renderer = new GameRenderer();

    // Index 0 of each buffer holds one GL object name, and 0 means not yet created;
    // ensureFramebuffer and createFramebuffer test exactly that value.
    framebufferName = MainActivity.newIntBuffer();
    framebufferName.put(0, 0);

    colorBuffer = MainActivity.newIntBuffer();
    colorBuffer.put(0, 0);

    depthBuffer = MainActivity.newIntBuffer();
    depthBuffer.put(0, 0);

    setRenderer(renderer);
  }

  /**
   * Deletes the three GL objects and writes 0 back, so the next ensureFramebuffer builds new ones.
   * onSurfaceChanged calls it on the GL thread before recreating them at the new size.
   */
  public void releaseBuffers()
  {
    AndroidGL20 gl = AndroidGL20.getInstance(); 
    if (framebufferName != null)
    {
      gl.glDeleteFramebuffers(1, framebufferName);
      framebufferName.put(0, 0);
    }

    if (colorBuffer != null)
    {
      gl.glDeleteRenderbuffers(1, colorBuffer);
      colorBuffer.put(0, 0);
    }

    if (depthBuffer != null)
    {
      gl.glDeleteRenderbuffers(1, depthBuffer);
      depthBuffer.put(0, 0);
    }

    renderer = null;
  }

  public GameRenderer renderer = null;
  public IntBuffer framebufferName;
  public IntBuffer colorBuffer;
  public IntBuffer depthBuffer;
  /**
   * Static, so GameActivity.startGame can pass the surface size to initLevel; both are set in
   * onSurfaceChanged before any buffer is created.
   */
  public static int viewWidth = 0, viewHeight = 0;

  public class GameRenderer implements Renderer
  {
    private void ensureFramebuffer()
    {
      if (framebufferName.get(0) == 0)
        createFramebuffer();
    }

    private void createFramebuffer()
    {
      if (framebufferName.get(0) == 0)
      {
        AndroidGL20 gl = AndroidGL20.getInstance(); 
        gl.glGenFramebuffers(1, framebufferName);
        gl.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferName.get(0));

        // Связываем рендерер глубины с объектом кадра
        gl.glGenRenderbuffers(1, depthBuffer);
        final int renderbuffer = depthBuffer.get(0);
        gl.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffer);
        // The storage takes the size current when the object is created. For example, an 800x480
        // surface gets an 800x480 16-bit depth buffer, so a resize needs the delete-and-recreate
        // step in onSurfaceChanged.
        gl.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, viewWidth, viewHeight);
        gl.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbuffer);
        // Цветной буфер
        gl.glGenRenderbuffers(1, colorBuffer);
        final int colorRenderbuffer = colorBuffer.get(0);
        gl.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, colorRenderbuffer);
        gl.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_RGBA4, viewWidth, viewHeight);
        gl.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_RENDERBUFFER, colorRenderbuffer);

        gl.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        gl.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
      }
    }

    private void drawFrame()
    {
      AndroidGL20 gl = AndroidGL20.getInstance(); 
      ensureFramebuffer();
      gl.glViewport(0, 0, viewWidth, viewHeight);
      gl.glClearDepthf(1.0f);
      // Only depth is cleared here; colour is left for the scene's render call to cover.
      gl.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
      GameActivity.gameEngine.render();
    }

    @Override public void onDrawFrame(GL10 gl)
    {
      if (GameActivity.gameRunning)
      {
        // frameCount stays 0 until startGame sets gameRunning, so the first frame passed to update
        // is 1.
        GameActivity.frameCount++;
        GameActivity.gameEngine.update(GameActivity.frameCount);

        GameActivity.gameEngine.fillStatus(GameActivity.levelResult);

        // A nonzero outcome ends the level from the GL thread: showGameOver posts the view removal
        // to the main handler and finishes the activity.
        if (GameActivity.levelResult.outcome != 0)
          GameActivity.instance.showGameOver();
        else
          drawFrame();
      }
    }

    @Override public void onSurfaceChanged(GL10 gl, int width, int height)
    {
      viewWidth = width;
      viewHeight = height;

      // Order matters: sizes first, then free the old buffers, build new ones, and call startGame
      // last. startGame acts only in state 11 with frameCount 0, so a later resize does not
      // restart the level.
      releaseBuffers();

      ensureFramebuffer();

      GameActivity.startGame();
    }

    @Override public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
      if (framebufferName == null)
      {
        framebufferName = MainActivity.newIntBuffer();
        framebufferName.put(0, 0);

        colorBuffer = MainActivity.newIntBuffer();
        colorBuffer.put(0, 0);

        depthBuffer = MainActivity.newIntBuffer();
        depthBuffer.put(0, 0);
      }
    }
  }

  private static class GameContextFactory implements EGLContextFactory
  {
      private static int contextVersionAttrib = EGL14.EGL_CONTEXT_CLIENT_VERSION;

      @Override public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
      {
          // Client version 2 matches the ES2 renderable bit the chooser filters on, so the GLES20
          // calls work in this context.
          int[] attrib_list = { contextVersionAttrib, 2, EGL10.EGL_NONE };

          return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
      }

      @Override public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
      {
        egl.eglDestroyContext(display, context);
      }
  }

  private static class GameConfigChooser implements EGLConfigChooser
  {

    // Анализ доступности нужной конфигурации контекста OpenGL
    private static int[] configAttribs =
    {
        EGL10.EGL_RED_SIZE, 4,
        EGL10.EGL_GREEN_SIZE, 4,
        EGL10.EGL_BLUE_SIZE, 4,
        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        EGL10.EGL_NONE
    };

    public GameConfigChooser(int r, int g, int b, int a, int depth, int stencil)
    {
      redSize = r;
      greenSize = g;
      blueSize = b;
      alphaSize = a;
      depthSize = depth;
      stencilSize = stencil;
    }

    // Выбор наиболее подходящей конфигурации
    @Override public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    { 

      // Количество поддерживающих спецификацию конфигураций
      int[] num_config = new int[1];
      // The first call passes a null array only to count matches; the second fills an array of
      // exactly that size.
      egl.eglChooseConfig(display, configAttribs, null, 0, num_config);

      int numConfigs = num_config[0];

      // When nothing matches, this throws instead of returning null.
      if (numConfigs <= 0)
         throw new IllegalArgumentException("No configs match configSpec");

      // Получим полный список конфигураций
      EGLConfig[] configs = new EGLConfig[numConfigs];
      egl.eglChooseConfig(display, configAttribs, configs, numConfigs, num_config);

      // Возврат первой точно совпадающей конфигурации
      return findMatchingConfig(egl, display, configs);
    }

    /**
     * A config passes when depth and stencil are at least the requested sizes and all four colour
     * sizes are equal to them. For the opaque view, 5/6/5/0 with depth 24 and stencil 8 passes,
     * while 8/8/8/8 is skipped.
     */
    public EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
    {
      for (EGLConfig config : configs)
      {
        int d = getAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
        int s = getAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);

        if ((d >= depthSize) && (s >= stencilSize))
        {
          int r = getAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
          int g = getAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
          int b = getAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
          int a = getAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
          if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize))
          {
            return config;
          }
        }
      }

      return null;
    }

    /**
     * A failed query returns the default 0, so a config whose depth size cannot be read fails the
     * depth 16 test.
     */
    private int getAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue)
    {
      if (egl.eglGetConfigAttrib(display, config, attribute, value))
      {
        return value[0];
      }

      return defaultValue;
    }

    protected int redSize;
    protected int greenSize;
    protected int blueSize;
    protected int alphaSize;
    protected int depthSize;
    protected int stencilSize;
    /**
     * A single scratch array reused by every getAttrib call on this chooser.
     */
    private int[] value = new int[1];
  }
}
