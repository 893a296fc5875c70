/*
 * Receives view callbacks and forwards them to the platform layer. Each handler first finds its
 * PxViewWrapper by looking up this listener in ViewManager, and does nothing if none is
 * registered. Load, error, message and open events are forwarded only while the JS SDK can be
 * called. Close and destroy events always unbind the app state and notify GameDelegate, and they
 * tell the platform the window closed only when the SDK is reachable.
 */
package com.rallaria.gamelet.api;

import android.view.ViewGroup;

import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;

import org.json.JSONException;

class PxViewListenerImpl implements IPxViewListener {

    @Override
    public void OnLoadComplete(String url, int code) {
        PxViewWrapper viewWrapper = ViewManager.getPxViewWrapperByListener(this);
        // Returns quietly both for an unknown listener and when the JS SDK cannot be called.
        if (viewWrapper == null || !GameletAPI.canCallJsSDK()) {
            return;
        }

        OpenPlatform.InformWindowLoaded(viewWrapper.viewId, url, code == 0);
        boolean notifyFontList = false;
        try {
            // A missing windowConfig or notifyFontList key throws JSONException, which the catch
            // below absorbs, leaving the flag false.
            notifyFontList = viewWrapper.windowInfoObj != null && viewWrapper.windowInfoObj.getJSONObject("windowConfig").getBoolean("notifyFontList");
        }
        catch (JSONException e) {
        }
        if (notifyFontList) {
            viewWrapper.setPendingNotifyFontList();
        }
    }

    @Override
    public void OnViewLoaded(int step, String description) {
    }

    @Override
    public void OnInternalError(int code, String detail) {
        PxViewWrapper viewWrapper = ViewManager.getPxViewWrapperByListener(this);
        if (viewWrapper == null || !GameletAPI.canCallJsSDK()) {
            return;
        }

        String appVersion = "";
        try {
            // A missing appVersion key leaves the empty string from above.
            appVersion = viewWrapper.windowInfoObj != null ? viewWrapper.windowInfoObj.getString("appVersion") : "";
        }
        catch (JSONException e) {
        }
        OpenPlatform.ReportScriptErrorWithAppInfo(detail, viewWrapper.appId, appVersion);
    }

    @Override
    public void OnMessage(String msg) {
        PxViewWrapper viewWrapper = ViewManager.getPxViewWrapperByListener(this);
        if (viewWrapper == null || !GameletAPI.canCallJsSDK()) {
            return;
        }

        OpenPlatform.InformWindowMessage(viewWrapper.viewId, msg);
    }

    @Override
    public void OnExternalOpen(String url, String target, String windowFeatures, boolean userGesture, IPxExternOpenListener openListener) {
        PxViewWrapper viewWrapper = ViewManager.getPxViewWrapperByListener(this);
        if (viewWrapper == null || !GameletAPI.canCallJsSDK()) {
            return;
        }

        OpenPlatform.InformWindowOpenRequest(viewWrapper.viewId, url, target, windowFeatures, userGesture);
    }

    @Override
    public void OnExternalClose() {
        // Unlike the other handlers, closing goes ahead even when the JS SDK is unreachable.
        PxViewWrapper viewWrapper = ViewManager.getPxViewWrapperByListener(this);
        if (viewWrapper == null) {
            return;
        }

        // A nonzero return only gets logged; teardown continues.
        int ret = viewWrapper.view.Close();
        if (ret != 0) {
            Logger.error("OnEventClose, PageClose failed, ret: %d", ret);
        }

        ViewManager.unbindAppState(viewWrapper.appId, viewWrapper.view);
        // Must run before unbindApp below, which sets appId to null, and OnViewAboutToDestroy
        // skips a null appId.
        GameDelegate.OnViewAboutToDestroy(viewWrapper.appId, viewWrapper.windowInfo);

        // Views the SDK maintains are removed and detached from their parent. Other views keep
        // their wrapper and are only unbound so they can be reused.
        if (viewWrapper.internalMaintainView) {
            ViewManager.removePxViewWrapper(viewWrapper);
            ViewGroup parent = (ViewGroup) viewWrapper.view.getParent();
            if (parent != null) {
                parent.removeView(viewWrapper.view);
            }
        }
        else {
            viewWrapper.unbindApp();
        }

        if (GameletAPI.canCallJsSDK()) {
            // viewId survives unbindApp, so the id sent here is still the closed window's.
            OpenPlatform.InformWindowClosed(viewWrapper.viewId);
        }
    }

    @Override
    public void OnEventTransform(EPxTransformType eTransformType, int x, int y) {
    }

    @Override
    public void OnSetWindowPass(boolean pass) {
    }

    @Override
    public void OnSetWindowPriority(int priority) {
    }

    @Override
    public Boolean OnEventConfirm(String message) {
        return null;
    }

    @Override
    public String OnEventPrompt(String message, String defaultResult) {
        return null;
    }

    @Override
    public void OnViewDestroy() {
        PxViewWrapper viewWrapper = ViewManager.getPxViewWrapperByListener(this);
        if (viewWrapper == null) {
            return;
        }

        // Unlike OnExternalClose, the platform is informed before GameDelegate, and the wrapper is
        // always removed.
        ViewManager.unbindAppState(viewWrapper.appId, viewWrapper.view);

        if (GameletAPI.canCallJsSDK()) {
            OpenPlatform.InformWindowClosed(viewWrapper.viewId);
        }
        GameDelegate.OnViewAboutToDestroy(viewWrapper.appId, viewWrapper.windowInfo);
        ViewManager.removePxViewWrapper(viewWrapper);
    }
}
