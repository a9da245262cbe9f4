/*
 * The constructor signs in once, so each instance sends one session cookie; open makes a single
 * request, follows no redirect and reads only its Location header.
 */
package net.talveren.asdk.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the other app of the SDK on the device, through which the user signs in once for
 * every game (single sign-on). It is signed in at the stand-in server as its own user; given the
 * SDK's authorization request (a VIEW intent for the request token's authorize URL), it approves
 * the token there and hands back the app-scheme callback that the server redirects to. Tests also
 * use it as the browser of a user who is signed in on the web.
 */
public class SsoApp {
    public static final String PACKAGE = "jp.gree.android.app";

    private final String mCookie;

    public SsoApp(SdkServer server, String userId) {
        mCookie = "gssid=" + server.signIn(userId);
    }

    /** Makes the app show as installed. */
    public static void install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Opens the request's URL as this user; the VIEW intent of the app-scheme URL it ends at. */
    public Intent open(Intent request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getDataString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Cookie", mCookie);
        String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
        connection.disconnect();
        return new Intent(Intent.ACTION_VIEW, Uri.parse(location));
    }
}
