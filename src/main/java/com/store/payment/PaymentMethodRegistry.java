/*
 * Creates payment methods by key from a fixed key-to-class table and keeps one instance per key,
 * built on first request. The registry itself is a single lazily created instance. Every caller of
 * getMethod therefore shares the same cached PaymentMethod objects, along with any amount or price
 * left on them.
 */
package com.store.payment;

import java.util.HashMap;

final class PaymentMethodRegistry {

    private static PaymentMethodRegistry instance = null;
    private HashMap<String, PaymentMethod> cache = null;
    private HashMap<String, Class<?>> classes = null;

    private PaymentMethodRegistry() {
        cache = new HashMap<String, PaymentMethod>();
        classes = new HashMap<String, Class<?>>();
        classes.put("CreditCard", CreditCardMethod.class);
        classes.put("CyberCash", CyberCashMethod.class);
        classes.put("PrepaidCard", PrepaidCardMethod.class);
        classes.put("MicroPurchase", MicroPurchaseMethod.class);
    }

    static PaymentMethodRegistry getInstance() {
        if (instance == null) {
            instance = new PaymentMethodRegistry();
        }
        return instance;
    }

    /**
     * Unknown keys and failed instantiations return null and are not cached, so a failed key is
     * tried again on the next call.
     */
    PaymentMethod getMethod(String key) {
        PaymentMethod method = cache.get(key);

        if (method == null) {

            Class<?> clazz = classes.get(key);

            if (clazz != null) {

                try {
                    // newInstance needs an accessible no-argument constructor; the key is stamped
                    // on the object before it is cached.
                    method = (PaymentMethod) clazz.newInstance();
                    method.setMethodKey(key);
                    cache.put(key, method);
                } catch (IllegalAccessException iae) {
                    Logger.logException(iae);
                } catch (InstantiationException ie) {
                    Logger.logException(ie);
                }

            }

        }

        return method;
    }

}
