/*
 * Forwards every AdProvider call to the Tapjoy library object returned by b.a(). The constructor
 * first connects with the app id and placement, then registers this instance as an s callback. The
 * three callback methods are empty, so events delivered to that callback are ignored.
 */
package com.game.engine.ads;

import android.content.Context;

import com.tapjoy.b;
import com.tapjoy.j;
import com.tapjoy.s;

public class TapjoyAdProvider implements AdProvider, s {
    protected String appId, placement;
    protected Context context;

    public TapjoyAdProvider(Context context, String appId, String placement) {
        this.appId = appId;
        this.placement = placement;
        this.context = context;

        connect(this.context);
    }

    @Override
    public void a() {
    }

    @Override
    public void b() {
    }

    @Override
    public void a(int i) {
    }

    protected void connect(Context context) {
        b.a(context, this.appId, this.placement);
        b.a().a(this);
    }

    @Override
    public void setListener(j listener) {
        b.a().a(listener);
    }

    @Override
    public void request() {
        b.a().c();
    }

    @Override
    public String getId() {
        return b.a().b();
    }
}
