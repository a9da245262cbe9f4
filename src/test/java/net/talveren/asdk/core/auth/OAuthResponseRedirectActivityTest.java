/*
 * Drives a browser sign-in by hand. The shared NormalAuthDao gets the listener, and a request
 * token's authorize URL is fetched. SsoApp plays the browser and returns the callback intent, and
 * OAuthResponseRedirectActivity built from that intent completes the exchange.
 */
package net.talveren.asdk.core.auth;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.talveren.asdk.SdkTestSupport;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.stub.SsoApp;
import oauth.signpost.exception.OAuthException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OAuthResponseRedirectActivityTest extends SdkTestSupport {

    /** The browser's callback is exchanged at once; a lite user is asked to agree, then success. */
    @Test
    public void browserCallbackIsExchangedForTheAccessToken() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IAuthorizer authorizer = Injector.getInstance(IAuthorizer.class);
        NormalAuthDao dao = (NormalAuthDao) Injector.getInstance(OAuthNormalDao.class);
        dao.initialize(authorizer, activity, listener);
        // false keeps the callback in the redirect activity instead of passing it on to
        // SetupActivity, as SignInTest does with true.
        dao.setRedirectToSetupActivity(false);
        String[] authorizeUrl = new String[1];
        authorizer.retrieveRequestToken(null, new AuthorizerCore.OnOAuthResponseListener<String>() {
            public void onSuccess(String url) {
                authorizeUrl[0] = url;
            }

            // A failure leaves authorizeUrl unset, so the test stops at await's timeout.
            public void onFailure(OAuthException e) {
            }
        });
        await(() -> authorizeUrl[0] != null);
        String user = server.newUser(false);
        SsoApp browser = new SsoApp(server, user);
        Intent callback = browser.open(new Intent(Intent.ACTION_VIEW, Uri.parse(authorizeUrl[0])));

        Robolectric.buildActivity(OAuthResponseRedirectActivity.class, callback).setup();
        await(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> !outcomes.isEmpty());
        // Lets a late second callback arrive, so that only a single success passes.
        settle();
        assertEquals(asList("success"), outcomes);
        // The stored user id is the one SsoApp approved the token for.
        assertEquals(user, new OAuthStorage(app).getUserId());
    }
}
