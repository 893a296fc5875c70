/*
 * Static access point for the game adaption feature: its on/off flag from ConfigManager, two JSON
 * configs from their providers, and an optional reflective start of the adaption module.
 */
package com.belmeno.mgpa.function;

import com.belmeno.mgpa.gradish.ConfigManager;
import com.belmeno.mgpa.gradish.GameAdaptionConfigProvider;
import com.belmeno.mgpa.gradish.VendorConfigProvider;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import org.joor.Reflect;

import org.json.JSONObject;

public class GameAdaptionHelper {

    public static boolean isFuncOpen() {
        return ConfigManager.getInstance().config.gameAdaptionEnabled;
    }

    public static JSONObject getConfig() {
        return GameAdaptionConfigProvider.getConfig();
    }

    public static JSONObject getVendorConfig() {
        return VendorConfigProvider.getConfig();
    }

    public static void checkAndStart() {
        // jOOR builds the class with its no-argument constructor and calls prepare. If the class
        // is absent or any step throws, a warning is logged and the caller carries on.
        try {
            Reflect.onClass("com.belmeno.mgpa.selfadaption.GameAdaptionManager").create()
                    .call("prepare");
        } catch (Exception e) {
            LogUtil.warn("gameadaption module do not exist!");
        }
    }


}
