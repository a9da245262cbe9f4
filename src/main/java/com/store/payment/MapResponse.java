/*
 * Holds a single-record API result as a string map plus a success flag, which stays false until
 * setSuccess(true) is called.
 */
package com.store.payment;

import java.util.HashMap;

final class MapResponse extends ApiRequest {

    protected HashMap<String, String> data = null;
    protected boolean success = false;

    void setData(HashMap<String, String> d) {
        data = d;
    }

    void setSuccess(boolean s) {
        success = s;
    }

    HashMap<String, String> getData() {
        return data;
    }

    boolean isSuccess() {
        return success;
    }

}
