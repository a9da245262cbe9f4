/*
 * An immutable value for one notification. The constructor takes every field and the getters only
 * read them back, so a changed notification needs a new instance.
 */
package net.talveren.asdk.core.notifications;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * One in-game notification: its text, icon (a bitmap, else a resource id above 0), badge count,
 * type, sender's user id, and the intent a tap opens (null: none).
 */
public class MessageDescription {
    private final CharSequence mMessage;
    private final Bitmap mBitmapIcon;
    private final int mIconId;
    private final int mBadge;
    private final int mType;
    private final String mUid;
    private final Intent mOnClickIntent;

    /**
     * Values are stored as given, with no null or range checks. The Bitmap and the Intent are kept
     * by reference, so later changes to them show through the getters.
     */
    public MessageDescription(CharSequence message, Bitmap bitmapIcon, int iconId, int badge, int type, String uid,
            Intent onClickIntent) {
        mMessage = message;
        mBitmapIcon = bitmapIcon;
        mIconId = iconId;
        mBadge = badge;
        mType = type;
        mUid = uid;
        mOnClickIntent = onClickIntent;
    }

    public CharSequence getMessage() {
        return mMessage;
    }

    public Bitmap getBitmapIcon() {
        return mBitmapIcon;
    }

    public int getIconId() {
        return mIconId;
    }

    public int getBadge() {
        return mBadge;
    }

    public int getType() {
        return mType;
    }

    public String getUid() {
        return mUid;
    }

    public Intent getOnClickIntent() {
        return mOnClickIntent;
    }
}
