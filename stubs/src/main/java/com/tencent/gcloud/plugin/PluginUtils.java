/*
 * Stand-in for GCloud's plug-in library loader (com.tencent.gcloud.plugin.PluginUtils), which the app reaches by
 * reflection. The plug-ins' native libraries are not present here: the loader records the names it is asked for.
 */
package com.tencent.gcloud.plugin;

import java.util.ArrayList;
import java.util.List;

public class PluginUtils {
    public static final List<String> loaded = new ArrayList<>();

    public static synchronized void loadLibrary(String name) {
        loaded.add(name);
    }
}
