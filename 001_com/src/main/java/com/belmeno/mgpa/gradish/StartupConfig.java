/*
 * Reads the first and init flags from a JSON object, each defaulting to 1 when missing or not
 * coercible to an int; a null object returns false and leaves the fields unchanged.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

public class StartupConfig {
    private final static String tokenKey = SdkConstants.TAG_PREFIX + "_deviceToken";
    public int firstRun = 1;
    public int init = 1;

    public StartupConfig() {
    }

    public boolean parse(JSONObject data) {
        if (data == null) {
            return false;
        }
        try {
            firstRun = data.optInt("first", 1);
            init = data.optInt("init", 1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
