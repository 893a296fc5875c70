/*
 * Receives payment SDK callbacks and forwards each one to a native method, passing along the long
 * held in _serviceptr. That value comes from the one-argument constructor or SetPtr, and the
 * no-argument constructor leaves it at 0. Net results are collapsed into a single native call with
 * a status of 0 (success), 1 (error) or 2 (stop).
 */
package com.tencent.apollo.plugin.midas;

import android.app.Activity;
import android.util.Log;

import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayOpenServiceCallBack;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasNetCallBack;
import com.tencent.midas.api.IAPMidasPayCallBack;

public class CallbackHelper extends Activity implements IAPPayOpenServiceCallBack, IAPMidasNetCallBack, IAPMidasPayCallBack {

    private String _tag = "[CallbackHelper]";

    /**
     * Passed unchanged as the first argument of every native call; Java code never reads it
     * otherwise.
     */
    private long _serviceptr;

    public CallbackHelper() {

    }

    public CallbackHelper(long ptr) {
        _serviceptr = ptr;
    }

    /**
     * Replaces the stored value; callbacks that arrive after this call pass the new value.
     */
    public void SetPtr(long ptr) {
        _serviceptr = ptr;
    }

//IAPMidasPayCallBack

    public void MidasPayNeedLogin() {
        // Forwards the login request with no other data.
        cbMidasPayNeedLogin(_serviceptr);
    }

    public void MidasPayCallBack(APMidasResponse response) {
        // Forwards the response fields in the native parameter order; resultInerCode fills the
        // native resultInnerCode parameter.
        cbMidasPayCallback(_serviceptr,
                response.resultCode,
                response.resultInerCode,
                response.realSaveNum,
                response.payChannel,
                response.payState,
                response.provideState,
                response.resultMsg,
                response.extendInfo,
                response.payReserve1,
                response.payReserve2,
                response.payReserve3);
    }

//IAPMidasNetCallBack

    //net --> error
    private final int APO_PAY_MP_STATUS_SUCC = 0;
    private final int APO_PAY_MP_STATUS_ERR = 1;
    private final int APO_PAY_MP_STATUS_STOP = 2;

    /**
     * Status 1 marks an error, and the SDK's responseCode, resultCode and resultMsg are passed
     * through as given.
     */
    public void MidasNetError(String responseCode, int resultCode, String resultMsg) {
        Log.i(_tag, "[MidasNetError]" + responseCode + " " + resultCode + " " + resultMsg);
        cbMidasNetCallback(_serviceptr, APO_PAY_MP_STATUS_ERR, responseCode, resultCode, resultMsg);
    }

    //net --> stop
    public void MidasNetStop(String responseCode) {
        Log.i(_tag, "[MidasNetStop]:" + responseCode);
        // A stop has no result code or message, so 0 and an empty string fill those slots.
        cbMidasNetCallback(_serviceptr, APO_PAY_MP_STATUS_STOP, responseCode, 0, "");
    }

    //net --> finish
    public void MidasNetFinish(String response, String payReserve) {
        Log.i(_tag, "[MidasNetFinish]:" + response + " " + payReserve);
        // On finish, response travels in the responseCode slot and payReserve in the resultMsg
        // slot, with status 0 and resultCode 0.
        cbMidasNetCallback(_serviceptr, APO_PAY_MP_STATUS_SUCC, response, 0, payReserve);
    }

//IAPPayOpenServiceCallBack

    public void PayOpenServiceNeedLogin() {

        Log.i(_tag, "[PayOpenServiceNeedLogin]");
        // Reuses the same native login hook as MidasPayNeedLogin, so native code receives both
        // login requests in the same form.
        cbMidasPayNeedLogin(_serviceptr);
    }

    public void PayOpenServiceCallBack(APPayResponseInfo info) {
        // Only logs; nothing from info is forwarded to native code.
        Log.i(_tag, "[PayOpenServiceCallBack]");
    }

//jni

    private native void cbMidasNetCallback(long ptr, int status, String responseCode, int resultCode, String resultMsg);

    /**
     * Parameter order must match the call in MidasPayCallBack and the native implementation.
     */
    private native void cbMidasPayCallback(long ptr,
                                           int resultCode,
                                           int resultInnerCode,
                                           int realSaveNum,
                                           int payChannel,
                                           int payState,
                                           int provideState,
                                           String resultMsg,
                                           String extendInfo,
                                           String payReserve1,
                                           String payReserve2,
                                           String payReserve3);

    /**
     * Called from both login callbacks with only the stored pointer.
     */
    private native void cbMidasPayNeedLogin(long ptr);
}
