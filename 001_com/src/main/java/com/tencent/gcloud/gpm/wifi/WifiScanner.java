/*
 * Gathers Wi-Fi link data for native reporting in two halves that share the mDuringScan flag.
 * ScanWifi checks that the device is on Wi-Fi and that the interval has passed. It then starts an
 * access-point scan through a reflectively loaded helper and queues a host probe on a single
 * worker thread. wifiScanReceiver then handles one results broadcast while the app is in the
 * foreground: it matches the connected BSSID, counts overlapping access points and passes the
 * figures to GPMNativeHelper.postWifiInfo. The lifecycle callbacks toggle the foreground flag, and
 * onDestroy stops the worker and unregisters the receiver.
 */
package com.tencent.gcloud.gpm.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.tencent.gcloud.gpm.apm.ActivityStatusChangedInterface;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class WifiScanner implements ActivityStatusChangedInterface {
    /**
     * Volatile because the lifecycle callbacks write it and the receiver reads it; it starts true
     * so results count before any callback arrives.
     */
    private volatile boolean mIsForeground = true;
    /**
     * Raised by ScanWifi and cleared on a failed start or by the first results broadcast, so
     * broadcasts from scans not started here are ignored.
     */
    private volatile boolean mDuringScan = false;
    private final WifiManager mWifiManager;
    Context mContext = null;
    /**
     * Held in seconds, not milliseconds, to match the interval check in ScanWifi.
     */
    private long mLastScanTime = 0;
    /**
     * Minimum number of seconds between scans; zero disables ScanWifi.
     */
    private int mScanInterval;
    private ExecutorService mSingleThreadPool = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "APM-Scanner");
        }
    });

    /**
     * Field initializers run before this body, so wifiScanReceiver is already set here although it
     * is declared below. Because the receiver is registered here, onDestroy must be called to
     * unregister it.
     */
    public WifiScanner(Context context, APMCCStrategy cc) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mScanInterval = cc.getWifiScanInterval();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mContext.registerReceiver(wifiScanReceiver, filter);
    }

    private boolean IsConnectWifi() {
        try {
            ConnectivityManager systemService = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (systemService == null) {
                return false;
            }
            NetworkInfo wifiInfo = systemService.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return (wifiInfo != null && wifiInfo.isConnectedOrConnecting());
        } catch (Exception e) {
            GPMLogger.i(e.getMessage());
            return false;
        }
    }
    public void ScanWifi() {
        if (mWifiManager == null || mScanInterval == 0) {
            return;
        }

        if (!IsConnectWifi()) {
            GPMLogger.i("Can not scan wifi info, no connect");
            return;
        }

        long currentTime = System.currentTimeMillis() / 1000;
        // Example with an interval of 60: after a scan at 1000 s, a call at 1030 s fails because
        // 1030 < 1060, and a call at 1060 s proceeds.
        if (currentTime < (mLastScanTime + mScanInterval)) {
            GPMLogger.i("Failed to scan wifi info, too often");
            return;
        }

        WifiInfo currentWifiInfo = null;
        try{
            currentWifiInfo = mWifiManager.getConnectionInfo();
        }catch (Exception e){
            GPMLogger.d(e.getMessage());
        }

        if (null == currentWifiInfo ) {
            return;
        }
        mDuringScan = true;
        // Recorded before the start attempt, so a failed start still uses up the interval.
        mLastScanTime = currentTime;
        GPMLogger.d("scan wifi");
        boolean startScanSuc = false;
        try {
            // If this reflective call throws, mDuringScan is cleared and the method returns with no
            // host task queued.
            Class<?> wifiHelperClass = Class.forName("com.tencent.gcloud.gpm.apm.WifiHelper");
            Method method = wifiHelperClass.getMethod("startScanByJar", WifiManager.class);
            startScanSuc =(Boolean) method.invoke(null, mWifiManager);
        } catch (Exception e) {
            mDuringScan = false;
            GPMLogger.w("scan wifi " + e.getMessage());
            return;
        }
        try {
            // A refused start only clears the flag; the host probe below is still queued.
            if (!startScanSuc) {
                GPMLogger.i("failed to scan wifi");
                mDuringScan = false;
            }
        } catch(Exception e) {
            GPMLogger.w("scan wifi " + e.getMessage());
        }

        final WifiInfo finalCurrentWifiInfo = currentWifiInfo;
        // The probe takes the dotted and integer forms of the same address plus the prefix length,
        // then runs WifiHostTask. Any exception is swallowed so the worker thread survives.
        mSingleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String subIp = getInternalWifiIpAddress(finalCurrentWifiInfo.getIpAddress(), String.class);
                    int network = getInternalWifiIpAddress(finalCurrentWifiInfo.getIpAddress(), Integer.class);
                    int subnet = getInternalWifiSubnet(subIp);
                    WifiHostTask hostTask = new WifiHostTask(network, subnet);
                    hostTask.ExecuteScan();
                } catch (Exception e) {

                }
            }
        });
    }

    BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returning here leaves mDuringScan set, so the next broadcast received in the
            // foreground is still taken.
            if (!mIsForeground || null == mWifiManager) {
                return;
            }
            final String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                if (!mDuringScan) {
                    return;
                }
                // Cleared before the EXTRA_RESULTS_UPDATED check, so one broadcast ends the scan
                // even when it carries no fresh results.
                mDuringScan = false;
                boolean ret = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                if (!ret) {
                    return;
                }
                try {
                    WifiInfo currentWifiInfo = mWifiManager.getConnectionInfo();
                    if (null == currentWifiInfo) {
                        return;
                    }
                    WifiDetail currentWifi = new WifiDetail(currentWifiInfo);
                    List<ScanResult> scanResults = null;
                    try {
                        Class<?> wifiHelperClass = Class.forName("com.tencent.gcloud.gpm.apm.WifiHelper");
                        Method method = wifiHelperClass.getMethod("getScanResultsByJar", WifiManager.class);
                        scanResults =(List<ScanResult>) method.invoke(null, mWifiManager);
                    } catch (Exception e) {

                    }
                    // A failed reflective call leaves this null, and then nothing is posted.
                    if (null == scanResults) {
                        return;
                    }
                    for (ScanResult result : scanResults) {
                        if (!result.BSSID.equals(currentWifi.getBssid())) {
                            continue;
                        }
                        currentWifi.SetScanInfo(result);
                    }
                    int interference = 0;
                    // The connected BSSID is skipped so it never counts as interfering with
                    // itself.
                    for (ScanResult result : scanResults) {
                        if (result.BSSID.equals(currentWifi.getBssid())) {
                            continue;
                        }
                        if (intersect(currentWifi.getRangeList(), WifiDetail.GetWifiRangeListByScanResult(result))) {
                            interference += 1;
                        }
                    }
                    GPMLogger.d("wifi interference " + interference);
                    // The band is sent as its enum ordinal, so reordering that enum changes the
                    // value native code receives.
                    GPMNativeHelper.postWifiInfo(currentWifi.getGateIp(),
                            currentWifi.getWiFiBand().ordinal(),
                            currentWifi.getSpeed(),
                            currentWifi.getLevel(),
                            currentWifi.getWiFiWidth().getFrequencyWidth(),
                            interference);
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Decided by the first pair of each list. For (10,30) and (20,40), 10 <= 20, so the result is
     * 30 > 20, which is true. For (10,20) and (20,40) the result is 20 > 20, which is false, so
     * ranges that only touch at their ends do not overlap. An empty list on either side gives
     * false.
     */
    private boolean intersect(List<Pair<Integer, Integer>> range1,
                              List<Pair<Integer, Integer>> range2) {
        outer:
        for (Pair<Integer, Integer> part1 : range1) {
            int left1 = part1.first.intValue();
            int right1 = part1.second.intValue();
            for (Pair<Integer, Integer> part2 : range2) {
                int left2 = part2.first.intValue();
                int right2 = part2.second.intValue();
                if (left1 <= left2)
                    return right1 > left2;
                else if (left1 < right2)
                    return true;
                break outer;
            }
        }
        return false;
    }
    private int getInternalWifiSubnet(String subIp) {
        DhcpInfo d = mWifiManager.getDhcpInfo();
        if (null == d) {
            return 0;
        }

        // the DHCP server may report an illegal netmask; then look up the
        // network prefix length of the matching interface address instead
        int mask = Integer.bitCount(d.netmask);
        if (mask < 4 || mask > 32) {
            try {
                InetAddress inentAddress = InetAddress.getByName(subIp);
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inentAddress);
                if (networkInterface == null) {
                    return 0;
                }
                List<InterfaceAddress> addrlist = networkInterface.getInterfaceAddresses();
                for (InterfaceAddress addr:addrlist) {
                    if ((null != inentAddress) && (inentAddress.equals(addr.getAddress()))) {
                        return(addr.getNetworkPrefixLength());
                    }
                }
            } catch (SocketException excep) {
            } catch (UnknownHostException excep) {
            }
        }
        return mask;
    }
    private <T> T getInternalWifiIpAddress(int iAddr, Class<T> type) throws UnknownHostException, Exception{
        // On a little-endian platform the bytes are reversed; for example 0x0100A8C0 becomes
        // 0xC0A80001, which getByAddress reads as 192.168.0.1.
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            iAddr = Integer.reverseBytes(iAddr);
        }
        byte[] byteaddr = BigInteger.valueOf(iAddr).toByteArray();

        // String.class passes this test and gets the dotted text; Integer.class gets the address
        // rebuilt as an int.
        if (type.isInstance("")) {
            return type.cast(InetAddress.getByAddress(byteaddr).getHostAddress());
        } else {
            BigInteger i = new BigInteger(InetAddress.getByAddress(byteaddr).getAddress());
            return type.cast(i.intValue());

        }
    }

    @Override
    public void backgroud() {
        mIsForeground = false;
    }

    @Override
    public void foreground() {
        mIsForeground = true;
    }

    @Override
    public void onDestroy() {
        // Shut down first, so already queued probes may finish but no new ones are accepted; an
        // unregister failure is only logged.
        mSingleThreadPool.shutdown();
        if (null == mContext || null == wifiScanReceiver) {
            return;
        }
        try {
            mContext.unregisterReceiver(wifiScanReceiver);
        } catch (Exception e) {
            GPMLogger.e("unregister error: " + e.getMessage());
        }
    }
}
