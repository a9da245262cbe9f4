/*
 * Builds billing page URLs from the server URL in CoreData.
 */
package net.talveren.asdk.billing;

import net.talveren.asdk.core.util.CoreData;

public class BillingUrl {

    /**
     * The coin shop page; it carries a query, so more parameters follow with "&".
     */
    public static String getCoinShopUrl() {
        // Adds the page path and a platform query to whatever serverUrl CoreData holds.
        return CoreData.get("serverUrl") + "/coin_shop?platform=android";
    }
}
