/* Stand-in for the Midas billing SDK's consume listener (com.tencent.midas.api.request.OnAPConsumeFinishedListener). */
package com.tencent.midas.api.request;

import java.util.List;

public interface OnAPConsumeFinishedListener {
    void onConsumeFinished(List<APPurchase> purchases);
}
