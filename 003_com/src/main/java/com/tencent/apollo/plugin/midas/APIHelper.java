/*
 * Static entry points that turn long flat argument lists into payment SDK request objects and
 * start them. Init sets the environment and logging, then initializes the SDK with an
 * APMidasGameRequest built from the session fields. The pay methods fill a game, goods, month or
 * subscribe request with the same shared fields plus their own extras, and pass it with an
 * IAPMidasPayCallBack to APMidasPayAPI.launchPay. LaunchNet fills an APMidasNetRequest and sends
 * it to launchNet with an IAPMidasNetCallBack. No state is kept between calls: each method builds
 * a fresh request and hands it off.
 */
package com.tencent.apollo.plugin.midas;

import android.app.Activity;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.IAPMidasNetCallBack;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APMidasMonthRequest;
import com.tencent.midas.api.request.APMidasNetRequest;
import com.tencent.midas.api.request.APMidasSubscribeRequest;

public class APIHelper {

    /**
     * Copies the account and session fields into a new game request. Here the reserv argument goes
     * to the request's reserv field, while the pay methods store their reserv argument in
     * saveValue. Fields this method does not set, such as zoneId, keep the values a new request
     * starts with.
     */
    public static void Init(Activity atv,
                            String env,
                            boolean enablelog,
                            String offerId,
                            String reserv,
                            String openId,
                            String openKey,
                            String sessionId,
                            String sessionType,
                            String pf,
                            String pfKey) {
        APMidasGameRequest initRequest = new APMidasGameRequest();
        initRequest.offerId = offerId;
        initRequest.reserv = reserv;
        initRequest.openId = openId;
        initRequest.openKey = openKey;
        initRequest.sessionId = sessionId;
        initRequest.sessionType = sessionType;
        initRequest.pf = pf;
        initRequest.pfKey = pfKey;
        // setEnv and setLogEnable run before init, so both settings are in place when init
        // receives the request.
        APMidasPayAPI.setEnv(env);
        APMidasPayAPI.setLogEnable(enablelog);
        APMidasPayAPI.init(atv, initRequest);
    }

    /**
     * Builds a game request for a payment. Argument names do not map one to one onto field names:
     * resid becomes resId, and mpmallType and mph5Url become mallType and h5Url. The other pay
     * methods repeat this same mapping for their shared fields.
     */
    public static void Pay(Activity atv,
                           IAPMidasPayCallBack callback,

                           String offerId,
                           String openId,
                           String openKey,
                           String sessionId,
                           String sessionType,
                           String zoneId,
                           String pf,
                           String pfKey,
                           String reserv,

                           boolean isCanChange,
                           int resid,
                           byte[] resData,
                           String acctType,

                           String mpreserv,
                           int mpmallType,
                           String mph5Url,

                           String mppayChannel,
                           String mpdiscountType,
                           String mpdiscountUrl,
                           String mpdrmInfo,
                           String mpdiscountid,
                           String mpextras,

                           String unit,
                           boolean isShowNum,
                           boolean isShowListOtherNum,
                           int gameLogo

    ) {
        APMidasGameRequest request = new APMidasGameRequest();

        request.offerId = offerId;
        request.openId = openId;
        request.openKey = openKey;
        request.sessionId = sessionId;
        request.sessionType = sessionType;
        request.zoneId = zoneId;
        request.pf = pf;
        request.pfKey = pfKey;
        // saveValue takes the reserv argument. The request's own reserv field is filled from
        // mpreserv below. For example, passing reserv "a" and mpreserv "b" gives saveValue "a" and
        // reserv "b".
        request.saveValue = reserv;

        request.isCanChange = isCanChange;
        request.resId = resid;
        request.resData = resData;
        request.acctType = acctType;
        request.reserv = mpreserv;

        request.mallType = mpmallType;
        request.h5Url = mph5Url;

        // The mp-prefixed arguments are written into the nested mpInfo object in place. This
        // relies on a newly built request already holding mpInfo; if it were null, these writes
        // would throw NullPointerException. mpdiscountid is stored in the field spelled discoutId.
        request.mpInfo.payChannel = mppayChannel;
        request.mpInfo.discountType = mpdiscountType;
        request.mpInfo.discountUrl = mpdiscountUrl;
        request.mpInfo.drmInfo = mpdrmInfo;
        request.mpInfo.discoutId = mpdiscountid;
        request.mpInfo.extras = mpextras;

        // unit and the two display flags go into the nested extendInfo object, which must also
        // already exist on the new request.
        request.extendInfo.unit = unit;
        request.extendInfo.isShowNum = isShowNum;
        request.extendInfo.isShowListOtherNum = isShowListOtherNum;
        request.gameLogo = gameLogo;
        // Nothing is returned here; the filled request and the caller's callback are passed
        // together to launchPay.
        APMidasPayAPI.launchPay(atv, request, callback);
    }

