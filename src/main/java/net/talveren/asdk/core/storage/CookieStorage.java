/*
 * Keeps cookies as name-value pairs in a private SharedPreferences file. setCookie takes them from
 * response headers, setSessionsWithEncrypt takes one directly, and getCookie joins every stored
 * pair back into one header value. Each cookie name is its own key, so a later cookie with the
 * same name replaces the earlier one.
 */
package net.talveren.asdk.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import net.talveren.asdk.core.Core;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;

/**
 * The cookies the SDK's server has set, sent back with every SDK request.
 */
public class CookieStorage {
    private static final String GSSID_KEY = "gssid";

    /**
     * Needs Core to already hold a context; the preferences file is looked up again on each call.
     */
    private static SharedPreferences prefs() {
        return Core.getInstance().getContext().getSharedPreferences("asdk_cookies", Context.MODE_PRIVATE);
    }

    public static String getGssIdKey() {
        return GSSID_KEY;
    }

    /**
     * Keeps the name=value part of every Set-Cookie header.
     */
    public static void setCookie(HeaderIterator headers) {
        while (headers.hasNext()) {
            Header header = headers.nextHeader();
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                // Attributes after the first semicolon are dropped, so "gssid=abc; Path=/" keeps
                // only gssid=abc.
                store(header.getValue().split(";")[0]);
            }
        }
    }

    /**
     * Keeps the session cookie, given as "name=value". It is stored as given.
     */
    public static void setSessionsWithEncrypt(String cookie) {
        store(cookie);
    }

    private static void store(String cookie) {
        // The first = splits the name from the value, so a=b=c stores name a with value b=c; a
        // cookie with no = or an empty name is skipped.
        int eq = cookie.indexOf('=');
        if (eq > 0) {
            prefs().edit().putString(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim()).apply();
        }
    }

    /**
     * The value of a Cookie header, or null when none is stored.
     */
    public static String getCookie() {
        StringBuilder cookie = new StringBuilder();
        // Pairs come out in whatever order the preferences map gives and are joined by "; ", for
        // example a=1; b=2.
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            cookie.append(cookie.length() > 0 ? "; " : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return cookie.length() > 0 ? cookie.toString() : null;
    }
}
