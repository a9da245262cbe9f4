/*
 * Keeps a static map from product id to name, filled by BillingResource through update and read by
 * screens through getName. Listeners registered with addListener are told after each update that
 * parses fully.
 */
package net.talveren.asdk.billing;

import com.game.engine.errors.Bundle2;
import com.game.engine.errors.WrapException;
import com.external.shaded.bundle.BundleArray;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The names of the products on sale, as the server lists them.
 */
public class ProductList {

    public interface UpdateListener {
        void onUpdate();
    }

    /**
     * Synchronized so update and getName may run on different threads.
     */
    private static final Map<String, String> sNames = Collections.synchronizedMap(new HashMap<String, String>());
    private static final List<UpdateListener> sListeners = new CopyOnWriteArrayList<UpdateListener>();

    /**
     * Null for a product the list does not hold.
     */
    public static String getName(String productId) {
        return sNames.get(productId);
    }

    public static void addListener(UpdateListener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(UpdateListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Takes the server's list, {"entry":[{"productId":..,"name":..}, ..]}, and tells the listeners.
     */
    static void update(String json) throws WrapException {
        BundleArray entry = new Bundle2(json).getBundleArray("entry");
        for (int i = 0; i < entry.length(); i++) {
            Bundle2 product = entry.getBundle(i);
            // A later entry with the same productId replaces the earlier name; a missing field
            // throws, keeping the entries stored before it and telling no listener.
            sNames.put(product.getString("productId"), product.getString("name"));
        }
        // Names are never removed, so a product the server drops keeps its old name.
        for (UpdateListener listener : sListeners) {
            listener.onUpdate();
        }
    }
}
