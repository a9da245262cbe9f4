/*
 * Adapts a BaseDeviceInfo to AdProvider: the listener and request calls do nothing, and the id is
 * the wrapped object's hash key.
 */
package com.game.engine.ads;

import com.a.a.storage.BaseDeviceInfo;
import com.tapjoy.j;

public class AdWrapper implements AdProvider {
    BaseDeviceInfo ad;

    public AdWrapper(BaseDeviceInfo wrapped) {
        this.ad = wrapped;
    }

    @Override
    public void setListener(j listener) {
    }

    @Override
    public void request() {
    }

    @Override
    public String getId() {
        return ad.getHashKey();
    }
}
