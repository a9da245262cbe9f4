/*
 * Builds the SDK's shared objects lazily. The first getInstance call binds each interface to its
 * implementation in a Binder and keeps the map of instances it produces. Every later call only
 * looks the key up in that map. The method is synchronized, so the map is built once even when
 * threads race.
 */
package net.talveren.asdk.core;

import com.google.gson.Gson;

import java.util.Map;

import net.talveren.asdk.core.analytics.performance.IPerformanceManager;
import net.talveren.asdk.core.analytics.performance.PerformanceManager;
import net.talveren.asdk.core.auth.AuthorizerCore;
import net.talveren.asdk.core.auth.IAuthorizer;
import net.talveren.asdk.core.auth.NormalAuthDao;
import net.talveren.asdk.core.auth.OAuthNormalDao;
import net.talveren.asdk.core.inject.Binder;

/**
 * The SDK's shared objects, one per key, built by Binder on first use.
 */
public class Injector {

    private static Map<Class<?>, Object> sInstances;

    public static synchronized <T> T getInstance(Class<T> key) {
        if (sInstances == null) {
            Binder binder = Binder.startBinding();
            binder.bind(IPerformanceManager.class, PerformanceManager.class);
            binder.bind(IAuthorizer.class, AuthorizerCore.class);
            binder.bind(OAuthNormalDao.class, NormalAuthDao.class);
            binder.bind(Gson.class);
            binder.finishBinding();
            sInstances = binder.getInstances();
        }
        // A key that was never bound gives null. cast checks the stored object against the key's
        // type.
        return key.cast(sInstances.get(key));
    }
}
