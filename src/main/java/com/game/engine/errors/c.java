package com.game.engine.errors;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object: a puts a value, g reads a string, e reads a nested object. toString gives the
 * JSON text.
 */
public class c extends JSONObject {

    public c() {
    }

    public c(String json) throws b {
        try {
            JSONObject source = new JSONObject(json);
            Iterator<String> names = source.keys();
            while (names.hasNext()) {
                String name = names.next();
                put(name, source.get(name));
            }
        } catch (JSONException e) {
            throw new b(e);
        }
    }

    public c a(String name, Object value) throws b {
        try {
            put(name, value);
        } catch (JSONException e) {
            throw new b(e);
        }
        return this;
    }

    public String g(String name) throws b {
        try {
            return getString(name);
        } catch (JSONException e) {
            throw new b(e);
        }
    }

    public c e(String name) throws b {
        try {
            return new c(getJSONObject(name).toString());
        } catch (JSONException e) {
            throw new b(e);
        }
    }
}
