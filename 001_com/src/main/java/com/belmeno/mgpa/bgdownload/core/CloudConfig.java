/*
 * Pairs the download service strategy with the event report config. Both fields are final and set
 * only by the constructor. createDefault fills them from each type's own default.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.report.entity.EventReportConfig;

public class CloudConfig {

    private final PreDownloadServiceConfig strategy;

    private final EventReportConfig reportConfig;

    public static CloudConfig createDefault() {
        return new CloudConfig(PreDownloadServiceConfig.defaultConfig(), EventReportConfig.getDefault());
    }

    public CloudConfig(PreDownloadServiceConfig serviceConfig, EventReportConfig reportConfig) {
        this.strategy = serviceConfig;
        this.reportConfig = reportConfig;
    }

    public PreDownloadServiceConfig getStrategy() {
        return strategy;
    }

    public EventReportConfig getReportConfig() {
        return reportConfig;
    }
}
