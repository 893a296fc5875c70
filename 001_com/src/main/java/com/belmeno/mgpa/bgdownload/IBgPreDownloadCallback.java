package com.belmeno.mgpa.bgdownload;

import java.util.HashMap;

public interface IBgPreDownloadCallback {
    void notifyCurrentBgDownloadInfo(String predownloadInfo);

    void onTotalProgressChange(int progress);

    void reportInGamePreDownload(HashMap hashMap);
}
