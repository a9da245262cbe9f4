/*
 * Shows a web page in an overlay. setUrl stores the address, and show() starts loopstagesound,
 * shows the progress bar, plays entrance animations and loads the address. close() plays exit
 * animations, and when the background's exit animation ends MainActivity.showCurrentScreen is
 * called. setReturnScreen stores a screen, a layout id and a container id in public fields.
 */
package com.a.a.help;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.app.audio.SoundManager;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

public class WebScreen implements View.OnClickListener, Animation.AnimationListener, GameData, GameConstants
{
    /**
     * Exit animation of background_navweb, compared against in onAnimationEnd.
     */
    Animation exitAnimation;
    /**
     * Set by animateOutWeb and cleared by show. While true, the back button does nothing.
     */
    boolean exiting;
    public int returnLayout;
    /**
     * Set by setReturnScreen together with returnLayout and returnContainer; this class never
     * reads any of the three.
     */
    public Object returnScreen;
    RelativeLayout layout;
    public int returnContainer;
    String url;
    /**
     * Set true by close() and false by show(); not read in this class.
     */
    public boolean closeRequested;
    
    private void animateIn() {
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.background_navweb), R.anim.stage_anim_4y);
        MainActivity.startAnimation((WebView)this.layout.findViewById(R.id.webview_navweb), R.anim.stage_anim_4y);
        MainActivity.startAnimation((ProgressBar)this.layout.findViewById(R.id.progress_navweb), R.anim.stage_anim_4y);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.titulo_navweb), R.anim.main_anim_min3x);
        final Button button = (Button)this.layout.findViewById(R.id.button_back_navweb);
        button.setOnClickListener(this);
        MainActivity.startAnimation(button, R.anim.over_anim_min4x);
    }
    
    /**
     * The progress bar has no exit animation, unlike in animateIn.
     */
    private void animateOutWeb() {
        this.exiting = true;
        (this.exitAnimation = MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.background_navweb), R.anim.stage_anim_4y_out)).setAnimationListener(this);
        MainActivity.startAnimation((WebView)this.layout.findViewById(R.id.webview_navweb), R.anim.stage_anim_4y_out);
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.titulo_navweb), R.anim.main_anim_min3x_out);
        final Button button = (Button)this.layout.findViewById(R.id.button_back_navweb);
        button.setOnClickListener(this);
        MainActivity.startAnimation(button, R.anim.over_anim_min4x_out);
    }
    
    public void close() {
        this.closeRequested = true;
        this.animateOutWeb();
    }
    
    @Override
    public void onAnimationEnd(final Animation animation) {
        if (animation.equals(this.exitAnimation)) {
            MainActivity.instance.showCurrentScreen();
        }
    }
    
    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
    
    @Override
    public void onAnimationStart(final Animation animation) {
    }
    
    @Override
    public void onClick(final View view) {
        // The back button goes straight to closeNavWeb, without playing the exit animation.
        if (!this.exiting && view.equals((Button)this.layout.findViewById(R.id.button_back_navweb))) {
            SoundManager.getInstance().stopMusic();
            MainActivity.instance.closeNavWeb();
        }
    }
    
    /**
     * Stores the values as given, with no checks.
     */
    public void setReturnScreen(final Object screen, final int layoutId, final int containerId) {
        this.returnLayout = layoutId;
        this.returnScreen = screen;
        this.returnContainer = containerId;
    }
    
    public void setUrl(final String url) {
        this.url = url;
    }
    
    /**
     * setUrl must be called first, since loadUrl uses this.url.
     */
    public void show(final RelativeLayout layout) {
        this.layout = layout;
        this.exiting = false;
        this.closeRequested = false;
        SoundManager.getInstance().loadMusic("loopstagesound", true, soundIds[11], MainActivity.screenMusicEnabled);
        SoundManager.getInstance().playMusic("loopstagesound");
        ((ProgressBar)this.layout.findViewById(R.id.progress_navweb)).setVisibility(View.VISIBLE);
        this.animateIn();
        final WebView webView = (WebView)this.layout.findViewById(R.id.webview_navweb);
        webView.loadUrl(this.url);
        // The settings and touch listener inside shouldOverrideUrlLoading are applied only once a
        // link is followed, so the first page loads without them.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                webView.setBackgroundColor(0);
                webView.getSettings().setBuiltInZoomControls(false);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.requestFocus(View.FOCUS_DOWN);
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View view, final MotionEvent event) {
                        // Focus is requested on touch so page inputs can take focus. Returning
                        // false leaves the touch to the WebView.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP: {
                                if (!view.hasFocus()) {
                                    view.requestFocus();
                                    break;
                                }
                                break;
                            }
                        }
                        return false;
                    }
                });
                // Each followed link reapplies the settings and touch listener, then loads the new
                // address into the same WebView.
                webView.loadUrl(url);
                return false;
            }
            
            @Override
            public void onPageFinished(final WebView webView, final String url) {
                ((ProgressBar)WebScreen.this.layout.findViewById(R.id.progress_navweb)).setVisibility(View.INVISIBLE);
            }
        });
    }
}
