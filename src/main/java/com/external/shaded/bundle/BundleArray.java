/*
 * Wraps a JSONArray so each element comes back as a Bundle2, with JSON errors turned into
 * WrapException the same way Bundle2 does.
 */
package com.external.shaded.bundle;

import com.game.engine.errors.Bundle2;
import com.game.engine.errors.WrapException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array of objects, read through Bundle2.
 */
public class BundleArray {

    private final JSONArray mJson;

    public BundleArray(JSONArray json) {
        mJson = json;
    }

    public int length() {
        return mJson.length();
    }

    public Bundle2 getBundle(int index) throws WrapException {
        try {
            // An index out of range or an element that is not an object throws JSONException,
            // rethrown as WrapException.
            return new Bundle2(mJson.getJSONObject(index));
        } catch (JSONException e) {
            throw new WrapException(e);
        }
    }
}
