/*
 * Refreshes the session and the local user together, and reports an agreement URL if the session
 * response carries one. request starts both calls at once. With sync(true) set beforehand, it
 * blocks on a latch that each call's success or failure counts down once, so it returns only after
 * both have answered. listener and sync return this for chaining and take effect only if called
 * before request.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.Session;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.storage.CookieStorage;

import org.apache.http.HeaderIterator;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUpdater {
    private static final String TAG = UserInfoUpdater.class.getSimpleName();

    /**
     * Read from the entry object of the session response.
     */
    public static final String AGREEMENT_URL_KEY = "agreementUrl";
    
    public interface AgreementListener {
        void onNeedAgreement(String url);
    }

    /**
     * Stays null until a session response contains the key; with sync off, reading it right after
     * request may still give null.
     */
    private String mAgreementUrl;
    private AgreementListener mListener;
    private Context mContext;
    private boolean mSync = false;
    
    public UserInfoUpdater(Context context) {
        super();
        mContext = context;
    }
    
    public String getAgreementUrl() {
        return mAgreementUrl;
    }
    
    public UserInfoUpdater listener(final AgreementListener listener) {
        mListener = listener;
        return this;
    }
    
    public boolean request() {
        CountDownLatch signal = null;
        // A count of 2 matches the two calls below, and each callback path, success or failure,
        // counts down exactly once.
        if(mSync) {
            signal = new CountDownLatch(2); 
        }
        // signal is assigned twice, so it is not effectively final; this single-assignment copy is
        // what the anonymous callbacks can capture.
        CountDownLatch temp = signal;
        Session session = new Session();
        session.refreshSessionId(mContext, new OnResponseCallback<String>() {

            @Override
            public void onFailure(int statusCode, HeaderIterator headers,
                    String response) {
                GLog.e(TAG, "refreshSessionId failed in updateSessionAndSelf.");
                GLog.e(TAG, response);
                if(null != temp) {
                    temp.countDown();
                }
            }

            @Override
            public void onSuccess(int statusCode, HeaderIterator headers, String response) {
                // Cookies from the response headers are saved before the body is parsed, so they
                // are kept even if parsing fails.
                CookieStorage.setCookie(headers);
                if(response != null) {
                    try {
                        JSONObject bundle = new JSONObject(response);
                        bundle = bundle.getJSONObject("entry");
                        // getString throws when entry or the key is missing; the listener is then
                        // skipped, the JSONException is only logged, and the latch is still
                        // counted down.
                        mAgreementUrl = bundle.getString(AGREEMENT_URL_KEY);
                        if (mListener != null && mAgreementUrl != null) {
                            mListener.onNeedAgreement(mAgreementUrl);
                        }
                    } catch (JSONException e) {
                        GLog.d(TAG, e.getMessage());
                    }
                }
                if(null != temp) {
                    temp.countDown();
                }
            }
        });
        Core.getInstance().updateLocalUser(
                new GreeUser.GreeUserListener() {
                    @Override
                    public void onSuccess(
                            int statusCode, int totalResults, GreeUser ret[]) {
                        if (temp != null) {
                            temp.countDown();
                        }
                    }

                    @Override
                    public void onFailure(
                            int statusCode, HeaderIterator headers, String response) {
                        if (temp != null) {
                            temp.countDown();
                        }
                    }
                });
        if(mSync) {
            try {
                // There is no timeout, so request returns only after both callbacks have run.
                signal.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt while waiting gives false; the calls already started are not
                // cancelled and may still set mAgreementUrl later.
                return false;
            }
        }
        
        // true means the calls were started and, with sync on, that both answered; it says nothing
        // of whether either succeeded.
        return true;
    }

    public UserInfoUpdater sync(boolean synchronously) {
        mSync = synchronously;
        return this;
    }
}
