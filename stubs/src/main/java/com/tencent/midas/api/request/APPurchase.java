/* Stand-in for the Midas billing SDK's store purchase (com.tencent.midas.api.request.APPurchase). */
package com.tencent.midas.api.request;

public class APPurchase {
    private final String sku;
    private final String originalJson;
    private final String signature;

    public APPurchase(String sku, String originalJson, String signature) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() { return sku; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
}
