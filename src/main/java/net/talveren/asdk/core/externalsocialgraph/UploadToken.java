/*
 * Sends an external service access token to the SNS API as a JSON-RPC 2.0 call and passes the
 * outcome to the caller's listener. upload builds the request as nested sorted maps, serializes
 * them with BaseClient.toEntityJson and hands them to a new SnsApiClient. The client reports back
 * later with success or failure, and the anonymous callback forwards that to the listener. Only
 * the Facebook method is wired up.
 */
package net.talveren.asdk.core.externalsocialgraph;

import java.util.TreeMap;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.request.BaseClient;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.request.SnsApiClient;
import net.talveren.asdk.core.util.Url;

import org.apache.http.HeaderIterator;

public class UploadToken {
    private final static String TAG = UploadToken.class.getSimpleName();

    private final static String endpoint = "";

    /**
     * Token kinds accepted by upload. TWITTER and GMAIL make upload return false without sending
     * anything.
     */
    public static final int FACEBOOK = 0;
    public static final int TWITTER = 1;
    public static final int GMAIL = 2;

    /**
     * Receives the result of upload. onSuccess gets no payload, while onFailure gets the raw
     * response code, headers and body.
     */
    public interface uploadTokenListener {
        public void onSuccess();

        public void onFailure(int responseCode, HeaderIterator headerIterator, String response);
    }

    /** Social friends metadata method. */
    private static final String METHOD_FACEBOOK = "ExternalSocialgraph.updateFacebookFriends";

    /**
     * Returns true once the request is handed to the client, not when it succeeds. false means
     * nothing was sent, either for a null token or for TWITTER or GMAIL. Any other unknown type,
     * such as 5, is logged and sent as a Facebook request.
     */
    public boolean upload(String token, int type, final uploadTokenListener listener) {
        if (token == null) {
            GLog.e(TAG, "invalid argument. token is null");
            return false;
        }
        // request
        TreeMap<String, Object> reqMap = new TreeMap<String, Object>();
        reqMap.put("jsonrpc", "2.0");
        switch (type) {
            case FACEBOOK:
                reqMap.put("method", METHOD_FACEBOOK);
                break;
            case TWITTER:
                GLog.e(TAG, "Type not supported yet. " + type);
                return false;
            case GMAIL:
                GLog.e(TAG, "Type not supported yet. " + type);
                return false;
            default:
                GLog.v(TAG, "Undefined type. -> FACEBOOK " + type);
                reqMap.put("method", METHOD_FACEBOOK);
                break;
        }
        // params
        TreeMap<String, Object> paraMap = new TreeMap<String, Object>();
        paraMap.put("token", token);
        // The type param is always FACEBOOK (0), whatever type was passed in.
        paraMap.put("type", FACEBOOK);
        reqMap.put("params", paraMap);
        reqMap.put("id", 1);
        // client
        SnsApiClient client = new SnsApiClient();
        // A null listener is allowed, because both callback paths check it before forwarding.
        client.oauth(Url.getSnsApiUrl(), 1, null, BaseClient.toEntityJson(reqMap), false,
                new OnResponseCallback<String>() {
                    public void onFailure(int responseCode, HeaderIterator headerIterator,
                            String response) {
                        GLog.v(TAG, "[onFailure] responseCode : " + responseCode + " response : "
                                + response);
                        if (listener != null) {
                            listener.onFailure(responseCode, headerIterator, response);
                        }
                    }

                    public void onSuccess(int responseCode, HeaderIterator headerIterator,
                            String response) {
                        GLog.v(TAG, "[onSuccess] responseCode : " + responseCode + " response : "
                                + response);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
        return true;
    }

}
