/*
 * Refreshes the signed-in user's web session with a GET to the session URL, run by GreeRequest on
 * its own thread.
 */
package net.talveren.asdk.core;

import android.content.Context;

import net.talveren.asdk.core.request.Constants;
import net.talveren.asdk.core.request.GreeRequest;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.request.ResponseHandler;
import net.talveren.asdk.core.request.StringConverter;
import net.talveren.asdk.core.util.Url;

/**
 * The signed-in user's web session.
 */
public class Session {

    /**
     * Asks the server for a new session id. The answer, with its Set-Cookie headers, reaches the
     * callback on the main thread.
     */
    public void refreshSessionId(Context context, OnResponseCallback<String> callback) {
        // The request is signed 3-legged, so it carries the access token kept in OAuthStorage by
        // an earlier sign-in.
        new GreeRequest(Url.getSession(), "GET").oauth(Constants.OAUTH_TYPE._3_LEGGED)
                .request(new StringConverter(), new ResponseHandler<String>(callback));
    }
}
