/*
 * Used by SetupActivity and DirectLoginAPIThread. retrieveAccessToken takes the whole callback
 * URI, including its verifier.
 */
package net.talveren.asdk.core.auth;

import android.net.Uri;

/**
 * Finishes a browser sign-in when its callback URI comes back to the app.
 */
public interface OAuthNormalDao {
    /**
     * True: the callback goes to SetupActivity; false: it is exchanged at once.
     */
    boolean getIsDirectingToSetupActivity();

    void retrieveAccessToken(Uri uri);
}
