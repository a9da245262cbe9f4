/*
 * Contract for ad sources: take a listener, start a request, report a string id.
 */
package com.game.engine.ads;

import com.tapjoy.j;

public interface AdProvider {
    public void setListener(j listener);

    public void request();

    public String getId();
}