    /**
     * Builds a goods request with the same shared fields and mapping as Pay, plus tokenType, the
     * product id and goodsTokenUrl. The prodcutId argument is stored in a field with the same
     * spelling.
     */
    public static void launchPayGoods(Activity atv,

                                      IAPMidasPayCallBack callback,

                                      String offerId,
                                      String openId,
                                      String openKey,
                                      String sessionId,
                                      String sessionType,
                                      String zoneId,
                                      String pf,
                                      String pfKey,
                                      String reserv,

                                      boolean isCanChange,
                                      int resid,
                                      byte[] resData,
                                      String acctType,

                                      String mpreserv,
                                      int mpmallType,
                                      String mph5Url,

                                      String mppayChannel,
                                      String mpdiscountType,
                                      String mpdiscountUrl,
                                      String mpdrmInfo,
                                      String mpdiscountid,
                                      String mpextras,

                                      String unit,
                                      boolean isShowNum,
                                      boolean isShowListOtherNum,

                                      int tokenType,
                                      String prodcutId,
                                      String goodsTokenUrl,

                                      int gameLogo

    ) {
        APMidasGoodsRequest request = new APMidasGoodsRequest();
        request.offerId = offerId;
        request.openId = openId;
        request.openKey = openKey;
        request.sessionId = sessionId;
        request.sessionType = sessionType;
        request.zoneId = zoneId;
        request.pf = pf;
        request.pfKey = pfKey;
        // The three goods-only values are mixed in among the shared fields. Their position does
        // not matter, because each assignment targets a separate field.
        request.tokenType = tokenType;
        request.prodcutId = prodcutId;
        request.saveValue = reserv;
        request.goodsTokenUrl = goodsTokenUrl;

        request.isCanChange = isCanChange;
        request.resId = resid;
        request.resData = resData;
        request.acctType = acctType;
        request.reserv = mpreserv;

        request.mallType = mpmallType;
        request.h5Url = mph5Url;

        request.mpInfo.payChannel = mppayChannel;
        request.mpInfo.discountType = mpdiscountType;
        request.mpInfo.discountUrl = mpdiscountUrl;
        request.mpInfo.drmInfo = mpdrmInfo;
        request.mpInfo.discoutId = mpdiscountid;
        request.mpInfo.extras = mpextras;

        request.extendInfo.unit = unit;
        request.extendInfo.isShowNum = isShowNum;
        request.extendInfo.isShowListOtherNum = isShowListOtherNum;
        request.gameLogo = gameLogo;

        // launchPay is called the same way as in Pay; only the request object differs.
        APMidasPayAPI.launchPay(atv, request, callback);

    }

