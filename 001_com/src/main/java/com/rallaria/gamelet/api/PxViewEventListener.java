package com.rallaria.gamelet.api;

/**
 * Events of a standalone view (createStandalonePxView).
 */
public interface PxViewEventListener {
    void OnEventClose();

    void OnViewDestroy();

    void OnLoadComplete(String url, int result);

    void OnMessage(String message);
}
