/*
 * Finds an installed SDK app that can authorize the request token. isAvailableSsoRequest tests
 * whether a package is installed by asking PackageManager for its info.
 * searchAndRequestAuthorization walks the server's list in order and hands the first installed
 * package to SetupActivity.requestAuthorization.
 */
package net.talveren.asdk.core.auth.sso;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.external.shaded.bundle.BundleArray;
import com.game.engine.errors.WrapException;

import net.talveren.asdk.core.auth.SetupActivity;

/**
 * Sign-in through another app of the SDK that the user is already signed in to.
 */
public class SingleSignOn {

    public static boolean isAvailableSsoRequest(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the first installed app of the server's list (entries with "package") to authorize the
     * request token at url. With none installed, the handler gets message 1.
     */
    public static void searchAndRequestAuthorization(Context context, String url, BundleArray apps,
            SetupActivity.SetupListener listener, String userKey, Handler handler) throws WrapException {
        for (int i = 0; i < apps.length(); i++) {
            // The default is null, so entries without a package are skipped.
            String pkg = apps.getBundle(i).optString("package", null);
            if (pkg != null && isAvailableSsoRequest(context, pkg)) {
                // The user key is appended as context. For example, ...authorize?oauth_token=t
                // with key k gives ...authorize?oauth_token=t&context=k, so url must already have
                // a query.
                SetupActivity.requestAuthorization(context, url + "&context=" + userKey, pkg, listener, handler);
                return;
            }
        }
        // Reached only when no listed app is installed. Message 1 is the same cue that
        // requestAuthorization sends when it cannot start the app.
        handler.sendEmptyMessage(1);
    }
}
