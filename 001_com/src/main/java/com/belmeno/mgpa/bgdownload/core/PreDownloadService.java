package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CallMode;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.IPreDownloadJobListener;
import androidx.annotation.Keep;
import com.belmeno.mgpa.bgdownload.PreDownloadConfig;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;
import com.belmeno.tgpa.bgdownload.IBgPreDownloadServer;
import com.belmeno.tgpa.bgdownload.IPreDownloadCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class PreDownloadService extends Service implements IPreDownloadJobListener {

    private static final String TAG = "TGPA-PreDownloadService";

    private BgPreDownloadImpl mImpl;

    // Delay before notifying clients of some job end states.
    public static final long TIME_DELAY_COMPLETE = 20000;

    // The pkg that bind to PreDownloadService.
    private static volatile String sCurrentBindPkg = "";

    // Client bind to PreDownloadService.
    private final AtomicInteger mBindNum = new AtomicInteger(0);

    // The callback from client. Key is uid.
    private ConcurrentHashMap<Integer, IPreDownloadCallback> mClients;

    private boolean mIsNotifyTaskInfo;

    private boolean mIsPauseFromOuter;

    private static volatile CloudConfig sCloudConfig = CloudConfig.createDefault();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static String currentBindPkg() {
        return sCurrentBindPkg;
    }

    // How the binding client started us; the init_param it binds with names it.
    public static volatile CallMode mCallMode = CallMode.PERIODIC;

    // Started before the game's first launch (at install).
    public static boolean isBeforeStartMode() {
        return mCallMode == CallMode.INSTALL;
    }

    private void chooseDownloader(List<DownloaderLibType> downloaderLibTypeList) {
        BgPreDownloadManager.getInstance().setDownloadCore(
                DownloadCoreStrategy.chooseDownloadCore(downloaderLibTypeList));
        BgPreDownloadManager.getInstance().registerDownloadStatusListener(this);
    }

    private void initCloudConfig() {
        PreDownloadThread.getInstance().runOnThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                    sCloudConfig = new CloudConfigLoader().load();
                    if (sCloudConfig.getStrategy() != null) {
            chooseDownloader(sCloudConfig.getStrategy().getStrategyList());
        }

                    if (!Reporter.hadInit()) {
                        Reporter.init(PreDownloadEnv.getDomain(), false, "com.tencent.tdm.TDataMaster");
                        Reporter.setReportEventConfig(sCloudConfig.getReportConfig());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static boolean isOpen() {
        if (sCloudConfig.getStrategy() == null) {
            return false;
        }
        return sCloudConfig.getStrategy().isEnable();
    }

    @Override
    public IBinder onBind(Intent intent) {
        mBindNum.incrementAndGet();
        LogUtil.d(TAG, "[onBind]: bind service num update to " + mBindNum.get());
        if (mImpl == null) {
            mImpl = new BgPreDownloadImpl();
        }

        // Save bind pkg.
        try {
            String bindPkg = getPackageManager().getNameForUid(Binder.getCallingUid());
            sCurrentBindPkg = StringUtil.isEmpty(bindPkg) ? "" : bindPkg;

            // Pass the init param and the caller pkg to the download manager.
            final String initData = intent.getStringExtra("init_param");
            mCallMode = CallMode.fromStr(initData);
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("init_param", initData != null ? initData : "");
            paramMap.put("caller_pkg", bindPkg);

            final JSONObject inputData = new JSONObject(paramMap);
            // Run on the worker thread to keep the main thread free.
            PreDownloadThread.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    // 启动服务
                    BgPreDownloadManager.getInstance().onCreate(PreDownloadService.this, inputData.toString());
                    // 上报预拉取结束时间
                    PreDownloadReport.reportDone();
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return mImpl;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mClients = new ConcurrentHashMap<>();
        AppUtil.init(this);

        // Register broadcast from main process to prepare to quit the current process.
        registerMainProcessReceiver();

        // Load parameters required for pre-download config.
        PreDownloadEnv.loadConfig();

        CrashInsightProxy.init(getApplication(), false);
        // Load cloud config on the worker thread to choose the downloader.
        initCloudConfig();
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "[onDestroy]: PreDownloadService is destroy.");

        // Report download size.
        PreDownloadReport.reportDownloadedSize(BgPreDownloadManager.getInstance().getDownloadedSize());

        super.onDestroy();

        mClients.clear();
        BgPreDownloadManager.getInstance().unregisterDownloadStatusListener(this);

        // Clean up all resources.
        if (getApplicationContext() != null) {
            getApplicationContext().unregisterReceiver(mReceiver);
        }

        BgPreDownloadManager.getInstance().onDestroy(this);

        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppUtil.isMainProcess()) {
                    System.exit(0);
                }
            }
        }, 1000);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "[onReceive]: prepare to exit.");
            if (mImpl != null) {
                BgPreDownloadManager.getInstance().stop();
                // Tell the clients the service is leaving.
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyPreDownloadCallback("onUnbind", "");
                    }
                }, 1000);
            }
        }
    };

    @Override
    public boolean onUnbind(Intent intent) {
        if (mBindNum.decrementAndGet() == 0) {
            LogUtil.d(TAG, "[onUnbind]: no one bind service, stop self.");
            stopSelf();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onPreDownloadJobStatusChange(PreDownloadJobStatus downloadJobStatus, PreDownloadJobInfo jobInfo) {
        if (downloadJobStatus == null || jobInfo == null) {
            return;
        }

        LogUtil.d(TAG, "[onPreDownloadJobStatusChange]: " + downloadJobStatus + " " + jobInfo.endReason);

        try {
            switch (downloadJobStatus) {
                case DOWNLOAD_START:
                    processJobStartStatus(jobInfo);
                    break;

                case DOWNLOAD_PAUSE:
                    processJobPauseStatus();
                    break;

                case INFO_FETCH_END:
                    if (mIsNotifyTaskInfo) {
                        mIsNotifyTaskInfo = false;
                        // Send the file info a client asked for.
                        notifyPreDownloadCallback("onFileInfo", jobInfo.jobSummary);
                    }
                    break;

                case FOLLOW_END:
                    if (mIsNotifyTaskInfo) {
                        mIsNotifyTaskInfo = false;
                        // Send the file info a client asked for.
                        notifyPreDownloadCallback("onFileInfo", jobInfo.jobSummary);
                    }
                    processJobEndStatus(jobInfo);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashInsightProxy.postException(e);
        }
    }

    @Override
    public void onPreDownloadFileStatusChange(PreDownloadPkg.DownloadStatus downloadStatus, PreDownloadJobInfo.PreDownloadPkgInfo pkgInfo) {
    }

    private void processJobStartStatus(PreDownloadJobInfo jobInfo) {
        // notify start
        notifyPreDownloadCallback("onStart", jobInfo.jobSummary);
    }

    private void processJobPauseStatus() throws JSONException {
        JSONObject eventDataJson = new JSONObject();
        if (mIsPauseFromOuter) {
            mIsPauseFromOuter = false;
            // Pause from outer.
            eventDataJson.put("state", "1");
        } else {
            // Pause from Download manager.
            eventDataJson.put("state", "2");
        }

        notifyPreDownloadCallback("onPause", eventDataJson.toString());
    }

    private void processJobEndStatus(PreDownloadJobInfo jobInfo) throws JSONException {
        JSONObject eventDataJson = new JSONObject();
        long delay = 0;
        String event = "";
        switch (jobInfo.endReason) {

            case DOWNLOAD_COMPLETE: // complete
                eventDataJson.put("state", "1");
                event = "onComplete";
                delay = TIME_DELAY_COMPLETE;
                break;
            case NO_SPACE: // no space
                eventDataJson.put("errorCode", "2");
                event = "onFail";
                break;
            case DELAY_RETRY: // delay retry
                eventDataJson.put("errorCode", "3");
                eventDataJson.put("delaySeconds", jobInfo.retryDelaySeconds);
                event = "onFail";
                break;
            case INCORRECT_NETWORK: // incorrect network
                eventDataJson.put("errorCode", "4");
                event = "onFail";
                delay = TIME_DELAY_COMPLETE;
                break;
            case NO_ALLOW: // not allow
                eventDataJson.put("errorCode", "5");
                event = "onFail";
                break;
            case FETCH_TASKS_FAIL:
            case DOWNLOAD_ERROR: // error
                eventDataJson.put("errorCode", "6");
                event = "onFail";

                if (mIsNotifyTaskInfo) {
                    mIsNotifyTaskInfo = false;
                    // Send the file info a client asked for.
                    notifyPreDownloadCallback("onFileInfo", jobInfo.jobSummary);
                }
                break;
            case APK_TOO_OLD: // APK is too old
                eventDataJson.put("errorCode", "7");
                event = "onFail";
                delay = TIME_DELAY_COMPLETE;
                break;
            case NO_TASKS: // no task
                eventDataJson.put("state", "2");
                event = "onComplete";
                break;
        }

        if (delay > 0) {
            final String targetEvent = event;
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyPreDownloadCallback(targetEvent, eventDataJson.toString());
                }
            }, TIME_DELAY_COMPLETE);

            tryStayAlive();
        } else {
            // no delay.
            notifyPreDownloadCallback(event, eventDataJson.toString());
        }
    }

    /**
     * On OPPO, realme and OnePlus devices, runs a fetch four times, every 5 seconds.
     */
    private void tryStayAlive() {
        String productManufacture = DeviceUtil.getProductManufacture().toLowerCase();
        if (!("oppo".equals(productManufacture) // oppo.
            || "realme".equals(productManufacture) // realme.
            || "oneplus".equals(productManufacture)) // oneplus.
        ) {
            return;
        }

        final Runnable task = new Runnable() {
                private int attempts = 1;
                private CloudConfigLoader loader;
                {
                    loader = new CloudConfigLoader();
                }

                @Override
                public void run() {
                    loader.load(PreDownloadThread.getInstance(), new CloudConfigLoader.FetchCallback<PreDownloadJob>() {
                        @Override
                        public void onFetchSuccess(PreDownloadJob job) {
                        }

                        @Override
                        public void onFetchFail(int errorCode) {
                        }
                    });

                    if (attempts <= 3) {
                        // 每次5s
                        mMainHandler.postDelayed(this, 5000);
                    }

                    attempts++;
                }
            };

        mMainHandler.postDelayed(task, 5000);
    }

    /**
     * Notify all registered clients of an event.
     *
     * @param event  event
     * @param status json string
     */
    private void notifyPreDownloadCallback(String event, String status) {
        LogUtil.d(TAG, "[notifyPreDownloadCallback]: key: " + event + " value: " + status);
        if (StringUtil.isEmpty(event)) {
            return;
        }

        for (int uid : mClients.keySet()) {
            try {
                IPreDownloadCallback callback = mClients.get(uid);
                if (callback != null) {
                    callback.onEvent(event, status);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "notify client error.");
            }
        }
    }

    private void registerMainProcessReceiver() {
        if (getApplicationContext() == null) {
            return;
        }
        // Listen the close pre download intent from host action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().registerReceiver(mReceiver, new IntentFilter("intent.ACTION_CLOSE_PRE_DOWNLOAD"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(mReceiver, new IntentFilter("intent.ACTION_CLOSE_PRE_DOWNLOAD"));
        }
    }

    /**
     * Post error message on startFollow pre download because of the PreDownloadConfig is wrong.
     *
     * @param clientCallback failed callback
     * @param code           error code
     */
    private void startFail(IPreDownloadCallback clientCallback, String code) {
        if (StringUtil.isEmpty(code)) {
            return;
        }

        try {
            JSONObject failInfo = new JSONObject();
            failInfo.put("errorCode", code);
            String info = failInfo.toString();

            // Notify client the PreDownloadConfig is invalid.
            if (clientCallback != null) {
                clientCallback.onEvent("onFail", info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implement the AIDL Stub for client calling.
     *
     * @see {@link IBgPreDownloadServer}
     */
    class BgPreDownloadImpl extends IBgPreDownloadServer.Stub {

        /**
         * Client can use this method to register PreDownload Event listener.
         * {@link #notifyPreDownloadCallback(String, String)}
         *
         * @param idd the client's event callback.
         */
        @Override
        public void registerPreDownloadEventCallback(IPreDownloadCallback idd) {
            if (idd == null) {
                return;
            }

            try {
                LogUtil.d(TAG, "[registerPreDownloadEventCallback]: register IPreDownloadCallback from uid: " + Binder.getCallingUid());
                mClients.put(Binder.getCallingUid(), idd);
            } catch (Exception e) {
                CrashInsightProxy.postException(e);
            }
        }

        /**
         * Clean up pre-downloaded files for save phone disk space.
         *
         * @param fileList Which files need delete.
         */
        @Override
        public void deletePreDownloadFiles(final String[] fileList) {
            LogUtil.d(TAG, "[deletePreDownloadFiles]: " + Arrays.toString(fileList));
            try {
                // Client delete pre-download files, means the ctrl role is ROM.
                if (BgPreDownloadManager.mConfig.getCtrlRole() == CtrlRole.NONE) {
                    BgPreDownloadManager.mConfig.setCtrlRole(CtrlRole.ROM);
                }

                PreDownloadThread.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        BgPreDownloadManager.getInstance().cleanPreDownloadFile(fileList);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                CrashInsightProxy.postException(e);
            }
        }

        /**
         * Start Pre-Download.
         *
         * @param params the param of start, include mobile network permission, speed limit, business token and auto resume by WiFi.
         */
        @Override
        public void startPreDownload(String params) {
            try {
                LogUtil.d(TAG, "[startPreDownload] " + params);

                // Parse start pre-download config.
                final PreDownloadConfig config = parseStartDownloadConfig(params);

                if (config != null && BgPreDownloadManager.getInstance().init(config)) {
                    PreDownloadThread.getInstance().runOnThread(new Runnable() {
                        @Override
                        public void run() {
                            // If no error, start download.
                            BgPreDownloadManager.getInstance().startFollow();
                        }
                    });
                } else {
                    LogUtil.d(TAG, "[startPreDownload]: parse start download config fail!");
                    startFail(mClients.get(Binder.getCallingUid()), "1");
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashInsightProxy.postException(e);
            }
        }

        /**
         * The pause function of the plug-in, which allows to pause the ongoing pre-download task of the plug-in.
         */
        @Override
        public void pausePreDownload() {
            LogUtil.d(TAG, "[pausePreDownload]");
            try {
                PreDownloadThread.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsPauseFromOuter = true;
                        BgPreDownloadManager.getInstance().stop();
                    }
                });
            } catch (Exception e) {
                CrashInsightProxy.postException(e);
            }
        }

        /**
         * Unregisters the event callback of the calling client.
         */
        @Override
        public void unregisterPreDownloadEventCallback() {
            LogUtil.d(TAG, "[unregisterPreDownloadEventCallback]: unregister IPreDownloadCallback from uid: " + Binder.getCallingUid());
            mClients.remove(Binder.getCallingUid());
        }

        /**
         * Fetch downloads info. It can be used to determine the progress of a pre download and planning the download
         */
        @Override
        public void getPreDownloadFilesInfo() {
            LogUtil.d(TAG, "[getPreDownloadFilesInfo]");
            // Force Task Update to Trigger the Callback.
            try {
                // If had file info, fetch file info directly.
                if (BgPreDownloadManager.getInstance().getTasks().status.ordinal() >= PreDownloadJobStatus.INFO_FETCH_END.ordinal()) {
                    notifyPreDownloadCallback("onFileInfo", BgPreDownloadManager.getInstance().getTasks().jobSummary);
                } else {
                    // Fetch file info, wait a moment then get callback.
                    PreDownloadThread.getInstance().runOnThread(new Runnable() {
                        @Override
                        public void run() {
                            mIsNotifyTaskInfo = true;
                            BgPreDownloadManager.getInstance().updateTask();
                        }
                    });
                }
            } catch (Exception e) {
                CrashInsightProxy.postException(e);
            }
        }

        /**
         * get the stub version.
         *
         * @return the stub version.
         */
        @Override
        public int getVersion() {
            return 1;
        }

        public PreDownloadConfig parseStartDownloadConfig(String param) {
            try {
                boolean canDownloadMobile = false;
                String token = "";
                long adjustLimitedSpeed = 0;
                boolean isAutoResumeByWiFi = false;

                if (!StringUtil.isEmpty(param)) {
                    JSONObject config = new JSONObject(param);

                    // Can download through mobile network.
                    canDownloadMobile = config.optBoolean("canDownloadMobile");

                    // Limit speed. A set value below 100 is raised to 100.
                    long limitedSpeed = config.optInt("limitedSpeed", 0);
                    if (limitedSpeed > 0 && limitedSpeed < 100) {
                        limitedSpeed = 100;
                    }

                    // Limit speed from the current config.
                    long prefixLimitedSpeed = BgPreDownloadManager.mConfig.getLimitedSpeed();
                    if (prefixLimitedSpeed != 0 && limitedSpeed != 0) {
                        // Both are set, select the smaller value to download.
                        adjustLimitedSpeed = Math.min(prefixLimitedSpeed, limitedSpeed);
                    } else {
                        // Otherwise, take the one that is set.
                        adjustLimitedSpeed = Math.max(prefixLimitedSpeed, limitedSpeed);
                    }

                    // Business token.
                    token = config.optString("token", "");
                    isAutoResumeByWiFi = config.optBoolean("isAutoResumeByWiFi", false);
                }

                return new PreDownloadConfig(canDownloadMobile, PreDownloadEnv.getPreDownloadDir(), adjustLimitedSpeed, token, CtrlRole.ROM, isAutoResumeByWiFi);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
