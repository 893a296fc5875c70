package com.belmeno.mgpa.bgdownload.strategy.dolphin.v2;

/**
 * The Dolphin library's v2 observer, as this core implements it; DolphinProxy proxies it onto the
 * library's own observer type by reflection.
 */
public interface DolphinObserver4TGPA_V2 {
    boolean onGetNewVersion(int updateStage, long fullSize, long downloadSize, String version);

    void onProgress(int updateStage, int updateCurStage, long fullSize, long downloadSize);

    void onSuccess(String version);

    void onError(long errorCode);
}
