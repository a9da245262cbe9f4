/*
 * A WebView that turns on JavaScript as soon as it is built, so every page it loads can run
 * scripts.
 */
package net.talveren.asdk.core.ui;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of the SDK's pages, with JavaScript on.
 */
public class GreeWebView extends WebView {

    public GreeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
