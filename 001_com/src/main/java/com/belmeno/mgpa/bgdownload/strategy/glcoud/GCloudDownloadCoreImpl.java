// Stand-in for the GCloud vendor download core (its library is not part of this build). It lives in
// this module, not in stubs/, because it extends the SDK's own AbsDownloadCore. Without the vendor
// library it is never valid, so DownloadCoreStrategy passes over it and the own core runs.
package com.belmeno.mgpa.bgdownload.strategy.glcoud;

import com.belmeno.mgpa.bgdownload.core.AbsDownloadCore;
import com.belmeno.mgpa.bgdownload.core.PreDownloadThread;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;

public class GCloudDownloadCoreImpl extends AbsDownloadCore {

    public GCloudDownloadCoreImpl() {
        super(PreDownloadThread.getInstance());
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public DownloaderLibType getType() {
        return DownloaderLibType.GCLOUD;
    }

    @Override
    public void startDownload() {
    }

    @Override
    public long getDownloadSized() {
        return 0;
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void fetchPreDownloadTasks() {
    }

    @Override
    public void startDownloadFollow() {
    }

    @Override
    public void deletePreDownloadFiles(String[] urls) {
    }

    @Override
    public String queryTask(boolean isDetail) {
        return mJob.toJsonString();
    }
}
