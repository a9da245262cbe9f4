/*
 * Builds and sends a request to the platform API through GreeRequest. The method decides between a
 * query and a JSON body, and a flag decides whether the request is OAuth-signed.
 */
package net.talveren.asdk.api;

import android.net.Uri;

import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.core.request.BaseClient;
import net.talveren.asdk.core.request.Constants;
import net.talveren.asdk.core.request.GreeRequest;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.request.ResponseHandler;
import net.talveren.asdk.core.request.StringConverter;
import net.talveren.asdk.core.util.Url;

/**
 * Calls of the platform API.
 */
public class Request {

    /**
     * Calls path under the API URL. A GET sends params as the query, other methods as a JSON body.
     * signed sends it OAuth-signed with the user's access token.
     */
    public void oauthGree(String path, String method, TreeMap<String, Object> params, Map<String, String> headers,
            boolean sync, boolean signed, OnResponseCallback<String> callback) {
        String url = Url.getApi() + path;
        String body = null;
        if ("GET".equalsIgnoreCase(method)) {
            Uri.Builder query = Uri.parse(url).buildUpon();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Values go through String.valueOf, so a null value is sent as "null"; TreeMap
                // keeps the keys sorted, e.g. b=2 and a=1 give "?a=1&b=2".
                query.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
            url = query.build().toString();
        } else {
            // Every method other than GET, DELETE included, carries the params as a JSON body.
            body = BaseClient.toEntityJson(params);
        }
        // method is compared above without regard to case and sent in upper case; the response is
        // converted to a String and handed to callback.
        new GreeRequest(url, method.toUpperCase()).oauth(signed ? Constants.OAUTH_TYPE._3_LEGGED : Constants.OAUTH_TYPE._NONE)
                .headers(headers).body(body).sync(sync)
                .request(new StringConverter(), new ResponseHandler<String>(callback));
    }
}
