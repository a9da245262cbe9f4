/*
 * Runs the three OAuth 1.0a steps with signpost. retrieveRequestToken creates a consumer and
 * provider and gets the authorize URL. retrieveAccessToken reuses that same pair with the verifier
 * from the callback, then stores the token, secret and user id in OAuthStorage. The pair stays in
 * fields between the two calls, so the access step must follow a successful request step on the
 * same instance. Extra parameters for either step stay in fields until cleared. sign builds a
 * fresh consumer from the stored token for each request.
 */
package net.talveren.asdk.core.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.util.CoreData;
import net.talveren.asdk.core.util.Scheme;
import net.talveren.asdk.core.util.Url;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.exception.OAuthExpectationFailedException;

/**
 * OAuth 1.0a against the SDK's server, with the app's consumer key and secret from the settings.
 * Token calls run on their own thread; the access token is kept in OAuthStorage.
 */
public class AuthorizerCore implements IAuthorizer {

    /**
     * The result callback of a token step. runAsync always calls it on the main thread.
     */
    public interface OnOAuthResponseListener<T> {
        void onSuccess(T result);

        void onFailure(OAuthException e);
    }

    /**
     * These fields are set only after a request token succeeds. retrieveAccessToken reads them on
     * its worker thread.
     */
    private OAuthConsumer mConsumer;
    private OAuthProvider mProvider;
    /**
     * Extra OAuth parameters as name, value pairs. The empty defaults mean signpost sends no
     * extras, and a null argument keeps the last ones.
     */
    private String[] mRequestTokenParams = new String[0];
    private String[] mAccessTokenParams = new String[0];

    /**
     * Returns a new OAuthStorage on each call. Every instance reads the same preference file
     * through Core's context.
     */
    private static OAuthStorage storage() {
        return new OAuthStorage(Core.getInstance().getContext());
    }

    /**
     * The consumer key and secret come from the app's settings that CoreData loaded.
     */
    private static OAuthConsumer newConsumer() {
        return new DefaultOAuthConsumer(CoreData.get("consumerKey"), CoreData.get("consumerSecret"));
    }

    private interface TokenCall<T> {
        T call() throws OAuthException;
    }

    /**
     * The token calls do network I/O, so each one runs on a new thread. Either the result or the
     * OAuthException is then posted to the main looper.
     */
    private static <T> void runAsync(final TokenCall<T> call, final OnOAuthResponseListener<T> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    final T result = call.call();
                    main.post(new Runnable() {
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final OAuthException e) {
                    main.post(new Runnable() {
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    public boolean hasOAuthAccessToken() {
        return storage().getToken() != null;
    }

    public void retrieveRequestToken(String[] params, OnOAuthResponseListener<String> listener) {
        if (params != null) {
            mRequestTokenParams = params;
        }
        // Each attempt gets a new consumer and provider, and they replace the fields only when the
        // attempt succeeds.
        final OAuthConsumer consumer = newConsumer();
        final OAuthProvider provider = new DefaultOAuthProvider(Url.getRequestToken(), Url.getAccessToken(),
                Url.getAuthorize());
        runAsync(new TokenCall<String>() {
            public String call() throws OAuthException {
                // The callback URL is the access-token scheme followed by callback. SetupActivity
                // recognizes this prefix to end the sign-in. signpost returns the authorize URL
                // that carries the new request token.
                String url = provider.retrieveRequestToken(consumer, Scheme.getAccessTokenScheme() + "callback",
                        mRequestTokenParams);
                // The pair is saved only after success, so a failed attempt leaves the previous
                // pair in place.
                mConsumer = consumer;
                mProvider = provider;
                return url;
            }
        }, listener);
    }

    public void retrieveAccessToken(String[] params, final String callbackUrl, OnOAuthResponseListener<Void> listener) {
        if (params != null) {
            mAccessTokenParams = params;
        }
        runAsync(new TokenCall<Void>() {
            public Void call() throws OAuthException {
                // Without a request token, the failure reaches the listener as an OAuthException
                // rather than as a NullPointerException.
                if (mProvider == null) {
                    throw new OAuthExpectationFailedException("No request token");
                }
                // The verifier is read from the callback's query. For example,
                // ...callback?oauth_token=t&oauth_verifier=v gives v.
                mProvider.retrieveAccessToken(mConsumer, Uri.parse(callbackUrl).getQueryParameter("oauth_verifier"),
                        mAccessTokenParams);
                OAuthStorage store = storage();
                store.setToken(mConsumer.getToken());
                store.setSecret(mConsumer.getTokenSecret());
                // The user id is taken from the user_id parameter of the access-token response.
                store.setUserId(mProvider.getResponseParameters().getFirst("user_id"));
                return null;
            }
        }, listener);
    }

    public void clearRequestTokenParams() {
        mRequestTokenParams = new String[0];
    }

    public void clearAccessTokenParams() {
        mAccessTokenParams = new String[0];
    }

    /**
     * Stores a token obtained elsewhere and leaves the stored user id as it was.
     */
    public void setTokenWithSecret(String token, String secret) {
        OAuthStorage store = storage();
        store.setToken(token);
        store.setSecret(secret);
    }

    /**
     * Every signed request uses the token and secret stored last, whether they came from
     * retrieveAccessToken or from setTokenWithSecret.
     */
    public void sign(HttpURLConnection connection) throws OAuthException {
        OAuthStorage store = storage();
        OAuthConsumer consumer = newConsumer();
        consumer.setTokenWithSecret(store.getToken(), store.getSecret());
        consumer.sign(connection);
    }
}
