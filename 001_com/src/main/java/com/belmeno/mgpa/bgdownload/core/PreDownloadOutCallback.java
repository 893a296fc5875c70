/*
 * Relays pre-download info, progress and in-game reports to a single outer callback kept in a
 * static field. setCallback can set it at any time, and the singleton only forwards calls to it.
 * Every method does nothing while no callback is set.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.IBgPreDownloadCallback;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class PreDownloadOutCallback implements IBgPreDownloadCallback {

    /**
     * Because it is static, the callback is shared by every instance, and each setCallback call
     * replaces the previous one.
     */
    private static IBgPreDownloadCallback callback;

    private static volatile PreDownloadOutCallback instance;

    public static void setCallback(IBgPreDownloadCallback callback) {
        PreDownloadOutCallback.callback = callback;
    }

    /**
     * Double-checked locking. The volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static PreDownloadOutCallback getInstance() {
        if (instance == null) {
            synchronized (PreDownloadOutCallback.class) {
                if (instance == null) {
                    instance = new PreDownloadOutCallback();
                }
            }
        }

        return instance;
    }

    /**
     * Logs first, then forwards. An exception from the outer callback is caught and printed.
     */
    @Override
    public void notifyCurrentBgDownloadInfo(String predownloadInfo) {
        LogUtil.debug("MGPA-PDOutCallback[notifyCurrentBgDownloadInfo]: %s", predownloadInfo);
        if (hasCallback()) {
            try {
                callback.notifyCurrentBgDownloadInfo(predownloadInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTotalProgressChange(int progress) {
        LogUtil.debug("MGPA-PDOutCallback[onTotalProgressChange]: %s", String.valueOf(progress));
        if (hasCallback()) {
            try {
                callback.onTotalProgressChange(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other two relays, this one neither logs nor catches, so an exception from the
     * outer callback reaches the caller.
     */
    @Override
    public void reportInGamePreDownload(HashMap hashMap) {
        if (hasCallback()) {
            callback.reportInGamePreDownload(hashMap);
        }
    }

    public static boolean hasCallback() {
        return callback != null;
    }
}