    /**
     * Builds a month request: the shared fields as in Pay, then five service fields. servicecode
     * maps to serviceCode, and the apMidasMonthRequest_ prefixed arguments map to serviceName,
     * remark, serviceType and autoPay.
     */
    public static void LauncPayMonth(Activity atv,

                                     IAPMidasPayCallBack callback,

                                     String offerId,
                                     String openId,
                                     String openKey,
                                     String sessionId,
                                     String sessionType,
                                     String zoneId,
                                     String pf,
                                     String pfKey,
                                     String reserv,

                                     boolean isCanChange,
                                     int resid,
                                     byte[] resData,
                                     String acctType,

                                     String mpreserv,
                                     int mpmallType,
                                     String mph5Url,

                                     String mppayChannel,
                                     String mpdiscountType,
                                     String mpdiscountUrl,
                                     String mpdrmInfo,
                                     String mpdiscountid,
                                     String mpextras,

                                     String unit,
                                     boolean isShowNum,
                                     boolean isShowListOtherNum,

                                     String servicecode,
                                     String apMidasMonthRequest_servicename,
                                     String apMidasMonthRequest_remark,
                                     int apMidasMonthRequest_servicetype,
                                     boolean apMidasMonthRequest_autopay,

                                     int gameLogo) {
        APMidasMonthRequest apMidasMonthRequest = new APMidasMonthRequest();
        apMidasMonthRequest.offerId = offerId;
        apMidasMonthRequest.openId = openId;
        apMidasMonthRequest.openKey = openKey;
        apMidasMonthRequest.sessionId = sessionId;
        apMidasMonthRequest.sessionType = sessionType;
        apMidasMonthRequest.zoneId = zoneId;
        apMidasMonthRequest.pf = pf;
        apMidasMonthRequest.pfKey = pfKey;
        apMidasMonthRequest.saveValue = reserv;

        apMidasMonthRequest.isCanChange = isCanChange;
        apMidasMonthRequest.resId = resid;
        apMidasMonthRequest.resData = resData;
        apMidasMonthRequest.acctType = acctType;
        apMidasMonthRequest.reserv = mpreserv;

        apMidasMonthRequest.mallType = mpmallType;
        apMidasMonthRequest.h5Url = mph5Url;

        apMidasMonthRequest.mpInfo.payChannel = mppayChannel;
        apMidasMonthRequest.mpInfo.discountType = mpdiscountType;
        apMidasMonthRequest.mpInfo.discountUrl = mpdiscountUrl;
        apMidasMonthRequest.mpInfo.drmInfo = mpdrmInfo;
        apMidasMonthRequest.mpInfo.discoutId = mpdiscountid;
        apMidasMonthRequest.mpInfo.extras = mpextras;

        apMidasMonthRequest.extendInfo.unit = unit;
        apMidasMonthRequest.extendInfo.isShowNum = isShowNum;
        apMidasMonthRequest.extendInfo.isShowListOtherNum = isShowListOtherNum;


        // The service fields are set after mpInfo and extendInfo, but each field is independent,
        // so this order does not change the request.
        apMidasMonthRequest.serviceCode = servicecode;
        apMidasMonthRequest.serviceName = apMidasMonthRequest_servicename;
        apMidasMonthRequest.remark = apMidasMonthRequest_remark;
        apMidasMonthRequest.serviceType = apMidasMonthRequest_servicetype;
        apMidasMonthRequest.autoPay = apMidasMonthRequest_autopay;
        apMidasMonthRequest.gameLogo = gameLogo;

        // Uses the same launchPay entry and callback handling as the other pay methods.
        APMidasPayAPI.launchPay(atv, apMidasMonthRequest, callback);
    }

    /**
     * Builds a subscribe request that takes the same service fields as LauncPayMonth, still under
     * their apMidasMonthRequest_ argument names, plus productId. Unlike launchPayGoods, the
     * product id here goes to a field spelled productId.
     */
    public static void LaunchMC(Activity atv,

                                IAPMidasPayCallBack callback,
                                String offerId,
                                String openId,
                                String openKey,
                                String sessionId,
                                String sessionType,
                                String zoneId,
                                String pf,
                                String pfKey,
                                String reserv,
                                boolean isCanChange,
                                int resid,
                                byte[] resData,
                                String acctType,

                                String mpreserv,
                                int mpmallType,
                                String mph5Url,

                                String mppayChannel,
                                String mpdiscountType,
                                String mpdiscountUrl,
                                String mpdrmInfo,
                                String mpdiscountid,
                                String mpextras,

                                String unit,
                                boolean isShowNum,
                                boolean isShowListOtherNum,

                                String servicecode,
                                String apMidasMonthRequest_servicename,
                                String apMidasMonthRequest_remark,
                                int apMidasMonthRequest_servicetype,
                                boolean apMidasMonthRequest_autopay,

                                String productId,
                                int gameLogo) {
        APMidasSubscribeRequest apMidasSubscribeRequest = new APMidasSubscribeRequest();
        apMidasSubscribeRequest.offerId = offerId;
        apMidasSubscribeRequest.openId = openId;
        apMidasSubscribeRequest.openKey = openKey;
        apMidasSubscribeRequest.sessionId = sessionId;
        apMidasSubscribeRequest.sessionType = sessionType;
        apMidasSubscribeRequest.zoneId = zoneId;
        apMidasSubscribeRequest.pf = pf;
        apMidasSubscribeRequest.pfKey = pfKey;
        apMidasSubscribeRequest.saveValue = reserv;

        apMidasSubscribeRequest.isCanChange = isCanChange;
        apMidasSubscribeRequest.resId = resid;
        apMidasSubscribeRequest.resData = resData;
        apMidasSubscribeRequest.acctType = acctType;
        apMidasSubscribeRequest.reserv = mpreserv;

        apMidasSubscribeRequest.mallType = mpmallType;
        apMidasSubscribeRequest.h5Url = mph5Url;

        apMidasSubscribeRequest.mpInfo.payChannel = mppayChannel;
        apMidasSubscribeRequest.mpInfo.discountType = mpdiscountType;
        apMidasSubscribeRequest.mpInfo.discountUrl = mpdiscountUrl;
        apMidasSubscribeRequest.mpInfo.drmInfo = mpdrmInfo;
        apMidasSubscribeRequest.mpInfo.discoutId = mpdiscountid;
        apMidasSubscribeRequest.mpInfo.extras = mpextras;

        apMidasSubscribeRequest.extendInfo.unit = unit;
        apMidasSubscribeRequest.extendInfo.isShowNum = isShowNum;
        apMidasSubscribeRequest.extendInfo.isShowListOtherNum = isShowListOtherNum;

        // The service fields are copied exactly as in LauncPayMonth, so keep the two methods in
        // step if this mapping changes.
        apMidasSubscribeRequest.serviceCode = servicecode;
        apMidasSubscribeRequest.serviceName = apMidasMonthRequest_servicename;
        apMidasSubscribeRequest.remark = apMidasMonthRequest_remark;
        apMidasSubscribeRequest.serviceType = apMidasMonthRequest_servicetype;
        apMidasSubscribeRequest.autoPay = apMidasMonthRequest_autopay;

        // productId is the only value this method adds on top of the month-style fields.
        apMidasSubscribeRequest.productId = productId;
        apMidasSubscribeRequest.gameLogo = gameLogo;

        APMidasPayAPI.launchPay(atv, apMidasSubscribeRequest, callback);

    }


