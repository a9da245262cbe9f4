/*
 * Downloads the product list and tells waiting listeners once it has been stored in ProductList.
 * Adding a listener starts a download unless one is running or the list is ready: mLoading keeps
 * requests from overlapping, and mReady stops later fetches. A listener is only told by a download
 * that succeeds after it was added, so a caller should check isReady before waiting.
 */
package net.talveren.asdk.billing;

import com.game.engine.errors.WrapException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.request.JsonClient;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.util.Url;

import org.apache.http.HeaderIterator;

/**
 * What the billing screens need from the server before they show: the product list. It is
 * fetched when the first listener waits for it, and again after a failure.
 */
public class BillingResource {
    private static final String TAG = "BillingResource";

    public interface ResourceDownloadListener {
        void onComplete();
    }

    private static BillingResource sInstance;
    /**
     * Copy-on-write, so a listener can remove itself inside onComplete while the list is being
     * walked.
     */
    private final List<ResourceDownloadListener> mListeners = new CopyOnWriteArrayList<ResourceDownloadListener>();
    private boolean mReady = false;
    private boolean mLoading = false;

    public static synchronized BillingResource getInstance() {
        if (sInstance == null) {
            sInstance = new BillingResource();
        }
        return sInstance;
    }

    public boolean isReady() {
        return mReady;
    }

    public void addResourceDownloadListener(ResourceDownloadListener listener) {
        mListeners.add(listener);
        if (!mReady && !mLoading) {
            download();
        }
    }

    public void removeResourceDownloadListener(ResourceDownloadListener listener) {
        mListeners.remove(listener);
    }

    private void download() {
        mLoading = true;
        new JsonClient().http(Url.getProductList(), 0, null, false, new OnResponseCallback<String>() {
            public void onSuccess(int statusCode, HeaderIterator headers, String response) {
                mLoading = false;
                try {
                    // Parses the list and notifies ProductList's own listeners before these ones.
                    ProductList.update(response);
                } catch (WrapException e) {
                    GLog.printStackTrace(TAG, e);
                    // A bad list leaves mReady false and tells no listener; the next listener
                    // added starts a new download.
                    return;
                }
                mReady = true;
                for (ResourceDownloadListener listener : mListeners) {
                    listener.onComplete();
                }
            }

            public void onFailure(int statusCode, HeaderIterator headers, String response) {
                mLoading = false;
                // Listeners stay registered but are not told; the next add retries.
                GLog.e(TAG, "product list failed: " + statusCode);
            }
        });
    }
}
