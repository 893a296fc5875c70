/*
 * Stand-in for the Midas billing SDK's entry point (com.tencent.midas.api.APMidasPayAPI). It records what it
 * is told (env, init requests, launched payments) and answers every payment as cancelled (unpaid) on the
 * main looper, unless a test's own call (answerNextPay / answerNextNet / addOwnedPurchase) says otherwise.
 * The inventory holds only purchases a test put there; consuming removes them.
 */
package com.tencent.midas.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.tencent.midas.api.request.APIabResult;
import com.tencent.midas.api.request.APInventory;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasNetRequest;
import com.tencent.midas.api.request.APPurchase;
import com.tencent.midas.api.request.APQueryInventoryFinishedListener;
import com.tencent.midas.api.request.OnAPConsumeFinishedListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class APMidasPayAPI {
    public static String env = "release";
    public static boolean logEnable = false;
    public static boolean initialized = false;
    public static APMidasBaseRequest initRequest = null;
    /** Every launchPay / launchNet request, in order. */
    public static final List<APMidasBaseRequest> launched = new ArrayList<>();
    public static IMidasSoCallback soCallback = null;
    private static APMidasResponse nextPay = null;
    private static String[] nextNet = null;
    private static final Map<String, APPurchase> owned = new LinkedHashMap<>();

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void setEnv(String e) {
        env = e;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void init(Context context, APMidasBaseRequest request) {
        initRequest = request;
        initialized = true;
    }

    public static void init(Context context, APMidasBaseRequest request, final ResultReceiver receiver) {
        init(context, request);
        if (receiver != null) {
            post(() -> receiver.send(0, new Bundle()));
        }
    }

    public static void setSoMonitorCallback(IMidasSoCallback callback) {
        soCallback = callback;
    }

    public static void release(Context context) {
        initialized = false;
        initRequest = null;
    }

    /** Test hook: the answer to the next launchPay (otherwise it is cancelled). */
    public static synchronized void answerNextPay(APMidasResponse response) {
        nextPay = response;
    }

    /** Test hook: the next launchNet finishes with this response and reserve (otherwise it stops). */
    public static synchronized void answerNextNet(String response, String payReserve) {
        nextNet = new String[] {response, payReserve};
    }

    /** Test hook: a paid purchase that the store still holds (reported by queryInventoryAsync). */
    public static synchronized void addOwnedPurchase(APPurchase purchase) {
        owned.put(purchase.getSku(), purchase);
    }

    public static void launchPay(Context context, APMidasBaseRequest request, final IAPMidasPayCallBack callback) {
        APMidasResponse answer;
        synchronized (APMidasPayAPI.class) {
            launched.add(request);
            answer = nextPay;
            nextPay = null;
        }
        if (answer == null) {
            answer = new APMidasResponse();
            answer.resultCode = APMidasResponse.PAYRESULT_CANCEL;
            answer.resultMsg = "cancelled";
            answer.payState = APMidasResponse.PAYSTATE_PAYCANCEL;
            answer.provideState = APMidasResponse.PROVIDESTATE_UNKOWN;
        }
        final APMidasResponse response = answer;
        post(() -> callback.MidasPayCallBack(response));
    }

    public static void launchNet(Context context, final APMidasNetRequest request, final IAPMidasNetCallBack callback) {
        final String[] answer;
        synchronized (APMidasPayAPI.class) {
            launched.add(request);
            answer = nextNet;
            nextNet = null;
        }
        post(() -> {
            if (answer == null) {
                callback.MidasNetStop(request.reqType);
            } else {
                callback.MidasNetFinish(answer[0], answer[1]);
            }
        });
    }

    public static void queryInventoryAsync(Context context, boolean querySkuDetails, List<String> skus, final APQueryInventoryFinishedListener listener) {
        final APInventory inventory = new APInventory();
        synchronized (APMidasPayAPI.class) {
            for (String sku : skus) {
                if (owned.containsKey(sku)) {
                    inventory.addPurchase(owned.get(sku));
                }
            }
        }
        post(() -> listener.onQueryInventoryFinished(new APIabResult(0, "ok"), inventory));
    }

    public static void consumeAsync(Context context, List<APPurchase> purchases, final OnAPConsumeFinishedListener listener) {
        final List<APPurchase> consumed = new ArrayList<>();
        synchronized (APMidasPayAPI.class) {
            for (APPurchase p : purchases) {
                if (owned.remove(p.getSku()) != null) {
                    consumed.add(p);
                }
            }
        }
        post(() -> listener.onConsumeFinished(consumed));
    }
}
