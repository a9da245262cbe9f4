/*
 * Keeps the SDK's shared state: the application context stored by initialize, which the rest of
 * the SDK reads through getInstance().getContext(), and the settings that CoreData loads.
 * initialize has to run first, because getInstance returns null before it and getAppVersion reads
 * the instance directly. updateLocalUser sends a GET signed with the user's access token to the
 * people self URL. It decodes the JSON answer with Gson into a People holder and passes the user
 * count and the users to the listener.
 */
package net.talveren.asdk.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.core.request.Constants;
import net.talveren.asdk.core.request.GreeRequest;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.request.ResponseHandler;
import net.talveren.asdk.core.request.StringConverter;
import net.talveren.asdk.core.util.CoreData;
import net.talveren.asdk.core.util.Url;

import org.apache.http.HeaderIterator;

/**
 * The SDK's core: the host app's context and settings. initialize must run before any other call
 * of the SDK.
 */
public class Core {
    private static final String TAG = "Core";

    /**
     * The first initialize creates this instance. Later calls keep it and only replace the context
     * and reload the settings.
     */
    private static Core sInstance;
    private Context mContext;

    /**
     * Keeps the application context and loads the settings file at propsPath (see CoreData).
     */
    public static synchronized void initialize(Context context, String propsPath) {
        if (sInstance == null) {
            sInstance = new Core();
        }
        // The application context is stored rather than the caller's, so an Activity passed in is
        // not held by this static instance.
        sInstance.mContext = context.getApplicationContext();
        CoreData.load(propsPath);
    }

    public static Core getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public static String getAppVersion() {
        Context context = sInstance.mContext;
        try {
            // The versionName comes from the host app's own package. A NameNotFoundException is
            // logged and the method returns null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GLog.printStackTrace(TAG, e);
            return null;
        }
    }

    /**
     * Gson fills this holder by field name, so the JSON keys entry and totalResults must match
     * these fields.
     */
    private static class People {
        public GreeUser[] entry;
        public int totalResults;
    }

    /**
     * Fetches the signed-in user from the people API and hands it to the listener on the main
     * thread.
     */
    public void updateLocalUser(final GreeUser.GreeUserListener listener) {
        new GreeRequest(Url.getPeopleSelf(), "GET").oauth(Constants.OAUTH_TYPE._3_LEGGED)
                .request(new StringConverter(), new ResponseHandler<String>(new OnResponseCallback<String>() {
                    public void onSuccess(int statusCode, HeaderIterator headers, String response) {
                        People people;
                        try {
                            // A body Gson cannot parse throws a RuntimeException. The listener
                            // then gets a failure with the exception's text in place of the
                            // server's body.
                            people = new Gson().fromJson(response, People.class);
                        } catch (RuntimeException e) {
                            listener.onFailure(statusCode, headers, e.toString());
                            return;
                        }
                        listener.onSuccess(statusCode, people.totalResults, people.entry);
                    }

                    public void onFailure(int statusCode, HeaderIterator headers, String response) {
                        listener.onFailure(statusCode, headers, response);
                    }
                }));
    }
}
