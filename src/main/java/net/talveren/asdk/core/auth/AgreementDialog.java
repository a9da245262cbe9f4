/*
 * The constructor itself calls show, so building the dialog displays the terms. The caller must
 * pass a context that can host a dialog.
 */
package net.talveren.asdk.core.auth;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

/**
 * Shows the terms the user has to agree to, from the URL the server gave; it opens at once.
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context, String url) {
        super(context);
        WebView webView = new WebView(context);
        webView.loadUrl(url);
        setContentView(webView);
        show();
    }
}
