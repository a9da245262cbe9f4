/*
 * Reads platform settings from CoreData.
 */
package net.talveren.asdk.api;

import net.talveren.asdk.core.util.CoreData;

public class GreePlatformSettings {

    /**
     * The notificationsAtScreenBottom setting; notifications show at the top unless it is true.
     */
    public static boolean isNotificationsAtScreenBottom() {
        // parseBoolean gives true only for "true" in any letter case, so a missing or other value
        // means false.
        return Boolean.parseBoolean(CoreData.get("notificationsAtScreenBottom"));
    }
}
