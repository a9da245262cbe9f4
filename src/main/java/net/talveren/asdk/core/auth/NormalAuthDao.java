/*
 * Completes browser OAuth once an access-token scheme URI comes back. retrieveAccessToken(Uri)
 * stops quietly on null, on other schemes and on a non-empty denied parameter; otherwise it
 * exchanges the URL for an access token. It then refreshes user info on a background thread and
 * reports success on the main looper, either directly or after an agreement dialog is dismissed.
 * Access-token params are cleared after both outcomes; on failure this happens only when the error
 * alert is closed.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.inject.Inject;
import net.talveren.asdk.core.util.Scheme;
import oauth.signpost.exception.OAuthException;

/**
 * Completes browser-based OAuth when the access-token scheme URI comes back. initialize must be
 * called first, because all three fields are used without checks.
 */
public class NormalAuthDao implements OAuthNormalDao {

    private static final String TAG = "NormalAuthDao";
    IAuthorizer mAuthorizer;
    Context mContext;
    SetupActivity.SetupListener mListener;
    /**
     * Defaults to true. This class only stores and returns it; NormalUserSequence sets it to false
     * before starting its flow.
     */
    boolean mRedirect = true;

    @Inject
    public NormalAuthDao() {

    }

    public boolean getIsDirectingToSetupActivity() {
        return mRedirect;
    }

    public void setRedirectToSetupActivity(boolean isDirect) {
        mRedirect = isDirect;
    }

    public void initialize(IAuthorizer authorizer, Context context, SetupActivity.SetupListener listener) {
        mAuthorizer = authorizer;
        mContext = context;
        mListener = listener;

    }

    private void retrieveAccessToken(String url) {

        mAuthorizer.retrieveAccessToken(null, url,
                new AuthorizerCore.OnOAuthResponseListener<Void>() {
                    public void onFailure(OAuthException e) {
                        OAuthUtil.handleException(e, mContext, null, null,
                                new OAuthUtil.OnCloseOAuthAlertListener() {

                                    public void onClose() {
                                        mAuthorizer.clearAccessTokenParams();
                                    }
                                });
                    }

                    public void onSuccess(Void result) {
                        updateInBackground();
                        // Cleared right after the background update is started, not when it
                        // finishes.
                        mAuthorizer.clearAccessTokenParams();
                        GLog.d(TAG, "OAuth Authorize is done.");
                    }
                });
    }

    /**
     * None of the early returns notify mListener, so a denied or foreign URI leaves the listener
     * without a callback from here.
     */
    public void retrieveAccessToken(Uri uri) {

        if (uri == null) {
            return;
        }

        String url = uri.toString();
        if (url.startsWith(Scheme.getAccessTokenScheme())) {
            String query = uri.getQueryParameter("denied");
            if (!TextUtils.isEmpty(query)) {
                GLog.d(TAG, "SSO is denied");
                return;
            }
            retrieveAccessToken(url);
        }
        return;
    }

    private void updateInBackground() {
        new Thread(new Runnable() {
            public void run() {
                
                final UserInfoUpdater.AgreementListener listener = new UserInfoUpdater.AgreementListener() {
                    public void onNeedAgreement(final String url) {
                        new AgreementDialog(mContext, url).setOnDismissListener(new DialogInterface.OnDismissListener() {
    
                            public void onDismiss(DialogInterface dialog) {
                                publishSuccess();
                            }
                        });
                    }
                };
                final UserInfoUpdater updater = new UserInfoUpdater(mContext).sync(true);
                updater.listener(listener).request();
                // With no agreement URL, no dialog is shown and success is published now.
                // Otherwise the dialog's dismiss listener publishes it.
                if (updater.getAgreementUrl() == null) {
                    publishSuccess();
                }
                
            }
        }).start();
    }

    /**
     * Posts to the main looper so mListener.onSuccess runs on the UI thread whatever the caller's
     * thread. A null listener is skipped.
     */
    public void publishSuccess() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.onSuccess();
                }
            }
        });
    }
}
