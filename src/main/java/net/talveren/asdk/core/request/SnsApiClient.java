/*
 * Sends a JSON request the way JsonClient does, but sets three-legged OAuth and extra headers on
 * the GreeRequest before it is sent.
 */
package net.talveren.asdk.core.request;

import java.util.Map;

import net.talveren.asdk.core.request.helper.MethodHelper;

/**
 * JSON requests signed with the user's access token.
 */
public class SnsApiClient extends BaseClient {

    public void oauth(String url, int method, Map<String, String> headers, String json, boolean sync,
            OnResponseCallback<String> callback) {
        // The response then takes the same path as in JsonClient: the text body goes through
        // ResponseHandler to the callback.
        new GreeRequest(url, MethodHelper.parseInt(method)).oauth(Constants.OAUTH_TYPE._3_LEGGED)
                .headers(headers).body(json).sync(sync)
                .request(new StringConverter(), new ResponseHandler<String>(callback));
    }
}
