/*
 * Asks the server for a device UUID, stores it through AuthorizeContext, and passes the outcome on
 * to the caller's callback.
 */
package net.talveren.asdk.core.util;

import net.talveren.asdk.core.auth.AuthorizeContext;
import net.talveren.asdk.core.request.JsonClient;
import net.talveren.asdk.core.request.OnResponseCallback;

import org.apache.http.HeaderIterator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's id at the server.
 */
public class DeviceInfo {

    /**
     * Gets a new device UUID from the server and keeps it as the user key (AuthorizeContext). A
     * body without entry.uuid is a failure.
     */
    public static void updateUuid(final OnResponseCallback<String> callback) {
        // Method code 0 is GET, with no body and sync set to false.
        new JsonClient().http(Url.getUuid(), 0, null, false, new OnResponseCallback<String>() {
            public void onSuccess(int statusCode, HeaderIterator headers, String response) {
                try {
                    // Expects a body such as {"entry":{"uuid":"..."}}; the key is set only when
                    // both lookups succeed.
                    AuthorizeContext.setUserKey(new JSONObject(response).getJSONObject("entry").getString("uuid"));
                } catch (JSONException e) {
                    // The JSON error message takes the place of the body, and the return keeps
                    // onSuccess from also running.
                    callback.onFailure(statusCode, headers, e.getMessage());
                    return;
                }
                callback.onSuccess(statusCode, headers, response);
            }

            public void onFailure(int statusCode, HeaderIterator headers, String response) {
                // Server and connection failures are passed on unchanged, and no key is stored.
                callback.onFailure(statusCode, headers, response);
            }
        });
    }
}
