/*
 * Runs the lite-user OAuth sign-in sequence. run reports success at once if an access token is
 * already stored. Otherwise it makes sure a device UUID exists, reads the user key and calls
 * startOAuth. Outside sandbox, startOAuth tries single sign-on through an installed companion app
 * and falls back to requesting the enter-as-lite-user URL; in sandbox it fetches the app list and
 * starts authorization. Every request goes out unsigned through RedirectHandler, which saves
 * cookies and passes each 3xx Location to onRedirect. onRedirect picks the next step by URL
 * scheme, so the server's redirect chain drives the flow until it reaches SetupActivity or the
 * access-token exchange.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.game.engine.errors.Bundle2;
import com.game.engine.errors.WrapException;

import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.analytics.performance.IPerformanceManager;
import net.talveren.asdk.core.analytics.performance.PerformanceData;
import net.talveren.asdk.core.analytics.performance.PerformanceIndexMap;
import net.talveren.asdk.core.auth.sso.SingleSignOn;
import net.talveren.asdk.core.request.Constants;
import net.talveren.asdk.core.request.GreeRequest;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.request.ResponseHandler;
import net.talveren.asdk.core.request.ResponseHolder;
import net.talveren.asdk.core.request.StringConverter;
import net.talveren.asdk.core.request.helper.MethodHelper;
import net.talveren.asdk.core.storage.CookieStorage;
import net.talveren.asdk.core.util.DeviceInfo;
import net.talveren.asdk.core.util.Scheme;
import net.talveren.asdk.core.util.Url;
import oauth.signpost.exception.OAuthException;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicListHeaderIterator;

/**
 * Uses mAuthorizer, mContext, mListener and mHasUuid from AuthorizeSequenceBase and reports
 * outcomes through mListener. run is the entry point.
 */
public class LiteUserSequence extends AuthorizeSequenceBase {

    private static final String APPS = "apps";
    private static final String TAG = LiteUserSequence.class.getSimpleName();
    /**
     * Stays null until run copies AuthorizeContext.getUserKey() into it. Appending a null String
     * writes the text null, so URLs must be built only after run has set this.
     */
    private String mUserKey = null;
    /**
     * Holds the app list parsed in startSso.
     */
    Bundle2 mAppList = null;
    /**
     * A new record is created for the LOGIN flow each time startOAuth runs.
     */
    protected PerformanceData mPerformData;
    private IPerformanceManager mManager;
    
    public LiteUserSequence(Context context, String propsPath) {
        super(context, propsPath);
        // The performance manager comes from the Injector, so it must be bound before this
        // sequence is constructed.
        mManager = Injector.getInstance(IPerformanceManager.class);
    }

    /**
     * Receives the result that SetupActivity.requestAuthorization posts back (see
     * startSsoWithGreeApp). If message.what is 1 and no token exists yet, a new request token is
     * fetched and its URL is followed through request. Any other message, or an existing token,
     * reports an error.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            if (!mAuthorizer.hasOAuthAccessToken()
                    && message.what == 1) {
                mAuthorizer.retrieveRequestToken(null, new AuthorizerCore.OnOAuthResponseListener<String>() {

                    public void onFailure(OAuthException e) {
                        // The error reaches mListener only when the alert is closed. The
                        // request-token params are cleared immediately, without waiting for that.
                        OAuthUtil.handleException(e, mContext, null, null, new OAuthUtil.OnCloseOAuthAlertListener() {

                            public void onClose() {
                                mListener.onError();
                            }
                        });
                        mAuthorizer.clearRequestTokenParams();
                    }

                    public void onSuccess(String url) {
                        // Follows the authorization URL through the same redirect handling as the
                        // web lite-user path.
                        request(url);
                        mAuthorizer.clearRequestTokenParams();
                    }
                    
                });
            } else {
                mListener.onError();
            }
        }
    };

    /**
     * Appends &context= and the user key to the no-UI enter-as-lite-user URL. For key k1 the
     * result is that URL plus &context=k1, so the base URL must already carry a query string.
     */
    private String getEnterAsLiteUserString() {
        StringBuilder enterAsLiteUserUrl = new StringBuilder(Url.getEnterAsLiteUserWithoutUI()).append("&context=")
                .append(mUserKey);

        return enterAsLiteUserUrl.toString();
    }

