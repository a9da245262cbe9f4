/*
 * Builds a set of singleton objects by reflection from explicit class bindings. A caller starts a
 * Binder with startBinding and registers keys with the bind overloads: a concrete class, a key
 * with an implementation, or a ready instance. finishBinding then creates one instance for each
 * key not yet provided, and getInstances returns the resulting map. Each @Inject constructor
 * parameter is resolved by its type through the same map, recursively, with each object cached
 * under its key and waitingList used to detect cycles.
 */
package net.talveren.asdk.core.inject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talveren.asdk.core.GLog;
import com.game.engine.debug.Assert;

/**
 * Minimal explicit dependency-injection binder.
 * 
 */
public final class Binder {
    private static final String TAG = "Binder";
    private static final String CONSTRUCTOR_RULES = "Classes must have either one (and only one) constructor annotated "
            + "with @Inject or a zero-argument constructor that is not private.";

    /**
     * Maps each key to the class that will be instantiated for it. Filled by the first two bind
     * overloads.
     */
    private Map<Class<?>, Class<?>> classMap = new HashMap<Class<?>, Class<?>>();
    /**
     * Maps each key to its single shared object. Holds both ready instances from bind and every
     * object created, so each key is built at most once.
     */
    private Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();
    private List<Class<?>> waitingList = new ArrayList<Class<?>>();

    private Binder() {

    }

    private Constructor<?> getConstructorOf(Class<?> cls) {
        Constructor<?>[] constructors = cls.getDeclaredConstructors();
        Constructor<?> injectableConstructor = null;

        for (Constructor<?> constructor : constructors) {
            if (constructor.isAnnotationPresent(Inject.class)) {
                if (injectableConstructor != null) {
                    throw new RuntimeException("More than one constructor annotated with @" + Inject.class.getSimpleName()
                            + " in " + cls.getCanonicalName() + ". " + CONSTRUCTOR_RULES);
                } else {
                    injectableConstructor = constructor;
                }
            }
        }

        if (injectableConstructor == null) {
            try {
                Constructor<?> ctor = cls.getDeclaredConstructor();
                if (Modifier.isPrivate(ctor.getModifiers()) && !Modifier.isPrivate(cls.getModifiers())) {
                    throw new RuntimeException("Could not find a suitable constructor in " + cls.getCanonicalName()
                            + ". " + CONSTRUCTOR_RULES);
                }
                injectableConstructor = ctor;
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Could not find a suitable constructor in " + cls.getCanonicalName() + ". "
                        + CONSTRUCTOR_RULES);
            }
        }

        return injectableConstructor;
    }

    /**
     * Returns the cached object for a key, otherwise builds the bound implementation and caches
     * it. A parameter type with neither a bound class nor an instance throws here.
     */
    private Object getOrCreateInstance(Class<?> interfaze) {
        Object instance = this.instances.get(interfaze);
        if (null == instance) {
            final Class<?> impl = this.classMap.get(interfaze);
            if (null == impl) {
                throw new RuntimeException("Could not find implementation class for " + interfaze.getCanonicalName());
            }
            instance = createInstance(impl);
            instances.put(interfaze, instance);
        }
        return instance;
    }

    @SuppressWarnings({ "unchecked" })
    private Object createInstance(Class<?> cls) {
        GLog.d(TAG, "started creating instance of " + cls);
        Constructor<?> ctor = getConstructorOf(cls);
        // A constructor without @Inject takes no arguments to resolve, so no cycle check is
        // needed.
        if (!ctor.isAnnotationPresent(Inject.class)) {
            return newInstanceOf(ctor);
        } else {
            // If A's constructor takes B and B's takes A, resolving A adds A, then B, then meets A
            // again and throws listing "A B".
            if (waitingList.contains(cls)) {
                StringBuilder sb = new StringBuilder();
                for (Class<?> c : waitingList) {
                    sb.append(c.getCanonicalName()).append(" ");
                }
                throw new RuntimeException("Could not create instance of " + cls.getCanonicalName()
                        + ", cause there're circle dependencies: " + sb.toString());
            }

            waitingList.add(cls);
            try {
                // named injection and qualifiers are not supported
                Class<?>[] types = ctor.getParameterTypes();
                Object[] params = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    params[i] = getOrCreateInstance(types[i]);
                }

                return newInstanceOf(ctor, params);
            } finally {
                waitingList.remove(cls);
            }
        }
    }

    private Object newInstanceOf(Constructor<?> ctor, Object... params) {
        // Records the original accessibility so a non-public constructor can be called and then
        // reset afterwards.
        final boolean accessible = ctor.isAccessible();
        try {
            if (!accessible) {
                ctor.setAccessible(true);
            }
            return ctor.newInstance(params);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Create new instance of " + ctor.getDeclaringClass().getCanonicalName()
                    + " error", e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Create new instance of " + ctor.getDeclaringClass().getCanonicalName()
                    + " error", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Create new instance of " + ctor.getDeclaringClass().getCanonicalName()
                    + " error", e);
        } finally {
            if (!accessible) {
                ctor.setAccessible(false);
            }
        }
    }

    public static Binder startBinding() {
        return new Binder();
    }

    /**
     * Binds a concrete class to itself. Interfaces are rejected because they cannot be
     * instantiated.
     */
    public void bind(Class<?> cls) {
        Assert.checkNotNull("cls is required", cls);
        if (cls.isInterface()) {
            throw new IllegalArgumentException("Could not directly bind to interface");
        }
        this.classMap.put(cls, cls);
    }

    /**
     * Rejects an implementation that is not a subtype of the key.
     */
    public <T> void bind(Class<T> clz, Class<? extends T> impl) {
        Assert.checkNotNull("clz is required", clz);
        Assert.checkNotNull("impl is required", impl);
        if (!clz.isAssignableFrom(impl)) {
            throw new IllegalArgumentException(clz.getCanonicalName() + " cannot assign from "
                    + impl.getCanonicalName());
        }
        this.classMap.put(clz, impl);
    }

    /**
     * Registers a ready object under the key. finishBinding skips keys already in instances, so
     * this object is used instead of building a new one.
     */
    public <T> void bind(Class<T> clz, T instance) {
        Assert.checkNotNull("clz is required", clz);
        Assert.checkNotNull("instance is required", instance);
        if (!clz.isAssignableFrom(instance.getClass())) {
            throw new IllegalArgumentException(instance + "is not a instance of " + clz.getCanonicalName());
        }
        instances.put(clz, instance);
    }

    /**
     * Runs in HashMap order, which is unspecified. Order does not matter, because dependencies are
     * built on demand and a key already created as another key's dependency is skipped.
     */
    public void finishBinding() {
        for (Map.Entry<Class<?>, Class<?>> entry : this.classMap.entrySet()) {
            Class<?> interfaze = entry.getKey();
            Class<?> impl = entry.getValue();

            if (!this.instances.containsKey(interfaze)) {
                instances.put(interfaze, createInstance(impl));
            }
        }
    }

    /**
     * Returns the internal map itself, not a copy.
     */
    public Map<Class<?>, Object> getInstances() {
        return this.instances;
    }

}
