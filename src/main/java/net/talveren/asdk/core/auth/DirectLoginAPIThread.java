/*
 * Runs on a worker thread and hands the callback URI to the shared OAuthNormalDao, which exchanges
 * it for the access token.
 */
package net.talveren.asdk.core.auth;

import android.net.Uri;

import net.talveren.asdk.core.Injector;

/**
 * Exchanges a sign-in callback for the access token off the main thread.
 */
public class DirectLoginAPIThread implements Runnable {
    private final Uri mUri;

    public DirectLoginAPIThread(Uri uri) {
        mUri = uri;
    }

    public void run() {
        Injector.getInstance(OAuthNormalDao.class).retrieveAccessToken(mUri);
    }
}
