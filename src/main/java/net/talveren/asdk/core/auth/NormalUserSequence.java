/*
 * Runs the normal-user OAuth sign-in. If an access token exists, run reports success at once.
 * Otherwise it makes sure a UUID exists, reads the user key, and tries single sign-on through an
 * installed companion app. When that is unavailable, and always in sandbox, it fetches the app
 * list and starts authorization with target=apps. startAuthorization prepares the injected
 * NormalAuthDao to finish the access-token step later, then either searches the app list for an
 * app to authorize through or opens the request-token URL in a browser. SetupActivity and
 * SingleSignOn results come back through mHandler.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.external.shaded.bundle.BundleArray;
import com.game.engine.errors.Bundle2;
import com.game.engine.errors.WrapException;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.analytics.performance.IPerformanceManager;
import net.talveren.asdk.core.analytics.performance.PerformanceData;
import net.talveren.asdk.core.analytics.performance.PerformanceIndexMap;
import net.talveren.asdk.core.auth.sso.SingleSignOn;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.util.DeviceInfo;
import net.talveren.asdk.core.util.Scheme;
import net.talveren.asdk.core.util.Url;
import net.talveren.asdk.core.util.Util;
import oauth.signpost.exception.OAuthException;

import org.apache.http.HeaderIterator;

public class NormalUserSequence extends AuthorizeSequenceBase {

    protected static final String TAG = NormalUserSequence.class.getSimpleName();
    private String mUserKey = null;
    /**
     * getStartAuthorizationSchemeForSso writes this value and startAuthorization compares against
     * it, so the app-search branch depends on the two matching.
     */
    static final String TARGET_APPS = "apps";
    /**
     * Set by startSso before it calls startAuthorization. The target=apps branch reads the entry
     * array from it.
     */
    Bundle2 mAppList = null;
    protected PerformanceData mPerformData;
    private IPerformanceManager mManager;
    
    public NormalUserSequence(Context context, String propsPath) {
        super(context, propsPath);
        mManager = Injector.getInstance(IPerformanceManager.class);
    }

    /**
     * Receives the result of SetupActivity.requestAuthorization. When message.what is 1 and there
     * is no token, a new request token is fetched and authorized in the browser. Any other result
     * reports an error.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (!mAuthorizer.hasOAuthAccessToken() && message.what == 1) {
                mAuthorizer.retrieveRequestToken(null,
                        new AuthorizerCore.OnOAuthResponseListener<String>() {
                            public void onFailure(OAuthException e) {
                                OAuthUtil.handleException(e, mContext, null, null,
                                        new OAuthUtil.OnCloseOAuthAlertListener() {
                                            public void onClose() {
                                                mListener.onError();
                                            }
                                        });
                                mAuthorizer.clearRequestTokenParams();
                            }
                            
                            public void onSuccess(String url) {
                                // A browser that cannot be started is reported as an error. Token
                                // params are cleared either way.
                                if (!Util.startBrowser(mContext, url)) {
                                    mListener.onError();
                                }
                                mAuthorizer.clearRequestTokenParams();
                            }
                            
                        });
            } else {
                mListener.onError();
            }
        }
    };

    private static String getStartAuthorizationSchemeForSso() {
        StringBuilder startAuthorizationUrl = new StringBuilder(
                Scheme.getStartAuthorizationScheme()).append("?target=").append(TARGET_APPS);
        return startAuthorizationUrl.toString();
    }

    @Override
    protected void run() {
        // Reports success without waiting for the user-info update. Agreement prompts are ignored
        // here.
        if (mAuthorizer.hasOAuthAccessToken()) {
            final UserInfoUpdater.AgreementListener listener = new UserInfoUpdater.AgreementListener() {
                public void onNeedAgreement(String url) {
                    // Agreement is not handled here.
                }
            };
            new UserInfoUpdater(mContext).listener(listener).request();
            mListener.onSuccess();
        } else {
            // OAuth starts only after the UUID update succeeds; a failed update gives onError.
            if (!mHasUuid) {
                DeviceInfo.updateUuid(new OnResponseCallback<String>() {
                    public void onFailure(int statusCode, HeaderIterator headerItor, String result) {
                        mListener.onError();
                    }

                    public void onSuccess(int statusCode, HeaderIterator headerItor, String result) {
                        mUserKey = AuthorizeContext.getUserKey();
                        startOAuth();
                    }
                });
            } else {
                mUserKey = AuthorizeContext.getUserKey();
                startOAuth();
            }
        }
    }

    /**
     * Fetches a request token and branches on the target parameter of the original url. uri is
     * captured outside the callback because the callback's own url parameter shadows it.
     */
    private void startAuthorization(String url) {
        final Uri uri = Uri.parse(url);
        if (null == uri) {
            GLog.w(TAG, "Illegal scheme for start-authorization.");
            mListener.onError();
        }
        // The cast requires the injector to bind OAuthNormalDao to NormalAuthDao. Initializing it
        // here lets its retrieveAccessToken(Uri) finish the flow later with this sequence's
        // authorizer and listener.
        NormalAuthDao dao = (NormalAuthDao) Injector.getInstance(OAuthNormalDao.class);
        dao.initialize(mAuthorizer, mContext, mListener);
        dao.setRedirectToSetupActivity(false);

        mAuthorizer.retrieveRequestToken(null, new AuthorizerCore.OnOAuthResponseListener<String>() {
            public void onFailure(OAuthException e) {
                mListener.onError();
            }

            public void onSuccess(String url) {
                try {
                    String target = uri.getQueryParameter("target");
                    if (TARGET_APPS.equals(target)) {
                        GLog.d(TAG, "Request Verifier in Native apps url=" + url);
                        // Any WrapException in this block, such as one from reading the entry
                        // array, is reported as onCancel. In startSso, by contrast, a parse
                        // failure gives onError.
                        BundleArray entry = mAppList.getBundleArray("entry");
                        // Passing mHandler sends the authorization outcome back to handleMessage
                        // above.
                        SingleSignOn.searchAndRequestAuthorization(mContext,
                                url, entry, null, mUserKey, mHandler);
                    } else if (!Util.startBrowser(mContext, url)) {
                            mListener.onError();
                    }
                } catch (WrapException e) {
                    GLog.printStackTrace(TAG, e);
                    mListener.onCancel();
                }
            }
        });
    }

    private void startOAuth() {
        mPerformData = mManager
                .createData(PerformanceIndexMap.PerformanceFlowIndex.LOGIN);
        if (Url.isSandbox()) {
            startSso();
        } else {
            // Unlike the lite sequence, unavailable SSO falls back to the app-list path, so both
            // branches can end in startSso.
            if (!trySso()) {
                startSso();
            }
        }
    }

    private void startSso() {
        // Parses the app list into mAppList, then starts authorization with target=apps. A request
        // failure or a parse failure ends with onError.
        OAuthUtil.requestAppList(mUserKey, new OnResponseCallback<String>() {
            public void onFailure(int statusCode, HeaderIterator headerItor, String result) {
                mListener.onError();
            }

            public void onSuccess(int statusCode, HeaderIterator headerItor, String result) {
                try {
                    GLog.d(TAG, "app list = " + result);
                    mAppList = new Bundle2(result);
                    startAuthorization(NormalUserSequence.getStartAuthorizationSchemeForSso());
                } catch (WrapException e) {
                    GLog.printStackTrace(TAG, e);
                    mListener.onError();
                }
            }
        });
    }

    private void startSsoWithGreeApp(String url) {
        // Appends the user key as context and hands authorization to SetupActivity for the
        // companion app package. The result is delivered to mHandler.
        StringBuilder appendParamUrl = new StringBuilder(url).append("&context=").append(mUserKey);
        SetupActivity.requestAuthorization(mContext, appendParamUrl.toString(),
                "jp.gree.android.app", mListener, mHandler);
    }

    private boolean trySso() {
        // Returns true as soon as the token request has started; a later failure is reported only
        // through onError.
        if (!SingleSignOn.isAvailableSsoRequest(mContext, "jp.gree.android.app")) {
            return false;
        }

        mAuthorizer.retrieveRequestToken(null,
                new AuthorizerCore.OnOAuthResponseListener<String>() {
                    public void onFailure(OAuthException e) {
                        mListener.onError();
                    }

                    public void onSuccess(String url) {
                        startSsoWithGreeApp(url);
                    }
                });
        return true;
    }
}
