/* Stand-in for the Midas billing SDK's month-service request (com.tencent.midas.api.request.APMidasMonthRequest). */
package com.tencent.midas.api.request;

public class APMidasMonthRequest extends APMidasBaseRequest {
    public String serviceCode = "";
    public String serviceName = "";
    public String remark = "";
    public int serviceType = 0;
    public boolean autoPay = false;
}
