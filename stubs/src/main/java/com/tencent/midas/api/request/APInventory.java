/* Stand-in for the Midas billing SDK's store inventory (com.tencent.midas.api.request.APInventory). */
package com.tencent.midas.api.request;

import java.util.HashMap;
import java.util.Map;

public class APInventory {
    private final Map<String, APPurchase> purchases = new HashMap<>();

    public void addPurchase(APPurchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public APPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
