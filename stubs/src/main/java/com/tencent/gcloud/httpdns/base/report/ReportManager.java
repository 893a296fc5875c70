/*
 * Stand-in for the HTTP DNS library's report channel (com.tencent.gcloud.httpdns.base.report.ReportManager),
 * which hands events to the GCloud core's data reporter. Here each report is recorded in memory.
 */
package com.tencent.gcloud.httpdns.base.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReportManager {
    public static final class Report {
        public final int type;
        public final int level;
        public final String name;
        public final Map<String, String> params;

        Report(int type, int level, String name, Map<String, String> params) {
            this.type = type;
            this.level = level;
            this.name = name;
            this.params = params;
        }
    }

    /** Everything reported, in order. */
    public static final List<Report> reports = new ArrayList<>();

    public static synchronized void report(int type, int level, String name, Map<String, String> params) {
        reports.add(new Report(type, level, name, params == null ? new HashMap<String, String>() : new HashMap<>(params)));
    }

    /** The last report of that name, or null. */
    public static synchronized Report last(String name) {
        for (int i = reports.size() - 1; i >= 0; i--) {
            if (reports.get(i).name.equals(name)) {
                return reports.get(i);
            }
        }
        return null;
    }
}
