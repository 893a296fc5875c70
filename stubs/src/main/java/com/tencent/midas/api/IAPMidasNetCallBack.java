/* Stand-in for the Midas billing SDK's network-request callback (com.tencent.midas.api.IAPMidasNetCallBack). */
package com.tencent.midas.api;

public interface IAPMidasNetCallBack {
    void MidasNetError(String responseCode, int resultCode, String resultMsg);

    void MidasNetStop(String responseCode);

    void MidasNetFinish(String response, String payReserve);
}
