/* Stand-in for the TDataMaster report SDK (com.tdatamaster.tdm.TDataMaster): keeps its switches and the device info it is given. */
package com.tdatamaster.tdm;

import java.util.HashMap;
import java.util.Map;

public class TDataMaster {
    private static final TDataMaster sInstance = new TDataMaster();
    public boolean initialized = false;
    public boolean deviceInfoEnabled = false;
    public boolean reportEnabled = false;
    public final Map<String, String> deviceInfo = new HashMap<>();

    public static TDataMaster getInstance() {
        return sInstance;
    }

    public void initialize() { initialized = true; }
    public void enableDeviceInfo(boolean enable) { deviceInfoEnabled = enable; }
    public void enableReport(boolean enable) { reportEnabled = enable; }

    public synchronized void setDeviceInfo(String key, String value) {
        deviceInfo.put(key, value);
    }
}
