// Stand-in for the TGPA SDK's report switch (com.belmeno.mgpa.report.entity.EventReportConfig):
// whether events are reported.
package com.belmeno.mgpa.report.entity;

public class EventReportConfig {
    private final boolean enable;

    public EventReportConfig(boolean enable) {
        this.enable = enable;
    }

    public static EventReportConfig getDefault() {
        return new EventReportConfig(true);
    }

    public boolean isEnable() {
        return enable;
    }
}
