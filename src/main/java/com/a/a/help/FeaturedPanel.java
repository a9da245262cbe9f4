/*
 * Shows an overlay panel with a WebView inside the current screen's RelativeLayout and fills it
 * from one of two sources. show first waits until the PurchaseStore is ready. If alerts are
 * pending, it polls the alert for this feature type and loads its detail URL at once. Otherwise,
 * on game-over screens with featured offers enabled, every few calls it asks an AdProvider for an
 * offer; the callback a(k) fills an HTML template and posts showRunnable to mainHandler. Closing
 * runs through animateOut, whose end removes the overlay and clears the busy flag that markShown
 * set on the matching screen class.
 */
package com.a.a.help;

import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.velraro.data.PurchaseStore;
import com.game.engine.ads.AdProvider;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.a.a.net.Response;
import com.tapjoy.j;
import com.tapjoy.k;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

import java.io.InputStream;

/**
 * Registers itself as the listener for the back button, the exit animation and the offer request
 * (through j).
 */
public class FeaturedPanel implements OnClickListener, OnTouchListener, AnimationListener, GameData, GameConstants, j {

	@Override
	public void a(k product) {
		// Drops offer results once MainActivity.featuredSlot points at a different feature type
		// than this panel's.
		if (MainActivity.featuredSlot != this.featureType) return;
		downloadUrl=product.h;
		html = loadTemplate();
		System.err.println("Download URL:"+product.g);
		String txt = MainActivity.instance.getString( R.string.download_win ) ;
		String price = MainActivity.instance.getString(R.string.price);			
		// Product fields are HTML-encoded before they go into the template; the download label
		// from resources goes in unencoded.
		html=html.replace("#IMG_SRC#", TextUtils.htmlEncode(String.valueOf(product.f)));
		html=html.replace("#AMOUNT#", TextUtils.htmlEncode(String.valueOf(product.e)));
		html=html.replace("#TITLE_TXT#", TextUtils.htmlEncode(String.valueOf(product.c)));
		html=html.replace("#DOWNLOAD_URL#", TextUtils.htmlEncode(String.valueOf(product.g)));
		html=html.replace("#DOWNLOAD_TXT#", txt);
		html=html.replace("#PRICE_TXT#", TextUtils.htmlEncode(price +":"+String.valueOf(product.a)));
		html=html.replace("#IMG_ALT#","");
		// The view work is handed to mainHandler; showRunnable then calls loadContent with
		// pendingContainer, which show stored before making the request.
		mainHandler.post(this.showRunnable);		
	}

	@Override
	public void a(String message) {		
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		// Only exitAnimation gets this listener, so the overlay is removed and the screen flag
		// cleared only after the closing scale-out ends.
		container.removeView(alertView);
		clearShown();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}


