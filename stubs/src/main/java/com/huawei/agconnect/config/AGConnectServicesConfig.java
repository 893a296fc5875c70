/*
 * Stand-in for AppGallery Connect's service config (com.huawei.agconnect.config.AGConnectServicesConfig):
 * the app's agconnect-services.json (read from assets on first use, or from overlayWith), looked up by
 * "a/b" paths.
 */
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AGConnectServicesConfig {
    private static AGConnectServicesConfig sInstance;
    private JSONObject json = new JSONObject();

    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (sInstance == null) {
            sInstance = new AGConnectServicesConfig();
            try {
                sInstance.load(context.getAssets().open("agconnect-services.json"));
            } catch (Exception ignored) {
            }
        }
        return sInstance;
    }

    public void overlayWith(LazyInputStream input) {
        load(input.open());
    }

    private void load(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            json = new JSONObject(out.toString("UTF-8"));
        } catch (Exception ignored) {
        }
    }

    /** The value at a "/"-separated path, or null. */
    public String getString(String path) {
        Object node = json;
        for (String part : path.split("/")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(part);
        }
        return node == null ? null : String.valueOf(node);
    }
}
