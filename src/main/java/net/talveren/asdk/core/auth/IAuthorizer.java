/*
 * The SDK's OAuth client. It has two ordered token steps, request token and then access token,
 * plus direct token storage and the signing of outgoing connections.
 */
package net.talveren.asdk.core.auth;

import java.net.HttpURLConnection;

import oauth.signpost.exception.OAuthException;

/**
 * The OAuth client of the SDK. Listeners are called on the main thread.
 */
public interface IAuthorizer {
    /**
     * In AuthorizerCore this is true once a token is stored, either from the exchange or from
     * setTokenWithSecret.
     */
    boolean hasOAuthAccessToken();

    /**
     * Gets a request token; the listener gets the URL where the user authorizes it. params are
     * extra OAuth parameters as name, value pairs (null: those given last), kept until
     * clearRequestTokenParams.
     */
    void retrieveRequestToken(String[] params, AuthorizerCore.OnOAuthResponseListener<String> listener);

    /**
     * Exchanges the authorized request token, with the verifier in callbackUrl, for the access
     * token, which is stored.
     */
    void retrieveAccessToken(String[] params, String callbackUrl, AuthorizerCore.OnOAuthResponseListener<Void> listener);

    /**
     * Resets the extras to none, so later calls with null params send no extras.
     */
    void clearRequestTokenParams();

    void clearAccessTokenParams();

    void setTokenWithSecret(String token, String secret);

    /**
     * Signs a request that is not yet sent with the consumer and the access token.
     */
    void sign(HttpURLConnection connection) throws OAuthException;
}
