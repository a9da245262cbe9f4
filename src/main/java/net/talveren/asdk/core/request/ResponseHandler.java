/*
 * Routes a finished response to its callback by status code. Failures carry the body as text, and
 * when no answer came, the exception that stopped the request is logged first.
 */
package net.talveren.asdk.core.request;

import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

/**
 * Hands a response to its callback: a 2xx status to onSuccess, any other to onFailure.
 */
public class ResponseHandler<T> {
    private static final String TAG = "ResponseHandler";

    private final OnResponseCallback<T> mCallback;

    public ResponseHandler(OnResponseCallback<T> callback) {
        mCallback = callback;
    }

    public void onResponse(ResponseHolder<T> holder) {
        // Only 200 to 299 count as success: 204 goes to onSuccess, while 304 and 0 go to
        // onFailure.
        if (holder.mStatusCode >= 200 && holder.mStatusCode < 300) {
            mCallback.onSuccess(holder.mStatusCode, holder.mHeaderItor, holder.mBody);
        } else {
            // The exception is null because a reply did arrive; a null body stays null instead of
            // becoming the text null.
            onFailure(holder.mStatusCode, holder.mHeaderItor, null,
                    holder.mBody == null ? null : holder.mBody.toString());
        }
    }

    /**
     * A request that got no answer passes the exception that stopped it.
     */
    public void onFailure(int statusCode, HeaderIterator headers, Exception e, String message) {
        if (e != null) {
            GLog.printStackTrace(TAG, e);
        }
        mCallback.onFailure(statusCode, headers, message);
    }
}
