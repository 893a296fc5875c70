/* Stand-in for the Midas billing SDK's inventory listener (com.tencent.midas.api.request.APQueryInventoryFinishedListener). */
package com.tencent.midas.api.request;

public interface APQueryInventoryFinishedListener {
    void onQueryInventoryFinished(APIabResult result, APInventory inv);
}
