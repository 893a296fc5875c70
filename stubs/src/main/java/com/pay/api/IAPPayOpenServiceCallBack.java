/* Stand-in for the Midas open-service callback (com.pay.api.IAPPayOpenServiceCallBack). */
package com.pay.api;

public interface IAPPayOpenServiceCallBack {
    void PayOpenServiceNeedLogin();

    void PayOpenServiceCallBack(APPayResponseInfo info);
}
