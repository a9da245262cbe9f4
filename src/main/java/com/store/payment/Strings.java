/*
 * Looks up fixed English texts for the payment buttons in a map filled once when the class loads.
 */
package com.store.payment;

import java.util.HashMap;

/**
 * The payment screens' texts by key. An unknown key gives the key itself.
 */
final class Strings {

    private static final HashMap<String, String> texts = new HashMap<String, String>();

    static {
        texts.put("IDS_SAPPS_BUTTON_PREPAID_CARD", "Pay with prepaid card");
        texts.put("IDS_SAPPS_BUTTON_CREDIT_CARD", "Pay with credit card");
        texts.put("IDS_SAPPS_BUTTON_CYBER_CASH", "Pay with cyber cash");
        texts.put("IDS_SAPPS_BUTTON_MICRO_PURCHASE", "Pay with micro purchase");
    }

    static String get(String key) {
        String text = texts.get(key);
        // Example: get("IDS_SAPPS_BUTTON_CREDIT_CARD") gives "Pay with credit card", while an
        // unlisted key comes back unchanged.
        return (text != null ? text : key);
    }

}
