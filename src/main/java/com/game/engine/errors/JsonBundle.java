package com.game.engine.errors;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object: set puts a value, getText reads a string, getChild reads a nested object.
 * toString gives the JSON text.
 */
public class JsonBundle extends JSONObject {

    public JsonBundle() {
    }

    public JsonBundle(String json) throws JsonException {
        try {
            JSONObject source = new JSONObject(json);
            Iterator<String> names = source.keys();
            while (names.hasNext()) {
                String name = names.next();
                put(name, source.get(name));
            }
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonBundle set(String name, Object value) throws JsonException {
        try {
            put(name, value);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }

    public String getText(String name) throws JsonException {
        try {
            return getString(name);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonBundle getChild(String name) throws JsonException {
        try {
            return new JsonBundle(getJSONObject(name).toString());
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }
}
