/*
 * Serializes request parameters to a JSON body. A TreeMap iterates in sorted key order, so {b=1,
 * a=2} becomes {"a":2,"b":1}.
 */
package net.talveren.asdk.core.request;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Shared by the SDK's JSON clients.
 */
public class BaseClient {

    /**
     * The parameters as a JSON object in key order; a nested map becomes a nested object.
     */
    public static String toEntityJson(TreeMap<String, Object> params) {
        return new JSONObject(params).toString();
    }
}
