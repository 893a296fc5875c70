/* Stand-in for the Midas billing SDK's library-load monitor (com.tencent.midas.api.IMidasSoCallback). */
package com.tencent.midas.api;

public interface IMidasSoCallback {
    void onLoadPath(String path);
}
