/*
 * Callback for paged external friend lists. Success gets the page's offset, its limit, whether
 * more pages remain, and the friends. Failure gets the status, headers and body.
 */
package net.talveren.asdk.core.externalsocialgraph;

import org.apache.http.HeaderIterator;

public class Listeners {

    public interface ExternalFriendsListener {
        void onSuccess(int offset, boolean hasMore, int limit, ExternalFriend[] friends);

        void onFailure(int statusCode, HeaderIterator headers, String response);
    }
}
