/*
 * Drives phone-number verification by pin code: requestIVR and requestSMS ask the server to send a
 * pin for a country and phone number, and commit sends the pin back. Each call builds its
 * parameters in a TreeMap, serialises them through BaseClient.toEntityJson and posts them with a
 * new JsonClient, relaying the result to an optional listener. The isUpgrade flag picks between
 * the upgrade and register endpoints. On a register commit, the returned OAuth credentials and the
 * session cookie from the response headers are stored before success is reported.
 */
package net.talveren.asdk.core.auth;

import java.util.TreeMap;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.request.BaseClient;
import net.talveren.asdk.core.request.JsonClient;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.storage.CookieStorage;
import net.talveren.asdk.core.util.CoreData;
import net.talveren.asdk.core.util.Url;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.json.JSONException;
import org.json.JSONObject;

public class Pincode implements IPinCode {

    private static final String TAG = Pincode.class.getSimpleName();
    
    /**
     * Reports the outcome of a pin request; failure carries the server's status code, headers and
     * body unchanged.
     */
    public interface RequestListener {
        void onSuccess();
        void onFailure(int statusCode, HeaderIterator iter, String response);
    }

    /**
     * Same shape as RequestListener but used by commit; on a register commit, onSuccess comes only
     * after the credentials and cookie have been stored.
     */
    public interface CommitListener {
        void onSuccess();
        void onFailure(int statusCode, HeaderIterator iter, String response);
    }
    
    /**
     * Same as requestSMS except that is_ivr is added with value 1; the endpoint is chosen by
     * isUpgrade alone.
     */
    @Override
    public void requestIVR(String country, String telno , boolean isUpgrade, RequestListener listener) {
        String url;
        if (isUpgrade) {
            url = Url.getUpgradeBySmsPincode();
        }
        else {
            url = Url.getRegisterBySmsPincode();
        }
        
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("country", country);
        params.put("telno", telno);
        // The application id is read from CoreData under the key applicationId at call time.
        params.put("app_id", CoreData.get("applicationId"));
        params.put("is_ivr", 1);
        
        JsonClient client = new JsonClient();
        client.http(
                url,
                0x01,
                BaseClient.toEntityJson(params),
                false,
                new OnResponseCallback<String>() {
                    @Override
                    public void onSuccess(
                            int code, HeaderIterator iter, String response) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int code, HeaderIterator iter, String response) {
                        if (listener != null) {
                            listener.onFailure(code, iter, response);
                        }
                    }
                });
    }

    /**
     * Posts country, telno and app_id; a successful response body is not read, and only the
     * listener's onSuccess is called.
     */
    @Override
    public void requestSMS(String country, String telno , boolean isUpgrade, RequestListener listener) {
        String url;
        if (isUpgrade) {
            url = Url.getUpgradeBySmsPincode();
        }
        else {
            url = Url.getRegisterBySmsPincode();
        }
        
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("country", country);
        params.put("telno", telno);
        params.put("app_id", CoreData.get("applicationId"));
        
        JsonClient client = new JsonClient();
        client.http(
                url,
                0x01,
                BaseClient.toEntityJson(params),
                false,
                new OnResponseCallback<String>() {
                    @Override
                    public void onSuccess(int code, HeaderIterator iter, String response) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int code, HeaderIterator iter, String response) {
                        if (listener != null) {
                            listener.onFailure(code, iter, response);
                        }
                    }
                });
    }
    
    /**
     * Unlike the two request calls, commit sends no app_id, and the pin is sent as given with no
     * format check here.
     */
    @Override
    public void commit(String country, String telno, String pincode,
            boolean isUpgrade, CommitListener listener) {
        String url = null;
        if (isUpgrade) {
            url = Url.getUpgradeBySmsCommit();
        }
        else {
            url = Url.getRegisterBySmsCommit();
        }
        
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("country", country);
        params.put("telno", telno);
        params.put("pincode", pincode);
        
        JsonClient client = new JsonClient();
        client.http(
                url, 0x01, BaseClient.toEntityJson(params), false,
                new OnResponseCallback<String>() {
                    @Override
                    public void onSuccess(int code, HeaderIterator iter, String response) {
                        
                        GLog.d(TAG, "commit result : " + response);
                        
                        // For an upgrade the body is only logged, and success is reported at once
                        // with nothing stored.
                        if (isUpgrade) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else {
                            try {
                                JSONObject params = new JSONObject(response);
                                
                                // getString throws if any of the three keys is missing; that sends
                                // control to the catch below, which reports failure with the
                                // original code, headers and body even though the HTTP call
                                // succeeded.
                                String stToken = params.getString("oauth_token");
                                String stSecret = params.getString("oauth_token_secret");
                                String stUserId = params.getString("user_id");
                                
                                // The token, secret and user id are written to OAuthStorage, and
                                // the token pair is also handed to the IAuthorizer instance, so
                                // both the stored copy and the authorizer hold the new pair.
                                OAuthStorage store = new OAuthStorage(Core.getInstance().getContext());
                                store.setToken(stToken);
                                store.setSecret(stSecret);
                                store.setUserId(stUserId);
                                Injector.getInstance(IAuthorizer.class).setTokenWithSecret(stToken, stSecret);
                                
                                // ヘッダからgssidを取り出す
                                saveGssIdFromHeader(iter);
                                
                                // Success is reported only after the credentials and the cookie
                                // have been saved, so the listener can rely on both.
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } catch (JSONException e) {
                                GLog.printStackTrace(TAG, e);
                                if (listener != null) {
                                    listener.onFailure(code, iter, response);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, HeaderIterator iter, String response) {
                        if (listener != null) {
                            listener.onFailure(code, iter, response);
                        }
                    }
                });
    }

    /**
     * Scans every header, and for each Set-Cookie splits its value on semicolons. For each part
     * containing the gssid key followed by "=", it keeps tmp[1], the text after the first "=" up
     * to any next "=". With key K and header "K=abc; Path=/", part "K=abc" gives "abc", and
     * "K=abc" is stored encrypted through CookieStorage. A part " K=abc" with a leading space also
     * matches, since contains is used. A part "K=" has nothing after "=" and is skipped. The
     * iterator is consumed here.
     */
    private void saveGssIdFromHeader(HeaderIterator iter) {
        while (iter.hasNext()) {
            Header h = iter.nextHeader();
            if (h.getName().equals("Set-Cookie")) {
                String[] values = h.getValue().split(";");
                for (String v : values) {
                    if (v.contains(CookieStorage.getGssIdKey() + "=")) {
                        String[] tmp = v.split("=");
                        if (tmp.length > 1) {
                            String gssid = tmp[1];
                            GLog.d(TAG, "gssid=" + gssid);
                            CookieStorage.setSessionsWithEncrypt(CookieStorage.getGssIdKey() + "=" + gssid);
                        }
                    }
                }
            }
        }
    }
}
