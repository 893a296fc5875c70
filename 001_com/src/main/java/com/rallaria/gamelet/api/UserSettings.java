/*
 * Loads an optional JSON settings file whose logLevel overrides the level and enabled flag that
 * Logger is given. State is static, and each load first resets it.
 */
package com.rallaria.gamelet.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONObject;

@SuppressWarnings({"ResultOfMethodCallIgnored", "FieldCanBeLocal", "ConstantConditions", "unused"})
class UserSettings {
    private static boolean gIsUsingUserSettings;

    /**
     * 用户指定的日志输出等级
     */
    private static int gUserLogLevelValue;

    private static void resetProperties() {
        gIsUsingUserSettings = false;
        gUserLogLevelValue = 0;
    }

    public static boolean loadFromFile(String filePath) {
        // Resetting first means a missing or bad file leaves user settings off.
        resetProperties();

        try {
            File settingsFile = new File(filePath);
            if (!settingsFile.exists()) {
                return false;
            }

            InputStream instream = new FileInputStream(settingsFile);
            byte[] buffer = new byte[instream.available()];
            instream.read(buffer);
            instream.close();

            String content = new String(buffer, Charset.forName("UTF-8"));
            JSONObject jsonObj = new JSONObject(content);
            // A file without an int logLevel throws here and loading returns false.
            gUserLogLevelValue = jsonObj.getInt("logLevel");
            Logger.warning("注意读取到 settings.txt 配置文件设置日志级别为 %d, Entry 日志级别将不受 JS SDK 控制.", gUserLogLevelValue);
            // Set only after logLevel has been parsed, so a half-read file never turns the
            // override on.
            gIsUsingUserSettings = true;
            return true;
        }
        catch (Exception e) {
            Logger.error("load user settings failed, error: %s", e.getMessage());
            return false;
        }
    }

    public static boolean isUsingUserSettings() {
        return gIsUsingUserSettings;
    }

    public static int getUserLogLevelValue() {
        return gUserLogLevelValue;
    }
}
