/*
 * Runs two account requests against the SdkServer and waits on the main looper for their
 * callbacks: a password reminder, and a user-info refresh for a signed-in user.
 */
package net.talveren.asdk.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.SdkTestSupport;
import net.talveren.asdk.core.storage.CookieStorage;

import org.apache.http.HeaderIterator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends SdkTestSupport {

    /** The reminder is sent with the birth date zero-padded, which the server requires. */
    @Test
    public void passwordReminderIsAccepted() throws Exception {
        List<String> results = new ArrayList<>();
        // Failures record their status code, so a rejected reminder shows in the assertion as its
        // code.
        new PasswordReminder().request("ann@example.com", 987, 3, 7, new PasswordReminder.RequestListener() {
            public void onSuccess() {
                results.add("sent");
            }

            public void onFailure(int statusCode, HeaderIterator iter, String response) {
                results.add("failed " + statusCode);
            }
        });
        await(() -> !results.isEmpty());
        assertEquals(List.of("sent"), results);
    }

    /** A lite user's session refresh stores the new session and reports the terms to agree to. */
    @Test
    public void refreshReportsTheAgreementUrl() throws Exception {
        signIn(server.newUser(false));
        List<String> urls = new ArrayList<>();
        UserInfoUpdater updater = new UserInfoUpdater(app).listener(url -> urls.add(url));
        // true means the refresh was sent; the agreement URL arrives later through the listener.
        assertTrue(updater.request());
        await(() -> !urls.isEmpty());

        assertEquals(List.of(server.url() + "/agreement"), urls);
        assertEquals(urls.get(0), updater.getAgreementUrl());
        // The refreshed session is kept as a gssid cookie in CookieStorage.
        assertTrue(CookieStorage.getCookie().startsWith("gssid="));
    }
}
