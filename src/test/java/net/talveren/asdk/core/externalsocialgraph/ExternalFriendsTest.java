/*
 * Signs in a user, gives them three Facebook friends on the server and reads one page of them with
 * ExternalUsersRequest. It then uploads a Facebook token with UploadToken and checks that the
 * server stored it. Each listener flattens its callback into strings, so one list comparison
 * checks both the values and their order.
 */
package net.talveren.asdk.core.externalsocialgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.SdkTestSupport;
import net.talveren.asdk.core.externalsocialgraph.request.ExternalUsersRequest;

import org.apache.http.HeaderIterator;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalFriendsTest extends SdkTestSupport {

    /** A page of Facebook friends comes back typed; a Facebook token is uploaded for the user. */
    @Test
    public void friendsAreListedAndTokenUploaded() throws Exception {
        String user = server.newUser(true);
        signIn(user);
        for (String name : new String[] {"Ann", "Bob", "Cid"}) {
            server.addFriend(user, "facebook", new JSONObject().put("displayName", name).put("facebook_id", "fb-" + name));
        }
        List<Object> got = new ArrayList<>();
        // Offset 1 and limit 2 over Ann, Bob and Cid skip Ann and return Bob and Cid; nothing
        // follows Cid, so hasMore is false. A true return means the request was sent.
        assertTrue(new ExternalUsersRequest().getExternalFriends(ExternalFriend.FACEBOOK_USER, 1, 2,
                new Listeners.ExternalFriendsListener() {
                    public void onSuccess(int offset, boolean hasMore, int limit, ExternalFriend[] friends) {
                        // The page header goes in first, so the expected list also checks that it
                        // comes before the friends.
                        got.add(offset + " " + hasMore + " " + limit);
                        for (ExternalFriend friend : friends) {
                            got.add(friend.getDisplayName() + " " + friend.getFacebook_id() + " " + friend.getType());
                        }
                    }

                    public void onFailure(int statusCode, HeaderIterator headers, String response) {
                        got.add("failed " + statusCode);
                    }
                }));
        await(() -> !got.isEmpty());
        assertEquals(List.of("1 false 2", "Bob fb-Bob 2", "Cid fb-Cid 2"), got);

        List<String> uploaded = new ArrayList<>();
        assertTrue(new UploadToken().upload("fb-token", UploadToken.FACEBOOK, new UploadToken.uploadTokenListener() {
            public void onSuccess() {
                uploaded.add("ok");
            }

            public void onFailure(int responseCode, HeaderIterator headerIterator, String response) {
                uploaded.add("failed " + responseCode);
            }
        }));
        await(() -> !uploaded.isEmpty());
        assertEquals(List.of("ok"), uploaded);
        // Read back from the server under the signed-in user's id.
        assertEquals("fb-token", server.facebookToken(user));
    }
}
