/*
 * Sends an unsigned JSON request and hands the body, read as text, to the callback through
 * ResponseHandler.
 */
package net.talveren.asdk.core.request;

import net.talveren.asdk.core.request.helper.MethodHelper;

/**
 * Unsigned JSON requests.
 */
public class JsonClient extends BaseClient {

    /**
     * method is a MethodHelper code, so only 0 to 3 are accepted.
     */
    public void http(String url, int method, String json, boolean sync, OnResponseCallback<String> callback) {
        new GreeRequest(url, MethodHelper.parseInt(method)).body(json).sync(sync)
                .request(new StringConverter(), new ResponseHandler<String>(callback));
    }
}
