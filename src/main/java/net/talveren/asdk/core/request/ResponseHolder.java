/*
 * Carries one response from the request to ResponseHandler, which reads these protected fields
 * directly from the same package.
 */
package net.talveren.asdk.core.request;

import org.apache.http.HeaderIterator;

/**
 * Status, headers and body of one response.
 */
public class ResponseHolder<T> {
    protected int mStatusCode;
    protected HeaderIterator mHeaderItor;
    protected T mBody;

    public ResponseHolder(int statusCode, HeaderIterator headerItor, T body) {
        mStatusCode = statusCode;
        mHeaderItor = headerItor;
        mBody = body;
    }

    /**
     * The copy shares the other holder's header iterator.
     */
    public ResponseHolder(ResponseHolder<T> other) {
        // A HeaderIterator is read only once, so headers consumed through one holder are also gone
        // from the other.
        this(other.mStatusCode, other.mHeaderItor, other.mBody);
    }
}
