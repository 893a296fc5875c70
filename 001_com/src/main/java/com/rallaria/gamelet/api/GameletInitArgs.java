package com.rallaria.gamelet.api;

/**
 * The game's handlers for what the SDK reports; GameDelegate calls them on the main thread.
 */
public interface GameletInitArgs {
    int OnSDKMessageDelegate(String msg);

    int OnRefreshUserDataDelegate();

    int OnViewCreatedDelegate(String appId, String viewInfo);

    int OnViewAboutToDestroyDelegate(String appId, String viewInfo);
}
