/*
 * Shows the notification board URL in a WebView that fills the activity. launch starts the
 * activity from the caller's activity, so it opens in the caller's task.
 */
package net.talveren.asdk.core.notifications.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import net.talveren.asdk.core.util.Url;

/**
 * The user's notifications, as the server's notification page shows them.
 */
public class NotificationBoardActivity extends Activity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, NotificationBoardActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.loadUrl(Url.getNotificationBoard());
        setContentView(webView);
    }
}
