package com.belmeno.mgpa.downloader.network;

import com.belmeno.mgpa.downloader.NotProguard;

@NotProguard
public interface IDownloadConnectionManager {
    IDownloadConnection newDownloadConnection();
}
