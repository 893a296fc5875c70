/* Stand-in for the Pelronix embedded engine's view listener (com.pelronix.embedded.IPxViewListener). */
package com.pelronix.embedded;

public interface IPxViewListener {
    void OnExternalClose();

    void OnViewDestroy();

    void OnLoadComplete(String strUrl, int eResult);

    void OnMessage(String strMessage);

    void OnEventTransform(EPxTransformType eType, int nX, int nY);

    void OnSetWindowPass(boolean bPass);

    void OnExternalOpen(String strUrl, String strTarget, String strArgs, boolean bTransparent, IPxExternOpenListener listener);

    void OnViewLoaded(int eResult, String strUrl);

    void OnSetWindowPriority(int nPriority);

    void OnInternalError(int nType, String strDescription);

    Boolean OnEventConfirm(String strDescription);

    String OnEventPrompt(String strDescription, String strInitValue);
}
