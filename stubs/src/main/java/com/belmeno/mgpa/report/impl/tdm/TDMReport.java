// Stand-in for the TGPA SDK's TDataMaster reporter (com.belmeno.mgpa.report.impl.tdm.TDMReport):
// records the device info it is given.
package com.belmeno.mgpa.report.impl.tdm;

import java.util.HashMap;
import java.util.Map;

public class TDMReport {
    private static final TDMReport INSTANCE = new TDMReport();

    public final Map<String, String> deviceInfo = new HashMap<>();

    public static TDMReport getInstance() {
        return INSTANCE;
    }

    public synchronized void setDeviceInfo(String key, String value) {
        deviceInfo.put(key, value);
    }
}
