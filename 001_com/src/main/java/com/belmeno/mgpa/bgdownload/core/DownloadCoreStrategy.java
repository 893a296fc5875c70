/*
 * Maps each downloader type to its core class and picks the first one that works from a priority
 * list supplied by the cloud config.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.bgdownload.strategy.dolphin.v1.DolphinDownloadCoreImpl;
import com.belmeno.mgpa.bgdownload.strategy.dolphin.v2.DolphinDownloadCoreImpl_V2;
import com.belmeno.mgpa.bgdownload.strategy.glcoud.GCloudDownloadCoreImpl;
import com.belmeno.mgpa.bgdownload.strategy.peace.PeaceDownloadCoreImpl;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DownloadCoreStrategy {

    private static final String TAG = "MGPA-DownloaderStrategy";

    /**
     * Filled once in the static block. A type with no entry is skipped during selection.
     */
    private static final Map<DownloaderLibType, Class> coreClassMap = new HashMap<>();

    static {
        coreClassMap.put(DownloaderLibType.KOG, DolphinDownloadCoreImpl.class);
        coreClassMap.put(DownloaderLibType.KOG_V2, DolphinDownloadCoreImpl_V2.class);
        coreClassMap.put(DownloaderLibType.PEACE, PeaceDownloadCoreImpl.class);
        coreClassMap.put(DownloaderLibType.GCLOUD, GCloudDownloadCoreImpl.class);
        // 自研内核
        coreClassMap.put(DownloaderLibType.OWN, PreDownloadCoreImpl.class);
    }

    public static AbsDownloadCore chooseDownloadCore(List<DownloaderLibType> cloudStrategy) {

        if (cloudStrategy == null) {
            LogUtil.e(TAG, "[chooseDownloadCore]: cloudStrategy is null.");
            return null;
        }

        // List order is priority. Example: with [PEACE, OWN], if the Peace core can't be created
        // or reports isValid false, the OWN core is returned. An empty list, or one with no valid
        // core, returns null.
        for (DownloaderLibType sdkType : cloudStrategy) {
            Class clazz = coreClassMap.get(sdkType);
            if (clazz == null) {
                continue;
            }

            AbsDownloadCore core = DownloadCoreFactory.createDownloadCore(clazz);
            if (core != null && core.isValid()) {
                LogUtil.d(TAG, "[chooseDownloadCore]: " + sdkType.name());
                return core;
            }
        }
        return null;
    }
}
