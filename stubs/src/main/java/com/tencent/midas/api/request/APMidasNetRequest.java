/* Stand-in for the Midas billing SDK's network request (com.tencent.midas.api.request.APMidasNetRequest). */
package com.tencent.midas.api.request;

public class APMidasNetRequest extends APMidasBaseRequest {
    public String reqType = "";
}
