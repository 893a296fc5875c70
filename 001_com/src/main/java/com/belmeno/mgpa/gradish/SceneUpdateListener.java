/*
 * Watches scene reports and reacts when the scene becomes the main UI or scene loading. It then
 * refreshes the cloud control config and, if the function is open, updates background pre-download
 * tasks. Refresh attempts are throttled through static fields shared by every instance.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.download.BgPreDownloadHelper;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.constant.SceneID;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class SceneUpdateListener implements ReportListener {

    /**
     * Time, in seconds since the epoch, of the last download that was started.
     */
    public static long lastCheckTime;

    public static long failCount;

    @Override
    public void onReport(int key, String value) {
        // For a scene key, value must be non-null, since equals is called on it.
        if (key == KogKey.SCENE.getKey() &&
                (value.equals(SceneID.MAIN_UI.getSceneID()) ||
                        value.equals(SceneID.SCENE_LOAD.getSceneID()))) {
            checkAndUpdateConfig();
            if (DataRecorder.isBgPreDownloadFuncOpen()) {
                LogUtil.debug("updateBgPreDownloadNewTask is doing ");
                BgPreDownloadHelper.getInstance().updateBgPreDownloadNewTask();
            }
        }
    }

    @Override
    public void onReportMap(HashMap map) {

    }

    @Override
    public void onFloatData(int key, float[] datas) {

    }

    private void checkAndUpdateConfig() {
        long now = System.currentTimeMillis() / 1000;
        long diff = now - lastCheckTime;
        if (CloudConfigManager.getInstance().cloudConfig == null) {
            // With no cloud config, an attempt runs only if the last one started more than 30
            // seconds ago and failCount is at most 3. For example, a check 20 s after the last
            // skips, and one after 31 s tries. With a config, a refresh runs at most once per
            // 86400 seconds, one day.
            if (diff <= 30 || failCount > 3) {
                return;
            }
        } else {
            if (diff <= 24 * 60 * 60) {
                return;
            }
        }
        lastCheckTime = System.currentTimeMillis() / 1000;
        // Counted for every attempt started, before its result is known.
        failCount++;

        new CloudConfigDownloader(CloudConfigDownloader.ConfigType.CloudContrl).download(new DownloadCallback() {
            @Override
            public boolean onResult(VmpCode vmpcode, String errString) {
                if (vmpcode != VmpCode.VMP_SUCCESS) {
                    LogUtil.error("download config failed, result: " + vmpcode.description());
                    return false;
                }

                if (errString == null) {
                    LogUtil.error("download config failed, data is null.");
                    return false;
                }

                // The downloaded text arrives in the errString parameter and goes to
                // CloudConfigParser; the callback returns whether parsing succeeded.
                VmpCode result = new CloudConfigParser().parse(errString);
                return result == VmpCode.VMP_SUCCESS;
            }
        });
    }

}
