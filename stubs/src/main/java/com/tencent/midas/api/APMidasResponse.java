/*
 * Stand-in for the Midas billing SDK's payment result (com.tencent.midas.api.APMidasResponse).
 */
package com.tencent.midas.api;

public class APMidasResponse {
    public static final int PAYRESULT_ERROR = -1;
    public static final int PAYRESULT_SUCC = 0;
    public static final int PAYRESULT_CANCEL = 2;
    public static final int PAYRESULT_PARAMERROR = 3;
    public static final int PAYSTATE_PAYUNKOWN = -1;
    public static final int PAYSTATE_PAYSUCC = 0;
    public static final int PAYSTATE_PAYCANCEL = 1;
    public static final int PAYSTATE_PAYERROR = 2;
    public static final int PROVIDESTATE_UNKOWN = -1;
    public static final int PROVIDESTATE_SUCC = 0;

    public int resultCode = PAYRESULT_ERROR;
    public int resultInerCode = 0;
    public int realSaveNum = 0;
    public int payChannel = -1;
    public int payState = PAYSTATE_PAYUNKOWN;
    public int provideState = PROVIDESTATE_UNKOWN;
    public String resultMsg = "";
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";

    public int getResultCode() { return resultCode; }
    public int getResultInerCode() { return resultInerCode; }
    public int getPayChannel() { return payChannel; }
    public int getPayState() { return payState; }
    public int getProvideState() { return provideState; }
}
