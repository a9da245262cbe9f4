/*
 * Shows one of the SDK's pages in a dialog and ties the dialog's life to that page. A subclass
 * supplies the web view client, the page URL and two event codes. The constructor builds the
 * layout once; each onStart logs the opened event and reloads the page, and onStop logs the closed
 * event. The page ends the dialog by going to the app scheme's close link, which
 * PopupDialogWebViewClient catches. The close button stays hidden until switchDismissButton(true)
 * is called.
 */
package net.talveren.asdk.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.RR;
import net.talveren.asdk.core.analytics.performance.IPerformanceManager;
import net.talveren.asdk.core.analytics.performance.PerformanceData;
import net.talveren.asdk.core.util.Scheme;

/**
 * A dialog that shows one of the SDK's pages: a close button above a web view. Each time it opens
 * it loads getEndPoint.
 */
public abstract class WebViewPopupDialog extends Dialog {
    private static final String TAG = "WebViewPopupDialog";

    protected IPerformanceManager mManager;
    protected PerformanceData mPerformData;
    private GreeWebView mWebView;
    private Button mDismissButton;

    public WebViewPopupDialog(Context context) {
        super(context);
        // Fetched once per dialog, before any subclass constructor body runs.
        mManager = Injector.getInstance(IPerformanceManager.class);
        mWebView = new GreeWebView(context);
        // Called from this constructor, so a subclass's version runs before the subclass's own
        // constructor body; getWebViewClient must then return the client it built, because that
        // client is set on the web view right away.
        createWebViewClient();
        mWebView.setWebViewClient(getWebViewClient());
        mDismissButton = new Button(context);
        mDismissButton.setText(RR.string("gree_button_close"));
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mDismissButton);
        // The button takes its own height, and the web view fills the rest of the vertical layout.
        layout.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(layout);
        // GONE rather than invisible, so the web view also gets the button's space.
        switchDismissButton(false);
    }

    protected abstract void createWebViewClient();

    protected abstract PopupDialogWebViewClient getWebViewClient();

    protected abstract String getEndPoint();

    /**
     * The codes logged when the dialog opens and closes.
     */
    protected abstract int getOpenedEvent();

    protected abstract int getClosedEvent();

    public GreeWebView getWebView() {
        return mWebView;
    }

    public void switchDismissButton(boolean show) {
        mDismissButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The title is item type of the array gree_popup_title_array.
     */
    public void setTitleType(int type) {
        // type must be a valid index into the array, counted from 0, or the array access throws
        // ArrayIndexOutOfBoundsException.
        setTitle(getContext().getResources().getStringArray(RR.array("gree_popup_title_array"))[type]);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GLog.d(TAG, "event " + getOpenedEvent());
        // Runs on every show, so a dialog shown again reloads its page from the start.
        mWebView.loadUrl(getEndPoint());
    }

    @Override
    protected void onStop() {
        GLog.d(TAG, "event " + getClosedEvent());
        super.onStop();
    }

    /**
     * Closes the dialog when its page goes to the app scheme's close link.
     */
    protected abstract class PopupDialogWebViewClient extends WebViewClient {

        public PopupDialogWebViewClient(Context context) {
        }

        protected abstract void onDialogClose(String url);

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(Scheme.getAppScheme() + "://close")) {
                // The subclass sees the URL before the dialog is dismissed; returning true keeps
                // the web view from trying to load the close link itself.
                onDialogClose(url);
                // This is the outer dialog's dismiss, reachable because this class is an inner
                // class and not a static one.
                dismiss();
                return true;
            }
            return false;
        }
    }
}
