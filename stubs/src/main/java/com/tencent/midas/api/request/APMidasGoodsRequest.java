/* Stand-in for the Midas billing SDK's goods request (com.tencent.midas.api.request.APMidasGoodsRequest). */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int tokenType = 0;
    public String prodcutId = "";
    public String goodsTokenUrl = "";
}
