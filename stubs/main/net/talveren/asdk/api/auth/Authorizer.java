// Stand-in for the social service's sign-in state (the service is not to be had here). The player
// is signed in once the SDK's sign-in (net.talveren.asdk.core.auth), which the weapon menu starts
// (MainActivity.loginGree), has stored the access token.
package net.talveren.asdk.api.auth;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.auth.IAuthorizer;

public class Authorizer {

	public static boolean isAuthorized() {
		return Core.getInstance() != null && Injector.getInstance(IAuthorizer.class).hasOAuthAccessToken();
	}
}
