/*
 * Base for billing activities; subclasses fill mGreeBilling in setup and show their screen in
 * start.
 */
package net.talveren.asdk.billing;

import android.app.Activity;
import android.os.Bundle;

/**
 * A billing screen: onCreate runs setup, and start only when setup succeeds.
 */
public abstract class AbstractAuthorizeActivity extends Activity {

    protected GreeBilling mGreeBilling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When setup returns false nothing else runs here, so setup must show its own error or
        // finish the activity.
        if (setup()) {
            start();
        }
    }

    protected abstract boolean setup();

    protected abstract void start();
}
