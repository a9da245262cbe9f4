/*
 * A user's id and nickname, and the callback a people query reports to: the users and total count
 * on success, or the status, headers and raw body on failure.
 */
package net.talveren.asdk.api;

import org.apache.http.HeaderIterator;

/**
 * A user as the people API gives it.
 */
public class GreeUser {
    public String id;
    public String nickname;

    public interface GreeUserListener {
        void onSuccess(int statusCode, int totalResults, GreeUser[] users);

        void onFailure(int statusCode, HeaderIterator headers, String response);
    }
}
