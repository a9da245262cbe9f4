/*
 * Covers two ways a normal sign-in can go wrong on the server side, using NormalUserSequence with
 * the shared listener: a listed SSO app that is not installed, and an app list the server no
 * longer serves.
 */
package net.talveren.asdk.core.auth;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.talveren.asdk.SdkTestSupport;
import net.talveren.asdk.core.util.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInFaultsTest extends SdkTestSupport {

    /** No listed SSO app is installed: the retry goes on in the browser instead of stopping. */
    @Test
    public void normalSignInFallsBackToTheBrowser() throws Exception {
        server.addSsoApp("com.example.othergame");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NormalUserSequence sequence = new NormalUserSequence(activity, settings);
        // Set before run, so that outcomes records what the sequence reports.
        sequence.mListener = listener;
        sequence.run();

        Intent[] browser = new Intent[1];
        await(() -> (browser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        // No package means the intent is not aimed at an SSO app, so a browser takes it; only the
        // URL before its query is compared.
        assertNull(browser[0].getPackage());
        assertEquals(Url.getAuthorize(), browser[0].getDataString().split("\\?")[0]);
        // No outcome yet: the sign-in is still open, waiting for the browser's callback.
        assertEquals(0, outcomes.size());
    }

    /** An app list that cannot be read ends the sign-in with an error instead of leaving it waiting. */
    @Test
    public void normalSignInReportsAnUnreadableAppList() throws Exception {
        server.takeAppListDown();
        NormalUserSequence sequence = new NormalUserSequence(Robolectric.buildActivity(Activity.class).setup().get(),
                settings);
        sequence.mListener = listener;
        sequence.run();

        await(() -> !outcomes.isEmpty());
        settle();
        assertEquals(asList("error"), outcomes);
    }
}
