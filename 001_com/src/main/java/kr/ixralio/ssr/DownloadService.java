/*
 * Runs a foreground service that mirrors a patch extraction's progress in an ongoing notification
 * while the app may be in the background. onStartCommand promotes the service with the
 * notification from prepareNotification, registers a network callback, and starts a thread that
 * polls patch.* values through Cocos2dxActivity.getenv every 1.2 seconds. The thread and the
 * network callback share mIsServiceWorking and mIsNetworkAvailable, and onDestroy clears the first
 * to end the loop. When polling ends with the app not in the foreground and the work complete, the
 * notification switches to a finished state and is detached from the service, and a delayed push
 * is requested; otherwise the service just stops.
 */
package kr.ixralio.ssr;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.tencent.czn.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DownloadService extends Service {
    /**
     * True from the moment a polling thread is started until onDestroy; volatile because the
     * polling thread reads it on every pass and each later start checks it so that no second
     * thread is launched.
     */
    private volatile boolean mIsServiceWorking = false;

    /**
     * Set by the network callback and read by the polling thread to choose between the progress
     * and the connection-failed notification; set to true when polling begins so the first updates
     * show progress before any callback arrives.
     */
    private boolean mIsNetworkAvailable = false;
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            mIsNetworkAvailable = true;
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            mIsNetworkAvailable = false;
        }

        @Override
        public void onCapabilitiesChanged(
                Network network,
                NetworkCapabilities networkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities);

            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        }
    };

    /**
     * startForeground and every progress update use this ID, so each notify replaces the same
     * entry; the done push uses a separate request code.
     */
    public static final int DOWNLOADING_PUSH_ID = 7001;
    public static final int DOWNLOADDONE_PUSH_ID = 7002;

    /**
     * STOP_FOREGROUND_REMOVE also removes the ongoing notification; exceptions are printed and
     * swallowed so callers in onDestroy and the polling thread continue.
     */
    private void stopDownloadService() {
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
            this.stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Exception ex) {
            Log.e("DownloadService", "stopForeground Exception onTimeout");
            ex.printStackTrace();
        } finally {
            this.stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("DownloadService", "onDestroy()");
        super.onDestroy();

        stopDownloadService();

        // unregisterNetworkCallback throws IllegalArgumentException when the callback was never
        // registered, as when onStartCommand rejected the start before requestNetwork ran.
        try {
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Cleared last so the polling thread leaves its loop on its next check and skips the
        // completion branch.
        mIsServiceWorking = false;
    }

    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A denied foreground-service permission or a null intent ends the start at once, without
        // promoting the service.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_DENIED ||
        intent == null) {
            stopDownloadService();
            return START_NOT_STICKY;
        }

        // True when ACCESS_NETWORK_STATE is granted; when false, every progress update takes the
        // connection-failed branch.
        boolean needCheckNetworkStatePermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_DENIED);

        // One builder is created per start and captured by the polling thread's runnables, so
        // later updates modify the same icon, progress and text set here and in
        // prepareNotification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, LocalPushBridge.NOTIFICATION_CHANNEL_ID);

        try {
            // This runs on every start, including repeats, before the mIsServiceWorking guard, so
            // each start request gets its startForeground call while only the first start launches
            // polling.
            startForeground(DOWNLOADING_PUSH_ID, prepareNotification(builder));
        } catch (Exception ex) {
            ex.printStackTrace();

            return START_NOT_STICKY;
        }

        if (mIsServiceWorking) {
            return START_NOT_STICKY;
        }

        mIsServiceWorking = true;
        mIsNetworkAvailable = true;

        ConnectivityManager connectivityManager = this.getSystemService(ConnectivityManager.class);
        // Asks for an internet-capable network on Wi-Fi or cellular; onAvailable and onLost for it
        // drive mIsNetworkAvailable.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        connectivityManager.requestNetwork(request, networkCallback);

        final NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        new Thread(){
            public void run(){
                super.run();

                String status = Cocos2dxActivity.getenv("patch.status", "");
                // Decided once from the status at thread start: any other status, such as
                // complete, skips the loop and goes straight to the completion checks with
                // extractRate still 0.
                final boolean needFileExtract = status.equals("downloading") || status.equals("ask_download");

                double extractRate = 0.0;
                while(mIsServiceWorking && extractRate < 1.0 && needFileExtract ) {
                    status = Cocos2dxActivity.getenv("patch.status", "");
                    // Ratio of extracted to total units; e.g. 250 of 1000 gives 0.25, shown as
                    // 25.0% with progress 25 of 100, and 12345 of 100000 gives 0.12345, which the
                    // times-10000 truncation shows as 12.34%.
                    extractRate = (double)Long.parseLong(Cocos2dxActivity.getenv("patch.extract_complete", "0")) / Long.parseLong(Cocos2dxActivity.getenv("patch.extract_total", "1"));
                    final double finalExtractRate = extractRate;
                    final String download_status = getString(R.string.download_ing) + " " + ((int)(finalExtractRate * 10000) / 100.0) + "%";
                    final boolean finalNetworkAvaiable = needCheckNetworkStatePermission && mIsNetworkAvailable;
                    // Notification updates are posted to the main activity's UI thread rather than
                    // made on this worker thread.
                    BaseActivity.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (builder != null) {

                                if (finalNetworkAvaiable) {

                                    builder.setSmallIcon(android.R.drawable.stat_sys_download);
                                    builder.setProgress(100, (int)(finalExtractRate*100), false);
                                    builder.setContentText(download_status);
                                }
                                else {
                                    builder.setSmallIcon(android.R.drawable.stat_notify_error);
                                    builder.setProgress(100, (int)(finalExtractRate*100), false);
                                    builder.setContentText(getString(R.string.connection_failed));
                                }
                                notificationManager.notify(DOWNLOADING_PUSH_ID, builder.build());
                            }
                        }
                    });
                    try {
                        // 3 * 400 = 1200 ms between polls; an interrupt ends polling early.
                        sleep(3 * 400);
                    }
                    catch (InterruptedException i) {
                        break;
                    }
                }

                if (mIsServiceWorking) {
                    // With the app in the foreground the notification is simply removed, since
                    // stopDownloadService uses STOP_FOREGROUND_REMOVE.
                    if (BaseActivity.isActivityForeground()) {
                        stopDownloadService();
                    } else {
                        // Completion is accepted either from the status string or from a ratio of
                        // exactly 1.0; otherwise nothing more is done here.
                        if (status.equals("complete") || extractRate == 1.0) {
                            BaseActivity.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (builder != null) {
                                        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                                        builder.setContentText(getString(R.string.download_complete));

                                        notificationManager.notify(DOWNLOADING_PUSH_ID, builder.build());
                                        // STOP_FOREGROUND_DETACH leaves the finished notification
                                        // on screen after the service stops, unlike
                                        // STOP_FOREGROUND_REMOVE.
                                        stopForeground(STOP_FOREGROUND_DETACH);
                                        stopSelf();

                                        String pushTimeStr = Cocos2dxActivity.getenv("app.download.push.secs", "");

                                        // Defaults to 86400 (24 * 60 * 60); a numeric
                                        // app.download.push.secs such as "3600" overrides it, and
                                        // an unparsable value is logged and ignored.
                                        int pushTime = 24 * 60 * 60;
                                        if (!"".equals(pushTimeStr)) {
                                            try {
                                                pushTime = Integer.parseInt(pushTimeStr);
                                            } catch (NumberFormatException nfe) {
                                                Log.d("DownloadService", nfe.toString());
                                            }
                                        }

                                        PushLocal.addPush(
                                                DOWNLOADDONE_PUSH_ID
                                                , pushTime
                                                , ""
                                                , getString(R.string.download_complete_notice)
                                                , ""
                                        );
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }.start();

        // Returned on every path, so the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Builds the initial notification that opens SuperActivity when tapped, posts it under
     * DOWNLOADING_PUSH_ID and returns it for startForeground.
     */
    private Notification prepareNotification(NotificationCompat.Builder builder) {
        Intent moveToFront = new Intent(this, SuperActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, moveToFront, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setSmallIcon(R.drawable.ic_small);
        // Max 1, progress 0 and indeterminate true show a moving bar until the first poll sets
        // real values.
        builder.setProgress(1, 0, true);
        builder.setContentIntent(pendingIntent);
        builder.setSilent(true);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // For Android 8.0 and above.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel uses IMPORTANCE_LOW and the builder is silent, so progress updates make
            // no sound; creating a channel whose ID already exists adds no second channel.
            nm.createNotificationChannel(new NotificationChannel(LocalPushBridge.NOTIFICATION_CHANNEL_ID, "SSR", NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(LocalPushBridge.NOTIFICATION_CHANNEL_ID);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        Notification notification = builder.build();
        nm.notify(DOWNLOADING_PUSH_ID, notification);

        return notification;
    }
}
