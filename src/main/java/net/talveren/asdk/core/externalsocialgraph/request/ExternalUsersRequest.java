/*
 * Fetches one page of a user's external friends of a chosen kind from the SNS API and delivers
 * them as ExternalFriend arrays. getExternalFriends builds a JSON-RPC 2.0 request with offset,
 * count and a service name from typeValueOf, then sends it through SnsApiClient. On success the
 * body is parsed into Response with the Gson instance from Injector. Response.setType then picks
 * the array for the requested kind and stamps that kind onto each entry before the listener
 * receives it.
 */
package net.talveren.asdk.core.externalsocialgraph.request;

import java.util.TreeMap;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.externalsocialgraph.ExternalFriend;
import net.talveren.asdk.core.externalsocialgraph.Listeners;
import net.talveren.asdk.core.request.BaseClient;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.request.SnsApiClient;
import net.talveren.asdk.core.util.Url;
import com.google.gson.Gson;

import org.apache.http.HeaderIterator;

public class ExternalUsersRequest {

    private static final String TAG = "PeopleRequest";
    /**
     * These flags gate logging of the raw response body and of the parsed offset and limit.
     */
    private static boolean isDebug = true;
    private static boolean isVerbose = true;

    private static final int PROCEDURE_ID = 1;
    private static final String METHOD_EXTERNAL_FRIENDS = "ExternalSocialgraph.getExternalFriendsInGree";

    /**
     * Mirrors the result object, with one array per kind. Only the array matching the request is
     * read.
     */
    private static class FriendsArrays {
        public ExternalFriend[] gree_friends;
        public ExternalFriend[] facebook_friends;
        public ExternalFriend[] addressbook_friends;
    }

    /**
     * Gson target for the whole reply. has_more, offset and limit are passed to the listener
     * unchanged.
     */
    private static class Response {
        public String jsonrpc;
        public boolean has_more;
        public int offset;
        public int limit;
        public FriendsArrays result;

        /**
         * Any kind other than FACEBOOK_USER or ADDRESS_BOOK falls through to gree_friends. If
         * result or the chosen array is missing, the resulting NullPointerException is caught in
         * onSuccess and reported as a failure.
         */
        public ExternalFriend[] setType(int type) {
            ExternalFriend[] array = null;
            if (type == ExternalFriend.FACEBOOK_USER)
                array = result.facebook_friends;
            else if (type == ExternalFriend.ADDRESS_BOOK) {
                array = result.addressbook_friends;
            } else {
                array = result.gree_friends;
            }
            // Changes the parsed entries in place, so each one carries the kind it was listed
            // under.
            for (int i = 0; i < array.length; i++) {
                array[i].setType(type);
            }
            return array;
        }
    }

    public ExternalUsersRequest() {
    }

    /**
     * Maps a kind code to the service_type string sent to the server. For example, 1 gives
     * addressbook, and any value other than 2 or 1 gives greefriends.
     */
    private String typeValueOf(int t) {
        if (t == ExternalFriend.FACEBOOK_USER) {
            return "facebook";
        } else if (t == ExternalFriend.ADDRESS_BOOK) {
            return "addressbook";
        } else
            return "greefriends";
    }

    /**
     * Requests the external friends of the given type.
     */
    public boolean getExternalFriends(final int externalUserType, int offset, int limit,
            final Listeners.ExternalFriendsListener listener) {

        // An invalid kind returns false and sends nothing, so the listener is never called.
        if (!ExternalFriend.isValidType(externalUserType)) {
            return false;
        }

        TreeMap<String, Object> reqMap = new TreeMap<String, Object>();
        reqMap.put("jsonrpc", "2.0");
        reqMap.put("method", METHOD_EXTERNAL_FRIENDS);

        TreeMap<String, Object> paramMap = new TreeMap<String, Object>();

        paramMap.put("offset", offset);
        // The caller's limit is sent under the key count.
        paramMap.put("count", limit);
        paramMap.put("service_type", typeValueOf(externalUserType));

        reqMap.put("params", paramMap);
        reqMap.put("id", PROCEDURE_ID);

        SnsApiClient client = new SnsApiClient();
        client.oauth(Url.getSnsApiUrl(), 1, null, BaseClient.toEntityJson(reqMap), false,
                new OnResponseCallback<String>() {

                    public void onFailure(int responseCode, HeaderIterator headerIterator,
                            String response) {

                        if (null != listener) {
                            listener.onFailure(responseCode, headerIterator, response);
                        }

                    }

                    // Parse errors and unexpected shapes become onFailure calls whose text is the
                    // exception followed by ":" and the raw body.
                    public void onSuccess(int responseCode, HeaderIterator headerIterator,
                            String response) {

                        if (isDebug) {
                            GLog.d(TAG, "Http response:" + response);
                        }
                        try {
                            Gson g = Injector.getInstance(Gson.class);
                            Response res = g.fromJson(response, Response.class);

                            if (isVerbose) {
                                GLog.d(TAG, "result:" + res.offset + " " + res.limit);
                            }
                            // Without a listener the response is still parsed, but setType is
                            // skipped.
                            if (listener != null) {
                                ExternalFriend[] array = res.setType(externalUserType);
                                listener.onSuccess(res.offset, res.has_more, res.limit, array);
                            }
                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onFailure(responseCode, headerIterator, e.toString() + ":"
                                        + response);
                            }
                        }
                    }
                });

        // True only means the request was started; the result arrives later through the listener.
        return true;
    }
}
