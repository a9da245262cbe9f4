/*
 * Base of the sign-in sequences. The constructor initializes Core, takes the IAuthorizer from
 * Injector and records whether a user key is stored, so a subclass has this state ready when run
 * is called.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.Injector;

/**
 * A sign-in sequence. Its creator sets the listener, then calls run on the main thread; the
 * listener hears how it ended.
 */
public abstract class AuthorizeSequenceBase {

    protected IAuthorizer mAuthorizer;
    protected Context mContext;
    protected SetupActivity.SetupListener mListener;
    /**
     * Whether the device already has its id from the server.
     */
    protected boolean mHasUuid;

    /**
     * Sets up the SDK's core with the app's settings file (see CoreData).
     */
    protected AuthorizeSequenceBase(Context context, String propsPath) {
        // This call must come first, because AuthorizeContext below reads its preferences through
        // Core's context.
        Core.initialize(context, propsPath);
        mContext = context;
        mAuthorizer = Injector.getInstance(IAuthorizer.class);
        mHasUuid = AuthorizeContext.getUserKey() != null;
    }

    public void setListener(SetupActivity.SetupListener listener) {
        mListener = listener;
    }

    protected abstract void run();
}
