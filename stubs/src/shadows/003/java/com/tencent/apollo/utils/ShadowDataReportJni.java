/*
 * Stand-in for the GVideo native library's data reporting behind DataReportJni (libGVideo), as a
 * Robolectric shadow: keeps the report fields set by SetReportDataString, records each ReportData
 * with the fields it carries, and whether the heartbeat report runs.
 */
package com.tencent.apollo.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(DataReportJni.class)
public class ShadowDataReportJni {

    /** One ReportData call: its type, value and the fields set at that time. */
    public static class Report {
        public final int type;
        public final int value;
        public final Map<String, String> data;

        Report(int type, int value, Map<String, String> data) {
            this.type = type;
            this.value = value;
            this.data = data;
        }
    }

    private static final Map<String, String> fields = new TreeMap<>();
    public static final List<Report> reports = new CopyOnWriteArrayList<>();
    public static volatile boolean heartbeat;

    @Resetter
    public static synchronized void reset() {
        fields.clear();
        reports.clear();
        heartbeat = false;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized int SetReportDataString(String key, String value) {
        fields.put(key, value);
        return 0;
    }

    @Implementation
    protected static synchronized int ReportData(int reportType, int value) {
        reports.add(new Report(reportType, value, new TreeMap<>(fields)));
        return 0;
    }

    @Implementation
    protected static int StartHeartReport() {
        heartbeat = true;
        return 0;
    }

    @Implementation
    protected static int StopHeartReport() {
        heartbeat = false;
        return 0;
    }
}
