/* Stand-in for the Midas billing SDK's subscription request (com.tencent.midas.api.request.APMidasSubscribeRequest). */
package com.tencent.midas.api.request;

public class APMidasSubscribeRequest extends APMidasMonthRequest {
    public String productId = "";
}
