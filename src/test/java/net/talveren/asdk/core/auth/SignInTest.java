/*
 * Runs both sign-in sequences through to one success against the SdkServer. The lite sequence ends
 * in an agreement dialog, and dismissing it reports success. The normal one hands a token request
 * to an installed SsoApp. That app's callback passes from OAuthResponseRedirectActivity to
 * SetupActivity before the listener hears success.
 */
package net.talveren.asdk.core.auth;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.talveren.asdk.SdkTestSupport;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.stub.SsoApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends SdkTestSupport {

    /** New device: device id, lite user by redirects, token exchange, terms prompt, one success. */
    @Test
    public void liteUserSignsInThroughRedirectsAndAgreement() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiteUserSequence sequence = new LiteUserSequence(activity, settings);
        sequence.mListener = listener;
        sequence.run();

        await(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        // Success is held back while the agreement dialog is open.
        assertTrue(outcomes.isEmpty());
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> !outcomes.isEmpty());
        settle();
        assertEquals(asList("success"), outcomes);
        assertTrue(Injector.getInstance(IAuthorizer.class).hasOAuthAccessToken());
    }

    /** The other SDK app approves the token; its callback goes through the setup screen. */
    @Test
    public void normalUserSignsInThroughTheSsoApp() throws Exception {
        // Installing the package first lets the sequence find an SSO app and aim its request there
        // rather than at the browser.
        SsoApp.install(app);
        // The dao below is the shared one Injector returns, so setting it to redirect applies to
        // the dao the sequence uses.
        SsoApp ssoApp = new SsoApp(server, server.newUser(true));
        ((NormalAuthDao) Injector.getInstance(OAuthNormalDao.class)).setRedirectToSetupActivity(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NormalUserSequence sequence = new NormalUserSequence(activity, settings);
        sequence.mListener = listener;
        sequence.run();

        Intent[] request = new Intent[1];
        await(() -> (request[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SsoApp.PACKAGE, request[0].getPackage());
        // open answers the request for the user given to SsoApp and returns the callback intent.
        Activity redirect = Robolectric.buildActivity(OAuthResponseRedirectActivity.class, ssoApp.open(request[0]))
                .setup().get();
        Intent toSetup = shadowOf(redirect).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), toSetup.getComponent().getClassName());
        // Building SetupActivity from the forwarded intent finishes the exchange and reports to
        // the listener.
        Robolectric.buildActivity(SetupActivity.class, toSetup).setup();

        await(() -> !outcomes.isEmpty());
        assertEquals(asList("success"), outcomes);
        assertTrue(Injector.getInstance(IAuthorizer.class).hasOAuthAccessToken());
    }
}
