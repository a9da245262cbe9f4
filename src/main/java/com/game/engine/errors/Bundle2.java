/*
 * Wraps a JSONObject and turns every JSONException from parsing or typed lookup into
 * WrapException, so callers handle one checked exception. Nested arrays come back as BundleArray,
 * whose elements are again Bundle2.
 */
package com.game.engine.errors;

import com.external.shaded.bundle.BundleArray;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object read from text. Missing or mistyped values throw WrapException, except through
 * optString.
 */
public class Bundle2 {

    private final JSONObject mJson;

    public Bundle2(String json) throws WrapException {
        try {
            // Text that is not a single JSON object, such as a JSON array, fails here.
            mJson = new JSONObject(json);
        } catch (JSONException e) {
            throw new WrapException(e);
        }
    }

    /**
     * Wraps the object as given; BundleArray uses it for its elements.
     */
    public Bundle2(JSONObject json) {
        mJson = json;
    }

    public BundleArray getBundleArray(String name) throws WrapException {
        try {
            return new BundleArray(mJson.getJSONArray(name));
        } catch (JSONException e) {
            throw new WrapException(e);
        }
    }

    public int getInt(String name) throws WrapException {
        try {
            // org.json also throws when the name is missing, and converts a number held as text
            // such as "12".
            return mJson.getInt(name);
        } catch (JSONException e) {
            throw new WrapException(e);
        }
    }

    public long getLong(String name) throws WrapException {
        try {
            return mJson.getLong(name);
        } catch (JSONException e) {
            throw new WrapException(e);
        }
    }

    public String getString(String name) throws WrapException {
        try {
            return mJson.getString(name);
        } catch (JSONException e) {
            throw new WrapException(e);
        }
    }

    public String optString(String name, String fallback) {
        // Never throws; the fallback comes back when the name is missing.
        return mJson.optString(name, fallback);
    }
}
