/*
 * Holds the SDK settings in a static Properties object that load replaces as a whole, so get sees
 * either the old set or the new one.
 */
package net.talveren.asdk.core.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.talveren.asdk.core.GLog;

/**
 * The SDK's settings, read from the host app's properties file. Keys: applicationId, consumerKey,
 * consumerSecret, serverUrl (where every SDK request goes, e.g. http://127.0.0.1:8080), sandbox,
 * notificationsAtScreenBottom.
 */
public class CoreData {
    private static final String TAG = "CoreData";

    private static Properties sSettings = new Properties();

    public static void load(String propsPath) {
        Properties settings = new Properties();
        try {
            // propsPath is a file system path opened with FileInputStream.
            InputStream in = new FileInputStream(propsPath);
            settings.load(in);
            in.close();
        } catch (IOException e) {
            GLog.printStackTrace(TAG, e);
        }
        // Runs even after an IOException, so if the file cannot be opened every key is unset and
        // get returns null for all of them.
        sSettings = settings;
    }

    public static String get(String key) {
        return sSettings.getProperty(key);
    }
}