    /**
     * Builds the start-authorization scheme plus ?target=apps. startAuthorization reads target
     * back from this URL and, for apps, opens SetupActivity instead of following the URL.
     */
    private static String getStartAuthorizationSchemeForSso() {
        return new StringBuilder(Scheme.getStartAuthorizationScheme()).append("?target=")
                .append(APPS).toString();
    }

    @Override
    public void run() {
        // When a token is already stored, the user-info update is started and success is reported
        // straight away, without waiting for it. Agreement prompts are ignored on this path.
        if (mAuthorizer.hasOAuthAccessToken()) {
            final UserInfoUpdater.AgreementListener listener = new UserInfoUpdater.AgreementListener() {
                public void onNeedAgreement(String url) {
                    // Agreement is not handled here.
                }
            };
            new UserInfoUpdater(mContext).listener(listener)
                    .request();
            mListener.onSuccess();
        } else {
            // OAuth starts only after the UUID update succeeds. A failed update ends the sequence
            // with onError.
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
     * Checks the redirect target by prefix in this order: start-authorization scheme,
     * choose-account scheme, access-token scheme. Anything else is requested again, so plain HTTP
     * redirects keep the chain going.
     */
    private void onRedirect(String url) {
        if (url.startsWith(Scheme.getStartAuthorizationScheme())) {
            startAuthorization(url);
        } else if (url.startsWith(Scheme.getChooseAccount())) {
            // Start SetupActivity and enterAsUser.
            StringBuilder enterAsLiteUserUrl = new StringBuilder(Url.getEnterAsLiteUser()).append(
                    "&context=").append(mUserKey);
            // Choose-account hands control to SetupActivity with the UI variant of the
            // enter-as-lite-user URL, not the no-UI one from getEnterAsLiteUserString.
            // SetupActivity then reports to mListener itself.
            SetupActivity.setup(mContext, enterAsLiteUserUrl.toString(), mListener);
        } else if (url.startsWith(Scheme.getAccessTokenScheme())) {
            // Retrieve Access Token.
            retrieveAccessToken(url);
        } else {
            request(url);
        }
    }

    /**
     * Requests an URL and handles its redirects.
     * 
     * @param url The url to request.
     */
    private void request(String url) {
        // Only redirects move this sequence forward. RedirectHandler consumes 3xx responses, so
        // any response that reaches these callbacks, even a 200, is logged and ends the flow as an
        // error.
        RedirectHandler<String> redirectHandler = new RedirectHandler<String>(
                new OnResponseCallback<String>() {
                    public void onSuccess(int statusCode, HeaderIterator headerItor, String result) {
                        GLog.e(TAG, "Response success, code: " + statusCode + " with response: "
                                + result);
                        mListener.onError();
                    }

                    public void onFailure(int statusCode, HeaderIterator headerItor, String result) {
                        GLog.e(TAG, "Response failure, code: " + statusCode + " with response: "
                                + result);
                        mListener.onError();
                    }
                });

        // Sent asynchronously with OAuth type _NONE, so no signature is added; the response goes
        // to redirectHandler.
        new GreeRequest(url, MethodHelper.parseInt(0)).oauth(Constants.OAUTH_TYPE._NONE)
                .sync(false).request(new StringConverter(), redirectHandler);
    }

    /**
     * Receives the access-token redirect URL. If the denied query parameter has any non-empty
     * value, the sequence ends with onError before any token exchange.
     */
    private void retrieveAccessToken(String url) {
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one. The background thread below posts success back through it.
        final Handler uiHandler = new Handler();
        final Uri uri = Uri.parse(url);
        if (null == uri) {
            GLog.w(TAG, "Illegal scheme for get-accesstoken.");
            mListener.onError();
        }
        String query = uri.getQueryParameter("denied");
        if (!TextUtils.isEmpty(query)) {
            GLog.d(TAG, "SSO is denied");
            mListener.onError();
            return;
        }

        mAuthorizer.retrieveAccessToken(null, url, new AuthorizerCore.OnOAuthResponseListener<Void>() {

            public void onFailure(OAuthException e) {
                GLog.e(TAG, "Failed to get access token");
                mListener.onError();
            }

            public void onSuccess(final Void result) {
                // The token exchange has succeeded. The synchronous user-info update runs on a new
                // thread so the callback thread is not blocked.
                new Thread(new Runnable() {
                    public void run() {
                        final UserInfoUpdater.AgreementListener listener = new UserInfoUpdater.AgreementListener() {

                            public void onNeedAgreement(final String url) {
                                // When an agreement URL is needed, success is reported only after
                                // the agreement dialog is dismissed.
                                new AgreementDialog(mContext, url)
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                            public void onDismiss(DialogInterface dialog) {
                                                mListener.onSuccess();
                                            }
                                        });
                            }
                        };
                        final UserInfoUpdater updater = new UserInfoUpdater(mContext).sync(true);
                        updater.listener(listener).request();
                        // If no agreement URL was recorded, success is posted to uiHandler at
                        // once; otherwise the dismiss listener above reports it.
                        if (updater.getAgreementUrl() == null) {
                            uiHandler.post(new Runnable() {

                                public void run() {
                                    mListener.onSuccess();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Fetches a new request token, then branches on the target parameter of the original url. With
     * target=apps it opens SetupActivity with the authorization URL and -1; any other value
     * follows the URL through request. uri is taken from the outer url because the callback's own
     * parameter shadows that name.
     */
    private void startAuthorization(String url) {
        final Uri uri = Uri.parse(url);
        if (null == uri) {
            GLog.w(TAG, "Illegal scheme for start-authorization.");
            mListener.onError();
        }

        mAuthorizer.retrieveRequestToken(null, new AuthorizerCore.OnOAuthResponseListener<String>() {

            public void onFailure(OAuthException e) {
                mListener.onError();
            }

            public void onSuccess(String url) {
                String target = uri.getQueryParameter("target");
                if (APPS.equals(target)) {
                    SetupActivity.setup(mContext, url, mListener, -1);
                } else {
                    request(url);
                }
            }
        });
    }

    /**
     * trySso returns true as soon as it has started an async token request. The web lite-user
     * request therefore runs only when SSO is unavailable, and sandbox always takes the app-list
     * path.
     */
    private void startOAuth() {
        mPerformData = mManager.createData(PerformanceIndexMap.PerformanceFlowIndex.LOGIN);
        if (Url.isSandbox()) {
            startSso();
        } else {
            if (!trySso()) {
                request(getEnterAsLiteUserString());
            }
        }
    }

    private void startSso() {
        // A parse failure of the app list ends with onError. Success continues with
        // startAuthorization and target=apps.
        OAuthUtil.requestAppList(mUserKey, new OnResponseCallback<String>() {
            public void onFailure(int statusCode, HeaderIterator headerItor, String result) {
                mListener.onError();
            }

            public void onSuccess(int statusCode, HeaderIterator headerItor, String result) {
                try {
                    GLog.d(TAG, "app list = " + result);
                    mAppList = new Bundle2(result);
                    startAuthorization(getStartAuthorizationSchemeForSso());
                } catch (WrapException e) {
                    GLog.printStackTrace(TAG, e);
                    mListener.onError();
                }
            }
        });
    }

    /**
     * Appends the user key as context and asks SetupActivity to authorize through the companion
     * app package. The result comes back to mHandler.
     */
    private void startSsoWithGreeApp(String url) {
        StringBuilder appendParamUrl = new StringBuilder(url).append("&context=").append(mUserKey);
        SetupActivity.requestAuthorization(mContext, appendParamUrl.toString(), "jp.gree.android.app",
                mListener, mHandler);
    }

    private boolean trySso() {
        // Availability is checked synchronously. true is returned before the token request
        // finishes, so a later failure shows up only as onError.
        if (!SingleSignOn.isAvailableSsoRequest(mContext, "jp.gree.android.app")) {
            return false;
        }

        mAuthorizer.retrieveRequestToken(null, new AuthorizerCore.OnOAuthResponseListener<String>() {

            public void onFailure(OAuthException e) {
                mListener.onError();
            }

            public void onSuccess(String url) {
                startSsoWithGreeApp(url);
            }
        });
        return true;
    }

    /**
     * A HeaderIterator can be walked only once, so the headers are copied into a list.
     * getHeaderItor returns a new iterator over that list on every call, which lets both cookie
     * storage and the Location lookup see all headers.
     */
    private class ExtendedHolder<T> extends ResponseHolder<T> {

        private List<Header> mHeaderList;
        String mLocation;

        public ExtendedHolder(ResponseHolder<T> other) {
            super(other);
            // Drains the inherited mHeaderItor. It must run before getLocation, which reads the
            // copied list through getHeaderItor.
            mHeaderList = createHeaderList(mHeaderItor);
            mLocation = getLocation(getHeaderItor());
        }

        private List<Header> createHeaderList(HeaderIterator headerItor) {
            List<Header> headers = new ArrayList<Header>();

            while (headerItor.hasNext()) {
                headers.add(headerItor.nextHeader());
            }
            return headers;
        }

        HeaderIterator getHeaderItor() {
            return new BasicListHeaderIterator(mHeaderList, null);
        }

        /**
         * The first header named exactly Location (case-sensitive) that has a non-empty part
         * before a semicolon wins.
         */
        private String getLocation(HeaderIterator headerItor) {
            while (headerItor.hasNext()) {
                Header header = headerItor.nextHeader();
                if ("Location".equals(header.getName())) {
                    String value[] = header.getValue().split(";");
                    if (value.length > 0) {
                        return value[0];
                    }
                }
            }
            return null;
        }

        int getStatusCode() {
            return mStatusCode;
        }
    }

    /**
     * Turns redirect responses into onRedirect calls and passes every other response to the base
     * handler.
     */
    private class RedirectHandler<T> extends ResponseHandler<T> {

        public RedirectHandler(OnResponseCallback<T> callback) {
            super(callback);
        }

        @Override
        public void onResponse(ResponseHolder<T> holder) {
            if (null == holder) {
                // A null holder is reported as a 400 failure.
                onFailure(HttpStatus.SC_BAD_REQUEST, null, null, "holder is null");
                return;
            }

            // Only a plain holder is wrapped. A holder that is already an ExtendedHolder skips
            // cookie and redirect handling and goes straight to the base handler.
            if (!(holder instanceof ExtendedHolder)) {
                ExtendedHolder<T> extendedHolder = new ExtendedHolder<T>(holder);
                // Cookies are stored before the status check, so Set-Cookie headers on redirect
                // hops are saved too.
                CookieStorage.setCookie(extendedHolder.getHeaderItor());

                // 303, 301, 302 and 307 fall through to one branch. A redirect without a Location
                // is reported as 412. Other codes, such as 200 or 404, go to super.onResponse with
                // the original holder.
                switch (extendedHolder.getStatusCode()) {
                    case HttpStatus.SC_SEE_OTHER:
                        // Processed as redirect.
                    case HttpStatus.SC_MOVED_PERMANENTLY:
                        // Permanent Redirect.
                    case HttpStatus.SC_MOVED_TEMPORARILY:
                        // Temporary Redirect.
                    case HttpStatus.SC_TEMPORARY_REDIRECT:
                        if (extendedHolder.mLocation != null) {
                            onRedirect(extendedHolder.mLocation);
                        } else {
                            onFailure(HttpStatus.SC_PRECONDITION_FAILED, null, null,
                                    "Response had no location for redirection.");
                        }
                        return;
                }
            }

            super.onResponse(holder);
        }
    }
}