	@Override
	public void onClick(View source) {
		
		// Only the back button in the overlay closes it; other sources are ignored.
		if (source.equals((Button)container.findViewById(R.id.button_back_alert)))
			animateOut();		
	}


	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true makes any view using this listener consume every touch.
		return true;
	}

	public void animateIn()
	{
		 WebView alert = (WebView)container.findViewById(R.id.webview_alert);
		 // The margins are moved only when the screen width is exactly 854.
		 if (MainActivity.screenWidth==854)
		 {
			 LayoutParams params = (LayoutParams)alert.getLayoutParams();
			 params.leftMargin = MainActivity.scaleX(54);
			 alert.setLayoutParams(params);
		 }
		 
	     // Grows from 10% to full size around the view's centre over 400 ms, and setFillAfter
	     // keeps the final size. The same instance is started on both the WebView and the back
	     // button.
	     ScaleAnimation scaleIn = new ScaleAnimation(0.1f,1f,0.1f,1f, 
	                                     Animation.RELATIVE_TO_SELF,0.5f, 
	                                     Animation.RELATIVE_TO_SELF,0.5f);
	     scaleIn.setDuration(400);
	     scaleIn.setFillAfter(true);
	     scaleIn.setInterpolator(new DecelerateInterpolator());
	     alert.startAnimation(scaleIn);
	     
	     Button back = (Button)container.findViewById(R.id.button_back_alert);
	    if (MainActivity.screenWidth==854)
		 {
	    	LayoutParams params = (LayoutParams)back.getLayoutParams();
	    	params.leftMargin =  MainActivity.scaleX(400);
		   	back.setLayoutParams(params);
		 }
	     
	     back.startAnimation(scaleIn);     
	     // The back button also gets alert_anim through MainActivity after the shared scale-in.
	     MainActivity.startAnimation(back, R.anim.alert_anim);
	     back.setOnClickListener(this);	     
	}

	Animation exitAnimation;
	
	public void animateOut()
	{
		 WebView alert = (WebView)container.findViewById(R.id.webview_alert);
	     ScaleAnimation scaleOut = new ScaleAnimation(1f,0.1f,1f,0.1f, 
	     Animation.RELATIVE_TO_SELF,0.5f, 
	      Animation.RELATIVE_TO_SELF,0.5f);
	         scaleOut.setDuration(400);
	         scaleOut.setFillAfter(true);
	         scaleOut.setInterpolator(new DecelerateInterpolator());
	         alert.startAnimation(scaleOut);
	         Button back = (Button)container.findViewById(R.id.button_back_alert);
	         	         
	         back.startAnimation(scaleOut);
	         // MainActivity.startAnimation returns the animation it started, and its end triggers
	         // onAnimationEnd, which detaches alertView.
	         exitAnimation= MainActivity.startAnimation(back, R.anim.alert_anim_out);
	         exitAnimation.setAnimationListener(this);
	}

	
    /**
     * Reads the whole featured raw resource in one read, sized by available(). On any exception it
     * logs and returns whatever was appended, usually an empty string, and a(k) then runs its
     * replacements on that.
     */
    protected String loadTemplate()
    {	  
		StringBuffer newHTML = new StringBuffer();		 
		InputStream istr = null;
		try
		{
			istr = MainActivity.resources.openRawResource(R.raw.featured);
			  byte[] data = new byte[istr.available()];
			  istr.read(data);
			  istr.close();
			  newHTML.append(new String(data,"UTF-8"));
		} catch (Exception e)
		{			
			System.out.println("Failed attempting the copy of the file:featured.html ");
		}
		return newHTML.toString();
    }
    
    public String html;
    public String downloadUrl;
    public long firstShown = 0;
    
    /**
     * Static, so all panels share it. The constructor zeroes it, syncCount refreshes it, and show
     * only polls alerts while it is above zero.
     */
    public static int lastCount = 0;
    
    public static void syncCount()
    {
    	// Notification 0x53A is always cancelled, then shown again with the new count only when
    	// alerts remain.
    	lastCount = PurchaseStore.getSharedInstance().countNonSsetAlerts();
		MainActivity.instance.cancelNotification(0x53A); // 1338		
		if (lastCount != 0)			
			MainActivity.instance.showNotification(lastCount);    	
    }
    
	/**
	 * Picks the BIT_FLAGS entry used for polling and which screen flag markShown and clearShown
	 * touch (0, 2, 3 or 4).
	 */
	public int featureType;
	
    
    /**
     * Counts show calls that reach the offer branch, between offer requests.
     */
    private int callCount = 0;
    
	public RelativeLayout pendingContainer;
	public int pendingType;
	
    /**
     * container and featureType are stored even when the store isn't ready, and the method then
     * returns before syncCount.
     */
    public void show(RelativeLayout container, int featureType)
    {	
    	this.container = container;
    	this.featureType = featureType;
		PurchaseStore store = PurchaseStore.getSharedInstance();
		if (!store.isReady())
			return;
		
    	// The branches are exclusive: pending alerts come first, the first call with none only
    	// records firstShown, and offers are tried only after that.
    	if (lastCount>0)
    	{
			Response rsp = store.pollAlert(BIT_FLAGS[this.featureType]);
    		if (rsp!=null)
    		{
	    		this.markShown();
	    		String detailURL = rsp.getDetail();
	    		// a detail address that has its own query takes the parameters after an &
	    		String separator = "?";
	    		if (detailURL.contains("?"))
	    		{
	    			separator = "&";
	    		}    			
	    		    		
				// For example, a detail of "detail?x=1" becomes "detail?x=1&id=<device
				// id>&lang=<lang string>".
				String url = String.format("%1$s%2$sid=%3$s&lang=%4$s",detailURL,separator,store.getDeviceId(),MainActivity.instance.getString(R.string.lang));
				
				this.loadContent(container,featureType,url);
    		}
    	} 
    	else if (firstShown == 0)
    	{
    		firstShown = System.currentTimeMillis();
    	}	
    	else if (MainActivity.featuredEnabled && featureType == 4)
    	{
	    	// A missing or zero setting falls back to 4.
	    	int index = store.getPrefs().getSettings().getInt("__MINIMUM_CALLS_BETWEEN_FEATURED");
	    	if (index == 0) index = 4;    	
	    	// only fetch a featured offer every few calls
	    	if ( (this.callCount++) >= index)
	    	{
				this.callCount = 0;
				
				this.pendingContainer = container;
				this.pendingType = featureType;
				
				// The provider is told to report back to this panel, so the product arrives in
				// a(k).
				AdProvider offers = store.getBilling("YOUR_TAPJOY_APP_ID","YOUR_TAPJOY_SECRET_KEY");
				offers.setListener(this);
				offers.request();
				// The store's stats sink is flushed right after the request is sent.
				store.getStats().flushSink();
	    	}
    	}
    	// Runs on every show that got past the ready check, whichever branch ran.
    	syncCount();
    }

    /**
     * Sets the static busy flag of the screen matching featureType; any other type sets nothing.
     * clearShown undoes the same flag.
     */
    private void markShown()
    {
    	if (this.featureType == 0)
    		MainScreen.transitioning = true;
    	else if (this.featureType == 2)
    		StageSelectView.busy = true;
    	else if (this.featureType == 3)
    		WeaponMenu.exiting = true;
    	else if (this.featureType == 4)
    		GameOverScreen.exiting = true;
    }
    
    private void clearShown()   	
    {
    	if (this.featureType == 0)
    		MainScreen.transitioning = false;
    	else if (this.featureType == 2)
    		StageSelectView.busy = false;
    	else if (this.featureType == 3)
    		WeaponMenu.exiting = false;
    	else if (this.featureType == 4)
    		GameOverScreen.exiting = false;
    }
    
    /**
     * Set by show and used by the animations, clicks and loadContent.
     */
    RelativeLayout container;
    
    /**
     * Views are added to this.container, not to the container parameter. The html argument is
     * either a full HTML document or a URL, and null returns before any view changes.
     */
    public void loadContent(final RelativeLayout container, int featureType, String html)
    {
	     if (html==null) 
	     {
	         return;
	     }
	     
	     LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	     params.addRule(RelativeLayout.CENTER_IN_PARENT);   
	     
	   WebView webview;
	     try {	     
	    
	     // If alertView is still attached from an earlier show, addView throws and the empty catch
	     // ends the method with nothing loaded.
	     this.container.addView(alertView,params);
	     ProgressBar pb = (ProgressBar)this.container.findViewById(R.id.progress_alert);
	     pb.setVisibility(View.VISIBLE);
	     this.animateIn();
	     
	     webview   = (WebView)this.container.findViewById(R.id.webview_alert);
	     webview.setBackgroundColor(0);
	     boolean useURLView = true;
	     
	     // Template HTML from a(k) contains "<html" and is loaded as data; detail URLs from show
	     // go to loadUrl.
	     if (html.contains("<html"))
	     {
	    	 useURLView = false;
	    	 webview.loadData(html,"text/html","UTF-8");
	     } 
	     else
	     {
	    	 webview.loadUrl(html);
	     }
	     
	     // For a URL the spinner stays until the page finishes. Data loads hide it at once in the
	     // else branch.
	     if (useURLView)
	     {
	    	 webview.setWebViewClient(new WebViewClient()
	    	 {
	    		 @Override
	    		 public void onPageFinished(WebView view, String url)
	    		 {
	    			 if (FeaturedPanel.this.container!=null && FeaturedPanel.this.container.findViewById(R.id.progress_alert)!=null)
	    			 {
	    				 ProgressBar pb = (ProgressBar)FeaturedPanel.this.container.findViewById(R.id.progress_alert);
	    				 pb.setVisibility( View.INVISIBLE );
	    			 }
	    			 
	    			 String title = view.getTitle();
	    			 if (title==null) return;
	    			 // A page whose title contains "#_no_webview#" has its WebViewClient removed
	    			 // through clearRunnable on mainHandler.
	    			 if (title.indexOf("#_no_webview#")==-1) return;
	    			 mainHandler.post(clearRunnable);
	    		 }
	    	     
	     		@Override
	    	     public boolean shouldOverrideUrlLoading(WebView view, String url)
	    	     {            
		    	 // Each later navigation turns off zoom controls, turns on JavaScript, gives the
		    	 // WebView focus and loads the new URL in the same view.
		    	 view.getSettings().setBuiltInZoomControls( false ) ;
		    			
			     view.getSettings().setJavaScriptEnabled( true ) ;
			     view.requestFocus(View.FOCUS_DOWN);
			     view.setOnTouchListener( new OnTouchListener() {
			     @Override
			     public boolean onTouch( View v, MotionEvent event) {
			           switch ( event.getAction() ) {
			              case MotionEvent.ACTION_DOWN:
			              case MotionEvent.ACTION_UP:
			                 if ( !v.hasFocus() ) {
			                    v.requestFocus();
			                 }
		                	 break;
			           }
			           // Returning false passes the touch on to the WebView after focus is
			           // restored.
			           return false;
			        }
			     });
	    	        view.loadUrl(url);
	    	        return false;
	    	     }
	   	  
	     });
	     }
	     else
	     {	    			 
			if (this.container != null && this.container.findViewById(R.id.progress_alert)!=null)
			{				
				ProgressBar progress = (ProgressBar)this.container.findViewById(R.id.progress_alert);				
				progress.setVisibility( View.INVISIBLE );
			}  
	     }
	     } catch (Exception e)
	     {
	     }
    }

	/**
	 * Resets the shared alert count and inflates the overlay layout once; this overlay is reused
	 * for every show.
	 */
	public FeaturedPanel()
	{
		lastCount = 0;
		alertView = new RelativeLayout(MainActivity.instance);
		alertView = (RelativeLayout) View.inflate(MainActivity.instance,R.layout.alertview, null);
	}
	
	RelativeLayout alertView;
	/**
	 * Static and created when the class is first loaded, so it posts to that thread's looper.
	 */
	public static final Handler mainHandler = new Handler();

	   /**
	    * Uses pendingContainer, the current featureType and the html filled by a(k).
	    */
	   final Runnable showRunnable = new Runnable() {
	        public void run() {
	        	loadContent( pendingContainer , featureType , html );    
	        }
	    };
	    /**
	     * Removes the WebViewClient from the overlay's WebView in container.
	     */
	    final Runnable clearRunnable= new Runnable() {
		    public void run() {
		        WebView alert   = (WebView)container.findViewById(R.id.webview_alert);
		        alert.setWebViewClient(null);
		    }
	    };
	
}
