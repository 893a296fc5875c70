/*
 * Acts as the process-wide front door for background pre-download: a single lazily created
 * instance forwards nearly every call to one replaceable download core, which starts as
 * PreDownloadCoreImpl's shared instance. Configuration lives in the static mConfig, and init
 * replaces it only when the new config's control role has at least the current role's priority and
 * its download directory can be created or already exists. Service lifecycle events reach the core
 * only when that core also implements ServiceLifecycleCallback. Two calls route elsewhere:
 * startHotfix goes through CommonDownloadFunction, and setBgPreDownloadCallback stores the
 * listener in PreDownloadOutCallback.
 */
package com.belmeno.mgpa.bgdownload;

import android.app.Service;

import androidx.annotation.Keep;

import com.belmeno.mgpa.bgdownload.core.AbsDownloadCore;
import com.belmeno.mgpa.bgdownload.core.CommonDownloadFunction;
import com.belmeno.mgpa.bgdownload.core.PreDownloadCoreImpl;
import com.belmeno.mgpa.bgdownload.core.PreDownloadOutCallback;
import com.belmeno.mgpa.bgdownload.core.ServiceLifecycleCallback;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;

/**
 * mgpa-predownload
 *
 */
@Keep
public class BgPreDownloadManager implements IBgPreDownloader, ServiceLifecycleCallback {
    public static final String TAG = "MGPA-BgPreDownloadManager";
    /**
     * Starts as the default config and is reassigned only by a successful init. Its control role
     * is the bar that every later init must meet or exceed.
     */
    public static PreDownloadConfig mConfig = PreDownloadConfig.createDefault();

    /**
     * Every delegated call reads this field at call time, so swapping it with setDownloadCore
     * redirects all later calls, including lifecycle forwarding.
     */
    private AbsDownloadCore mDownloadCoreImpl = PreDownloadCoreImpl.getInstance();

    /**
     * Validates a candidate config in order: present, non-empty download path, then the directory
     * is created if absent. The first failing step logs and returns false, so a path that exists
     * as a plain file or cannot be created rejects the config.
     */
    private static boolean checkInit(PreDownloadConfig config) {
        if (config == null) {
            LogUtil.e(TAG, "[checkInit]: init fail, config is null!");
            return false;
        }
        if (StringUtil.isEmpty(config.getDownloadPath())) {
            LogUtil.e(TAG, "[checkInit]: init fail, downloadPath is empty!");
            return false;
        }
        if (!FileUtil.createOrExistsDir(new File(config.getDownloadPath()))) {
            LogUtil.e(TAG, "[checkInit]: init fail, downloadPath: " + config.getDownloadPath() + " create fail.");
            return false;
        }
        return true;
    }

    /**
     * The holder class is initialised on the first call here, which builds the one instance
     * without explicit locking.
     */
    public static BgPreDownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 清理指定的文件列表 不在其中的删除
     *
     * @param neededList 文件名称列表
     */
    @Override
    public void cleanPreDownloadFile(String[] neededList) {
        mDownloadCoreImpl.deletePreDownloadFiles(neededList);
    }

    @Override
    public void destroy() {
        mDownloadCoreImpl.destroy();
    }


    public DownloaderLibType getChooseDownloader() {
        return mDownloadCoreImpl.getType();
    }



    public long getDownloadedSize() {
        return mDownloadCoreImpl.getDownloadSized();
    }

    @Override
    public PreDownloadJobInfo getTasks() {
        return mDownloadCoreImpl.getJobInfo();
    }

    /**
     * 初始化预下载
     *
     * @param config 组件配置信息
     * @return 初始化结果
     */
    @Override
    public synchronized boolean init(PreDownloadConfig config) {
        // An equal role is accepted, so a caller can re-init with the same role. A strictly lower
        // role is refused and leaves mConfig untouched.
        if (!config.getCtrlRole().isHigherOrEqualPriority(mConfig.getCtrlRole())) {
            LogUtil.w(TAG, "[init]: control priority is lower than: " + mConfig.getCtrlRole());
            return false;
        }

        // Validation and storage act on the result of PreDownloadConfig.copy rather than on the
        // caller's object.
        PreDownloadConfig newConfig = PreDownloadConfig.copy(config);
        if (checkInit(newConfig)) {
            // Reached only after checkInit passes, so a failed check keeps the previous config in
            // force.
            mConfig = newConfig;
            LogUtil.d(TAG, "[init]: " + mConfig);
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Service service, String token) {
        // A core that does not implement ServiceLifecycleCallback silently ignores service
        // creation and destruction.
        if (mDownloadCoreImpl instanceof ServiceLifecycleCallback) {
            ((ServiceLifecycleCallback) mDownloadCoreImpl).onCreate(service, token);
        }
    }

    @Override
    public void onDestroy(Service service) {
        if (mDownloadCoreImpl instanceof ServiceLifecycleCallback) {
            ((ServiceLifecycleCallback) mDownloadCoreImpl).onDestroy(service);
        }
    }

    @Override
    public String queryTask(boolean isJson) {
        return mDownloadCoreImpl.queryTask(isJson);
    }

    @Override
    public void registerDownloadStatusListener(IPreDownloadJobListener listener) {
        mDownloadCoreImpl.registerDownloadFollowStatusListener(listener);
    }

    @Override
    public void setBgPreDownloadCallback(IBgPreDownloadCallback iBgPreDownloadCallback) {
        PreDownloadOutCallback.setCallback(iBgPreDownloadCallback);
    }

    /**
     * A null core is ignored, so the field can never become null through this setter.
     */
    public void setDownloadCore(AbsDownloadCore core) {
        if (core == null) {
            return;
        }
        mDownloadCoreImpl = core;
    }

    @Override
    public void start() {
        mDownloadCoreImpl.startDownload();
    }

    public void startFollow() {
        mDownloadCoreImpl.startDownloadFollow();
    }

    /**
     * Bypasses the current core entirely and uses CommonDownloadFunction's shared instance.
     */
    public void startHotfix(String fileName) {
        CommonDownloadFunction.getInstance().startPreDownload(fileName);
    }


    @Override
    public void stop() {
        mDownloadCoreImpl.stop();
    }

    @Override
    public void unregisterDownloadStatusListener(IPreDownloadJobListener listener) {
        mDownloadCoreImpl.unregisterDownloadFollowStatusListener(listener);
    }

    @Override
    public void updateTask() {
        mDownloadCoreImpl.fetchPreDownloadTasks();
    }

    private BgPreDownloadManager() {
    }

    private static abstract class InstanceHolder {
        private static final BgPreDownloadManager INSTANCE = new BgPreDownloadManager();
    }
}
