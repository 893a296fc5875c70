/*
 * Holds the enable flag and the downloader names, turning the names into DownloaderLibType values
 * once, in order, when the object is built. Names that convertFromTag maps to null are dropped,
 * and a null name list gives an empty strategy list. defaultConfig is disabled with no strategies.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;

import java.util.ArrayList;
import java.util.List;

public class PreDownloadServiceConfig {

    private final boolean enable;
    private final List<String> strategyNames;

    private final List<DownloaderLibType> strategyList;

    public PreDownloadServiceConfig(boolean enable, List<String> strategyNames) {
        this.enable = enable;
        this.strategyNames = strategyNames;
        this.strategyList = new ArrayList<>();

        // 解析预下载功能支持的下载器列表
        if (this.strategyNames != null) {
            for (String name : this.strategyNames) {
                DownloaderLibType libType = DownloaderLibType.convertFromTag(name);
                if (libType != null) {
                    this.strategyList.add(libType);
                }
            }
        }
    }

    public static PreDownloadServiceConfig defaultConfig() {
        return new PreDownloadServiceConfig(false, new ArrayList<String>(0));
    }

    public List<DownloaderLibType> getStrategyList() {
        // Returns the internal list itself, so a caller's changes to it alter this config.
        return strategyList;
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public String toString() {
        // Prints the converted strategies, not the raw names, so dropped names do not appear.
        return "PreDownloadServiceConfig{" +
                "enable=" + enable +
                ", strategyList=" + strategyList +
                '}';
    }
}
