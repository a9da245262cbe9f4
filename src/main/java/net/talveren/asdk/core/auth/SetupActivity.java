/*
 * Runs the browser sign-in. setup stores the context and listener in static fields and starts this
 * activity with the authorize URL; requestAuthorization opens another SDK app instead.
 * finishSignIn runs when the WebView navigates to a URL with the access-token scheme, or when the
 * activity starts with a data URI. It builds a NormalAuthDao from the stored context and listener
 * to exchange the callback for the access token. The statics link the caller to the activity, so a
 * new setup replaces the listener of an earlier one.
 */
package net.talveren.asdk.core.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.util.Scheme;

/**
 * The sign-in screen: shows the server's sign-in pages, and ends the sign-in when the access-token
 * callback comes back, from its pages or handed on by OAuthResponseRedirectActivity.
 */
public class SetupActivity extends Activity {
    private static final String EXTRA_URL = "url";

    public interface SetupListener {
        void onSuccess();

        void onError();

        void onCancel();
    }

    /**
     * These fields are static because the system creates the activity and cannot pass it the
     * caller's objects. They keep their values until the next setup or requestAuthorization.
     */
    private static Context sContext;
    private static SetupListener sListener;

    public static void setup(Context context, String url, SetupListener listener) {
        setup(context, url, listener, -1);
    }

    /**
     * From an Activity the screen is started for its result with requestCode (none below 0).
     */
    public static void setup(Context context, String url, SetupListener listener, int requestCode) {
        sContext = context;
        sListener = listener;
        Intent intent = new Intent(context, SetupActivity.class).putExtra(EXTRA_URL, url);
        // From an Activity the result comes back to that Activity. By the platform's rule, a
        // negative requestCode such as -1 asks for no result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Asks the SDK app pkg to authorize the request token at url (single sign-on). It answers
     * with the access-token callback. When it cannot be started, the handler gets message 1, the
     * cue to sign in on the web instead.
     */
    public static void requestAuthorization(Context context, String url, String pkg, SetupListener listener,
            Handler handler) {
        sContext = context;
        sListener = listener;
        try {
            // setPackage limits the VIEW intent to pkg, so no browser or other app takes it. If
            // pkg has no matching activity, startActivity throws.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(pkg));
        } catch (ActivityNotFoundException e) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * The dao gets the context and listener that setup saved, and the activity then closes at
     * once. The outcome is left to the dao, which holds sListener.
     */
    private void finishSignIn(Uri callback) {
        NormalAuthDao dao = new NormalAuthDao();
        dao.initialize(Injector.getInstance(IAuthorizer.class), sContext, sListener);
        dao.retrieveAccessToken(callback);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the callback arrives as the intent's data, the exchange starts without showing any
        // page.
        if (getIntent().getData() != null) {
            finishSignIn(getIntent().getData());
            return;
        }
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the callback URL after the sign-in
                // has been handed off.
                if (url.startsWith(Scheme.getAccessTokenScheme())) {
                    finishSignIn(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        setContentView(webView);
    }

    @Override
    public void onBackPressed() {
        // Back cancels the sign-in, and the listener hears this before the screen closes.
        if (sListener != null) {
            sListener.onCancel();
        }
        finish();
    }
}