    public static void Uninit() {
    }

    /**
     * Builds a net request with the shared fields and a request type string, then calls launchNet
     * instead of launchPay. It takes an IAPMidasNetCallBack and has no gameLogo argument, so that
     * field keeps the value a new request starts with.
     */
    public static void LaunchNet(Activity atv,
                                 IAPMidasNetCallBack callback,

                                 String offerId,
                                 String openId,
                                 String openKey,
                                 String sessionId,
                                 String sessionType,
                                 String zoneId,
                                 String pf,
                                 String pfKey,
                                 String reserv,

                                 boolean isCanChange,
                                 int resid,
                                 byte[] resData,
                                 String acctType,

                                 String mpreserv,
                                 int mpmallType,
                                 String mph5Url,

                                 String mppayChannel,
                                 String mpdiscountType,
                                 String mpdiscountUrl,
                                 String mpdrmInfo,
                                 String mpdiscountid,
                                 String mpextras,

                                 String unit,
                                 boolean isShowNum,
                                 boolean isShowListOtherNum,
                                 String reqType) {
        APMidasNetRequest apNetRequest = new APMidasNetRequest();
        apNetRequest.offerId = offerId;
        apNetRequest.openId = openId;
        apNetRequest.openKey = openKey;
        apNetRequest.sessionId = sessionId;
        apNetRequest.sessionType = sessionType;
        apNetRequest.zoneId = zoneId;
        apNetRequest.pf = pf;
        apNetRequest.pfKey = pfKey;
        apNetRequest.saveValue = reserv;

        apNetRequest.isCanChange = isCanChange;
        apNetRequest.resId = resid;
        apNetRequest.resData = resData;
        apNetRequest.acctType = acctType;
        apNetRequest.reserv = mpreserv;

        apNetRequest.mallType = mpmallType;
        apNetRequest.h5Url = mph5Url;

        apNetRequest.mpInfo.payChannel = mppayChannel;
        apNetRequest.mpInfo.discountType = mpdiscountType;
        apNetRequest.mpInfo.discountUrl = mpdiscountUrl;
        apNetRequest.mpInfo.drmInfo = mpdrmInfo;
        apNetRequest.mpInfo.discoutId = mpdiscountid;
        apNetRequest.mpInfo.extras = mpextras;

        apNetRequest.extendInfo.unit = unit;
        apNetRequest.extendInfo.isShowNum = isShowNum;
        apNetRequest.extendInfo.isShowListOtherNum = isShowListOtherNum;
        // reqType is the only value specific to the net request; everything above it matches the
        // shared mapping used by the pay methods.
        apNetRequest.reqType = reqType;
        APMidasPayAPI.launchNet(atv, apNetRequest, callback);
    }

};
