/*
 * Sends the user back through sign-in when a billing screen needs a new session.
 */
package net.talveren.asdk.billing;

import android.app.Activity;

import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.auth.AuthorizeContext;
import net.talveren.asdk.core.auth.IAuthorizer;
import net.talveren.asdk.core.auth.SetupActivity;
import net.talveren.asdk.core.util.Url;

/**
 * Signing in again from a billing screen.
 */
public class BillingSetupActivity {

    /**
     * Drops the stored access token, opens the sign-in screen and closes the billing screen.
     */
    public static void relogin(Activity activity) {
        // Cleared first, so the sign-in screen cannot reuse the old token.
        Injector.getInstance(IAuthorizer.class).setTokenWithSecret(null, null);
        // The context parameter is joined with "&", so the enter URL must already carry a query.
        SetupActivity.setup(activity, Url.getEnterAsLiteUser() + "&context=" + AuthorizeContext.getUserKey(), null);
        activity.finish();
    }
}
