/*
 * Checks that Injector maps each interface key to its implementation and hands back one shared
 * instance for a key, shown for OAuthNormalDao; the other keys are only checked to resolve to
 * something.
 */
package net.talveren.asdk.core;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import net.talveren.asdk.core.analytics.performance.IPerformanceManager;
import net.talveren.asdk.core.auth.AuthorizerCore;
import net.talveren.asdk.core.auth.IAuthorizer;
import net.talveren.asdk.core.auth.NormalAuthDao;
import net.talveren.asdk.core.auth.OAuthNormalDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InjectorTest {

    @Test
    public void bindsOneSharedImplementationPerKey() {
        assertTrue(Injector.getInstance(OAuthNormalDao.class) instanceof NormalAuthDao);
        // Sign-in tests rely on this: a dao set up through one getInstance call is the one fetched
        // later.
        assertSame(Injector.getInstance(OAuthNormalDao.class), Injector.getInstance(OAuthNormalDao.class));
        assertTrue(Injector.getInstance(IAuthorizer.class) instanceof AuthorizerCore);
        assertTrue(Injector.getInstance(IPerformanceManager.class) != null);
        assertTrue(Injector.getInstance(Gson.class) != null);
    }
}
