/*
 * Persists the access token, its secret and the user id in the private preferences file
 * asdk_oauth. Each getter gives null until its value is set. Each setter applies its own edit, so
 * the token and the secret are written separately.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's OAuth access token, its secret and the user id.
 */
public class OAuthStorage {
    private final SharedPreferences mPrefs;

    public OAuthStorage(Context context) {
        // Every instance opens the same named file, so the fresh instances AuthorizerCore creates
        // share the stored values.
        mPrefs = context.getSharedPreferences("asdk_oauth", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return mPrefs.getString("token", null);
    }

    public String getSecret() {
        return mPrefs.getString("secret", null);
    }

    public String getUserId() {
        return mPrefs.getString("userId", null);
    }

    public void setToken(String token) {
        mPrefs.edit().putString("token", token).apply();
    }

    public void setSecret(String secret) {
        mPrefs.edit().putString("secret", secret).apply();
    }

    public void setUserId(String userId) {
        mPrefs.edit().putString("userId", userId).apply();
    }
}
