/* Stand-in for MSDK's init parameters (com.tencent.msdk.api.MsdkBaseInfo). */
package com.tencent.msdk.api;

public class MsdkBaseInfo {
    public String qqAppId;
    public String wxAppId;
    public String msdkKey;
    public String offerId;
}
