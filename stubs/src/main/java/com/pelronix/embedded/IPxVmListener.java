/* Stand-in for the Pelronix embedded engine's script-VM listener (com.pelronix.embedded.IPxVmListener). */
package com.pelronix.embedded;

public interface IPxVmListener {
    void OnMessage(String strMessage);

    void OnDestroy();

    void OnExternalClose();

    int OnExternalOpen(String strUrl, String strTarget, String strArgs, boolean bTransparent, IPxExternOpenListener listener);

    void OnInternalError(int nType, String strDescription);

    void OnLoadComplete(String strUrl, int eResult);
}
