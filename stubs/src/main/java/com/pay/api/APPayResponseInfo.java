/* Stand-in for the Midas open-service result (com.pay.api.APPayResponseInfo). */
package com.pay.api;

public class APPayResponseInfo {
    public int resultCode = -1;
    public String resultMsg = "";
}
