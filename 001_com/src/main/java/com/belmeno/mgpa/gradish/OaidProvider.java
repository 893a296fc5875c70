/*
 * Holds the device OAID in static state, filled from the optional OAID SDK and a
 * shared-preferences cache under the key "OAID". requestOaid starts an asynchronous request whose
 * callback acts in one of three ways. On success it stores the value in memory and the cache and
 * hands it to TDMReport. Otherwise it falls back to the cached value, or else stores the failure
 * status as a string. getOaid starts at most one request, and only when the cloud oaidSwitch is
 * on, while getOaidOrFallback retries up to three times and otherwise returns a status code
 * string.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.report.impl.tdm.TDMReport;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

public abstract class OaidProvider {

    /**
     * Starts as a status code string. Both getters treat any value of four characters or fewer as
     * not yet an OAID, e.g. a failure status -3 stored as "-3".
     */
    private static String oaid = OaidStatus.WAITING_TO_GET.codeString();

    private static boolean oaidRequested = false;
    private static int retryCount = 0;


    public static void requestOaid() {
        if (!OaidSdk.isAvailable()) {
            LogUtil.print("the sdk module is missing!");
            return;
        }
        OaidSdk.init();
        OaidCallback oaidCallback = new OaidCallback() {
            @Override
            public void onResult(int status, String oaidValue) {
                if (status == OaidStatus.SUCCESS.code) {
                    OaidProvider.oaid = oaidValue;
                    SharedPrefUtil.put("OAID", OaidProvider.oaid);
                    TDMReport.getInstance().setDeviceInfo("OAID", OaidProvider.oaid);
                } else {
                    LogUtil.debug("get device oaid failed, but try to get it from local sp cache.");
                    String cachedOaid = SharedPrefUtil.get("OAID", null);
                    if (cachedOaid != null) {
                        //从sp中获取到了oaid信息，直接使用。
                        OaidProvider.oaid = cachedOaid;
                        TDMReport.getInstance().setDeviceInfo("OAID", OaidProvider.oaid);
                    } else {
                        // Keeps the numeric status so callers can see why no value exists; its
                        // short length keeps the getters from taking it for an OAID.
                        OaidProvider.oaid = String.valueOf(status);
                    }
                }
            }
        };
        OaidSdk.requestOaid(AppUtil.getAppContext(), oaidCallback);
    }


    public static void ensureOaidRequested() {
        if (!oaidRequested && CloudConfigManager.getInstance().config.oaidSwitch) {
            requestOaid();
            // The flag is set once the request has started, so a failed asynchronous result does
            // not trigger another request along this path.
            oaidRequested = true;
        }
    }

    public static String getOaid() {
        ensureOaidRequested();
        if (oaid != null && oaid.length() > 4) {
            return oaid;
        }
        //if oaid is not retrieved yet, just try sp
        String cachedOaid = SharedPrefUtil.get("OAID", null);
        if (cachedOaid != null && cachedOaid.length() > 4) {
            return cachedOaid;
        }
        // Falls back to the in-memory value, which may still be a status code string.
        return oaid;
    }

    public static String getOaidOrFallback() {
        if (oaid != null && oaid.length() > 4) {
            return oaid;
        }
        String cachedOaid = SharedPrefUtil.get("OAID", null);
        if (cachedOaid != null && cachedOaid.length() > 4) {
            return cachedOaid;
        }
        // The checks are ordered: a missing SDK is reported before a closed switch, and both
        // before the retry limit.
        if (!OaidSdk.isAvailable()) {
            return OaidStatus.NO_DEVICE_TOKEN_MODULE.codeString();
        }
        if (!CloudConfigManager.getInstance().config.oaidSwitch) {
            return OaidStatus.CLOUD_IS_CLOSE.codeString();
        }
        if (retryCount >= 3) {
            //重试了3次均未拿到
            LogUtil.print("trying to get oaid failed for 3 times, just return!");
            return OaidStatus.VENDOR_NOT_SUPPORT.codeString();
        }
        // Each call that gets past the cache starts a new asynchronous request and returns the
        // current value at once; the result only shows on a later call.
        retryCount++;
        requestOaid();
        return oaid;
    }
}
