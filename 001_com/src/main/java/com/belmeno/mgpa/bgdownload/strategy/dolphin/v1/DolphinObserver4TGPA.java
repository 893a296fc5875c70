package com.belmeno.mgpa.bgdownload.strategy.dolphin.v1;

/**
 * The Dolphin library's v1 observer, as this core implements it; DolphinProxy proxies it onto the
 * library's own observer type by reflection.
 */
public interface DolphinObserver4TGPA {
    boolean onGetNewVersion(long remoteVersion, long needUpdateSize, String fileInfo);

    void onProgress(int curVersionStage, long needUpdateSize, long successedSize);

    void onSuccess();

    void onError(long errorCode);
}
