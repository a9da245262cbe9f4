/*
 * Receives the outcome of one request; ResponseHandler decides which of the two methods runs.
 */
package net.talveren.asdk.core.request;

import org.apache.http.HeaderIterator;

/**
 * The answer to a request: a 2xx status goes to onSuccess, any other status or a failed
 * connection (status 0) to onFailure.
 */
public interface OnResponseCallback<T> {
    /**
     * T is the converted body type; both clients shown here use String.
     */
    void onSuccess(int statusCode, HeaderIterator headers, T response);

    void onFailure(int statusCode, HeaderIterator headers, String response);
}
