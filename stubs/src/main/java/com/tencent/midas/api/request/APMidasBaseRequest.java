/* Stand-in for the Midas billing SDK's request base (com.tencent.midas.api.request.APMidasBaseRequest). */
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public static class MPInfo {
        public String payChannel = "";
        public String discountType = "";
        public String discountUrl = "";
        public String drmInfo = "";
        public String discoutId = "";
        public String extras = "";
    }

    public static class ExtendInfo {
        public String unit = "";
        public boolean isShowNum = true;
        public boolean isShowListOtherNum = true;
    }

    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String zoneId = "";
    public String pf = "";
    public String pfKey = "";
    public String saveValue = "";
    public String reserv = "";
    public boolean isCanChange = true;
    public int resId = 0;
    public byte[] resData = null;
    public String acctType = "";
    public int mallType = 0;
    public String h5Url = "";
    public int gameLogo = 0;
    public final MPInfo mpInfo = new MPInfo();
    public final ExtendInfo extendInfo = new ExtendInfo();
}
