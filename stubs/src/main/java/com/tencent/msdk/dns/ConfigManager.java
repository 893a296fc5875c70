/*
 * Stand-in for the MSDK DNS SDK's config reader (com.tencent.msdk.dns.ConfigManager): key=value lines of the
 * config file, read from the app's files directory when the file is there, else from the app's assets.
 * A missing file or key reads null.
 */
package com.tencent.msdk.dns;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class ConfigManager {
    public static String dnsConfigFile = "msdkconfig.ini";

    public static String readValueByKey(Context context, String fileName, String key) {
        if (context == null || fileName == null) {
            return null;
        }
        Properties properties = new Properties();
        File file = new File(context.getFilesDir(), fileName);
        try (InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(fileName)) {
            properties.load(in);
        } catch (Exception e) {
            return null;
        }
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }
}
