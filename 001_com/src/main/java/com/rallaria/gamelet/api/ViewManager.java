/*
 * Keeps a process-wide registry of wrappers around embedded PxView views, each holding a numeric
 * view id, its own listener, an app id and page, and a screen rectangle, plus a second map from
 * app id to shared visibility state. Window requests arrive through the create, destroy and
 * send-message delegates: each resolves or creates a wrapper on the calling thread, returns a view
 * id or error code at once, and posts the view work to the main thread. initialize must run first,
 * since it stores the activity and screen size that window creation and getWindowRect read.
 * Wrappers flagged internalMaintainView get their view built and attached to the activity's decor
 * view here and are dropped on destroy; wrappers made by createPxView are bound to an app later by
 * bindAppIdAndPage and stay registered after destroy.
 */
package com.rallaria.gamelet.api;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class ViewManager {

    /**
     * Set only by initialize and read by getWindowRect and the full-screen defaults in
     * createWindowWithUrlDelegate, so initialize has to run before any window is created.
     */
    private static Point gScreenSize;

    /**
     * Every lookup scans this set linearly and matches listeners and views by reference. Scans
     * lock the set's own monitor because the synchronized wrapper only guards single calls, not
     * iteration.
     */
    private static final Set<PxViewWrapper> gPxViewWrapperSet = Collections.synchronizedSet(new HashSet<PxViewWrapper>());

    /**
     * Held weakly so the registry does not keep the activity alive; a cleared reference makes the
     * creation runnable abandon the window.
     */
    private static WeakReference<Activity> gActivity;
    /**
     * Starts at 1 and only grows, so the -1 returned by getViewIdFromListener never matches a real
     * id.
     */
    private static int gIncreasingViewId = 1;

    /**
     * Listener is matched by identity, and -1 means no registered wrapper owns it.
     */
    private static int getViewIdFromListener(IPxViewListener listener) {
        synchronized (gPxViewWrapperSet) {
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                if (wrapper.viewListener == listener) {
                    return wrapper.viewId;
                }
            }
        }
        return -1;
    }

    /**
     * Copies matches into an array while locked, so callers can read the result without holding
     * the lock; yields an empty array when nothing matches, including a null appId.
     */
    private static PxViewWrapper[] getPxViewWrappersByAppId(String appId) {
        synchronized (gPxViewWrapperSet) {
            List<PxViewWrapper> wrappers = new ArrayList<>();
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                if (wrapper.appId != null && wrapper.appId.equals(appId)) {
                    wrappers.add(wrapper);
                }
            }

            return wrappers.toArray(new PxViewWrapper[wrappers.size()]);
        }
    }

    /**
     * Returns the first match in hash-set order, so if two wrappers share an app id and page,
     * which one comes back is not fixed.
     */
    private static PxViewWrapper getPxViewWrapperByAppIdAndPage(String appId, String appPage) {
        synchronized (gPxViewWrapperSet) {
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                if (wrapper.appId != null && wrapper.appId.equals(appId) &&
                        (wrapper.appPage != null && wrapper.appPage.equals(appPage))) {
                    return wrapper;
                }
            }
            return null;
        }
    }

    private static PxView getPxViewByViewId(int viewId) {
        synchronized (gPxViewWrapperSet) {
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                if (wrapper.viewId == viewId) {
                    return wrapper.view;
                }
            }
        }

        return null;
    }

    private static PxViewWrapper getPxViewWrapperByViewId(int viewId) {
        synchronized (gPxViewWrapperSet) {
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                if (wrapper.viewId == viewId) {
                    return wrapper;
                }
            }
        }

        return null;
    }

    /**
     * Sizes the new view from the wrapper's width and height and attaches the wrapper's listener,
     * so view callbacks can be traced back with getPxViewWrapperByListener. The view is stored on
     * the wrapper as well as returned.
     */
    private static View createPxViewForPxViewWrapper(Activity activity, PxViewWrapper wrapper) {
        wrapper.view = new PxView(activity);
        wrapper.view.InitPxView(false, false);
        wrapper.view.setLayoutParams(new FrameLayout.LayoutParams(wrapper.width, wrapper.height));
        wrapper.view.SetPxViewListener(wrapper.viewListener);
        return wrapper.view;
    }

    /**
     * Locks the class so concurrent callers get distinct ids; post-increment hands out the current
     * value, so the first id is 1.
     */
    private static synchronized int generateViewId() {
        return gIncreasingViewId++;
    }

    // Allocates a view id and reports that window as closed to the JS side.
    private static int generateViewIdAndClose() {
        // The id is never registered in the set; it only gives the JS side a distinct window to
        // mark closed, and the caller returns it as if a window had been made.
        final int viewId = generateViewId();
        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                if (!GameletAPI.canCallJsSDK()) {
                    return;
                }
                OpenPlatform.InformWindowClosed(viewId);
            }
        });

        return viewId;
    }

    /**
     * Wrapper with no app id or page at 0,0 that this class does not attach; bindAppIdAndPage
     * assigns the app later.
     */
    private static PxViewWrapper generatePxViewWrapper(int width, int height) {
        return generatePxViewWrapper(null, null, 0, 0, width, height, false);
    }

    static PxViewWrapper getPxViewWrapperByListener(IPxViewListener listener) {
        synchronized (gPxViewWrapperSet) {
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                if (wrapper.viewListener == listener) {
                    return wrapper;
                }
            }
        }

        return null;
    }

    /**
     * Unbinding and removal share one lock hold, so registry scans see both steps or neither.
     */
    static void removePxViewWrapper(PxViewWrapper wrapper) {
        synchronized (gPxViewWrapperSet) {
            wrapper.unbindApp();
            gPxViewWrapperSet.remove(wrapper);
        }
    }

    /**
     * Missing edges count as 0. Example: screen 1080x1920 with offset left 10, top 20, right 30,
     * bottom 40 gives x 10, y 20, width 1080-10-30 = 1040, height 1920-20-40 = 1860. A null offset
     * yields an empty object, which makes the caller fall back to full screen.
     */
    static JSONObject getWindowRect(JSONObject offset) {
        if (offset == null) {
            return new JSONObject();
        }
        try {
            int x = offset.optInt("left", 0);
            int y = offset.optInt("top", 0);
            int width = gScreenSize.x - x - offset.optInt("right", 0);
            int height = gScreenSize.y - y - offset.optInt("bottom", 0);

            JSONObject rect = new JSONObject();
            rect.put("x", x);
            rect.put("y", y);
            rect.put("width", width);
            rect.put("height", height);
            return rect;
        } catch (JSONException jsonException) {
            return new JSONObject();
        }
    }

    /**
     * appPage defaults to "index" and shouldAutoDisplay to false. Auto-display registers a new
     * owned wrapper; otherwise it reuses a wrapper already made by createPxView and bound to this
     * app id and page. The id is returned before the main-thread load runs.
     */
    private static int createWindowWithUrlDelegate(final String appId, final String winInfo, final String url) {
        String appPage = "";
        boolean shouldAutoDisplay = false;
        JSONObject rect = new JSONObject();

        try {
            // Unparseable winInfo, or an appPage or shouldAutoDisplay of the wrong type, lands in
            // the catch and returns a closed id.
            JSONObject winInfoJson = new JSONObject(winInfo);
            appPage = winInfoJson.has("appPage") ? winInfoJson.getString("appPage") : "index";
            shouldAutoDisplay = winInfoJson.has("shouldAutoDisplay") && winInfoJson.getBoolean("shouldAutoDisplay");

            JSONObject windowConfig = winInfoJson.optJSONObject("windowConfig");
            // The offset is read only for auto-display with a windowConfig; otherwise rect stays
            // empty and the defaults below give x 0, y 0 and the full screen size.
            if (shouldAutoDisplay && windowConfig != null) {
                rect = getWindowRect(windowConfig.optJSONObject("offset"));
            }
        } catch (JSONException jsonException) {
            return generateViewIdAndClose();
        }

        final PxViewWrapper wrapper;
        if (shouldAutoDisplay) {
            wrapper = generatePxViewWrapper(
                    appId,
                    appPage,
                    rect.optInt("x", 0),
                    rect.optInt("y", 0),
                    rect.optInt("width", gScreenSize.x),
                    rect.optInt("height", gScreenSize.y),
                    true
            );
        } else {
            wrapper = getPxViewWrapperByAppIdAndPage(appId, appPage);
        }

        // Only the lookup branch can give null, when no external view was bound to this app id and
        // page.
        if (wrapper == null) {
            Logger.error("createWindowWithUrl failed, appId %s not found in gPxViewWrapperSet.", appId);
            return generateViewIdAndClose();
        }

        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                // Owned wrappers build and attach their view here; external wrappers already carry
                // a view from createPxView.
                if (wrapper.internalMaintainView) {
                    Activity activity = null;
                    if (gActivity != null) {
                        activity = gActivity.get();
                    }
                    // The wrapper is already registered and its id returned to the caller, so it
                    // is removed and that same id reported closed.
                    if (activity == null) {
                        Logger.error("CreateWindowWithUrl failed, gActivity is null. appId: %s, viewId: %d", wrapper.appId, wrapper.viewId);
                        removePxViewWrapper(wrapper);
                        if (GameletAPI.canCallJsSDK()) {
                            OpenPlatform.InformWindowClosed(wrapper.viewId);
                        }
                        return;
                    }

                    View view = createPxViewForPxViewWrapper(activity, wrapper);
                    FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();
                    frameLayout.addView(view);

                    // Fresh params replace the ones set in createPxViewForPxViewWrapper to add the
                    // x and y margins that place the view on the decor view.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(wrapper.width, wrapper.height);
                    layoutParams.leftMargin = wrapper.x;
                    layoutParams.topMargin = wrapper.y;
                    view.setLayoutParams(layoutParams);
                }

                // Reached by an external wrapper whose view was never made; nothing is loaded,
                // bound or reported.
                if (wrapper.view == null) {
                    Logger.error("CreateWindowWithUrl failed, wrapper.view is null. appId: %s, viewId: %d", wrapper.appId, wrapper.viewId);
                    return;
                }

                // A negative result is only logged; binding and the created notice still follow.
                int ret = wrapper.view.LoadUrl(url);
                if (ret < 0) {
                    Logger.error("CreateWindowWithUrl failed, PageLoadUrl return %d. appId: %s, viewId: %d", ret, wrapper.appId, wrapper.viewId);
                }

                wrapper.windowInfo = winInfo;
                // A parse failure leaves windowInfoObj as it was while windowInfo already holds
                // the new string.
                try {
                    wrapper.windowInfoObj = new JSONObject(wrapper.windowInfo);
                } catch (JSONException e) {
                    // Do nothing ...
                }

                // Records the view under its app id so setAppVisibility and isAppVisible cover it.
                bindAppState(appId, wrapper.view);

                GameDelegate.OnViewCreated(appId, winInfo);
            }
        });

        return wrapper.viewId;
    }

    /**
     * Returns 0 once the id resolves, although closing happens later on the main thread; an
     * unknown id returns the ViewIdNotFound code.
     */
    private static int destroyWindowDelegate(final int viewId, final String winInfo) {
        final PxViewWrapper wrapper = getPxViewWrapperByViewId(viewId);
        if (wrapper == null) {
            Logger.warning("destroyWindow failed, viewId %d not found in gPxViewWrapperSet.", viewId);
            return EGameletErrorCode.ViewIdNotFound.getValue();
        }

        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                if (wrapper.view == null) {
                    Logger.warning("destroyWindow failed, wrapper.view is null. appId: %s, viewId: %d", wrapper.appId, wrapper.viewId);
                    return;
                }

                // A non-zero result is logged and teardown carries on.
                int ret = wrapper.view.Close();
                if (ret != 0) {
                    Logger.error("destroyWindowDelegate PageClose failed, ret: %d", ret);
                }
                unbindAppState(wrapper.appId, wrapper.view);

                // 在PageClose之后执行
                GameDelegate.OnViewAboutToDestroy(wrapper.appId, winInfo);
                // Owned wrappers are detached and dropped, so the id stops resolving; external
                // wrappers stay registered with their view, and only the app binding is cleared.
                if (wrapper.internalMaintainView) {
                    ViewGroup parent = (ViewGroup) wrapper.view.getParent();
                    if (parent != null) {
                        parent.removeView(wrapper.view);
                    }
                    removePxViewWrapper(wrapper);
                } else {
                    wrapper.unbindApp();
                }
            }
        });

        return 0;
    }

    /**
     * Returns 0 once queued; a wrapper whose view is still null drops the message on the main
     * thread without telling the caller.
     */
    private static int sendMsgToWindowDelegate(final int viewId, final String msg) {
        final PxViewWrapper wrapper = getPxViewWrapperByViewId(viewId);
        if (wrapper == null) {
            Logger.error("sendMsgToWindow failed, viewId %d not found in gPxViewWrapperSet.", viewId);
            return EGameletErrorCode.ViewIdNotFound.getValue();
        }

        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                if (wrapper.view == null) {
                    Logger.error("sendMsgToWindow failed, wrapper.view is null. appId: %s, viewId: %d", wrapper.appId, wrapper.viewId);
                    return;
                }

                wrapper.view.SendMessage(msg);
            }
        });
        return 0;
    }

    /**
     * The activity is held weakly, but the screen size is measured from it right away, before
     * native setup.
     */
    public static void initialize(Activity activity) {
        gActivity = new WeakReference<>(activity);
        gScreenSize = ScreenSizeUtils.getAvailableScreenSize(gActivity.get());
        NativeInitialize();
    }

    public static void deinitialize() {
        NativeDeinitialize();
    }

    public static boolean isAppIdExist(String appId) {
        if (appId == null) {
            return false;
        }

        // A non-empty snapshot means at least one wrapper is bound to the app, whether or not its
        // view exists yet.
        PxViewWrapper[] wrappers = getPxViewWrappersByAppId(appId);
        return wrappers.length > 0;
    }

    public static boolean isAppPageExist(String appId, String appPage) {
        if (appId == null || appPage == null) {
            return false;
        }
        return getPxViewWrapperByAppIdAndPage(appId, appPage) != null;
    }

    /**
     * Registers the wrapper at once with a new id and its own listener, before any view exists,
     * which is why the main-thread runnables check for a null view.
     */
    public static PxViewWrapper generatePxViewWrapper(String appId, String appPage, int x, int y, int width, int height, boolean internalMaintainView) {
        PxViewWrapper pxViewWrapper = new PxViewWrapper();
        pxViewWrapper.appId = appId;
        pxViewWrapper.appPage = appPage;
        pxViewWrapper.x = x;
        pxViewWrapper.y = y;
        pxViewWrapper.width = width;
        pxViewWrapper.height = height;
        pxViewWrapper.viewId = generateViewId();
        pxViewWrapper.internalMaintainView = internalMaintainView;
        pxViewWrapper.viewListener = new PxViewListenerImpl();

        synchronized (gPxViewWrapperSet) {
            gPxViewWrapperSet.add(pxViewWrapper);
        }

        return pxViewWrapper;
    }

    /**
     * External path: the caller places the returned view, and the wrapper gets an app only when
     * bindAppIdAndPage is later given this same view.
     */
    public static View createPxView(Activity activity, int width, int height) {
        PxViewWrapper wrapper = generatePxViewWrapper(width, height);
        return createPxViewForPxViewWrapper(activity, wrapper);
    }

    /**
     * An app with no recorded views reports not visible.
     */
    public static boolean isAppVisible(String appId) {
        AppState appState;

        synchronized (gAppStateMap) {
            if (!gAppStateMap.containsKey(appId)) {
                return false;
            }
            appState = gAppStateMap.get(appId);
            return appState.visible;
        }
    }

    /**
     * Stores the flag and pushes it to every view recorded for the app through bindAppState, all
     * under the map lock.
     */
    public static int setAppVisibility(String appId, boolean visible) {
        AppState appState;

        synchronized (gAppStateMap) {
            if (!gAppStateMap.containsKey(appId)) {
                return EGameletErrorCode.AppIdNotFound.getValue();
            }
            appState = gAppStateMap.get(appId);
            appState.visible = visible;
            appState.applyToAllViews();
        }

        return EGameletErrorCode.Success.getValue();
    }

    /**
     * Matched by view identity; the first match is rebound and an unknown view changes nothing.
     */
    public static void bindAppIdAndPage(String appId, String appPage, View view) {
        synchronized (gPxViewWrapperSet) {
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                if (wrapper.view == view) {
                    wrapper.appId = appId;
                    wrapper.appPage = appPage;
                    return;
                }
            }
        } 
    }

    /**
     * External views are closed and unbound but stay registered. Owned views are closed, detached
     * and removed. Removal is deferred to the second loop so the set is not changed while iterating
     * it.
     */
    public static void closeAll() {
        synchronized (gPxViewWrapperSet) {
            Set<PxViewWrapper> maintainedWrappers = Collections.synchronizedSet(new HashSet<PxViewWrapper>());
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                if (wrapper.internalMaintainView) {
                    maintainedWrappers.add(wrapper);
                } else {
                    if (wrapper.view != null) {
                        wrapper.view.Close();
                    }
                    wrapper.unbindApp();
                }
            }

            // Owned wrappers are closed, detached and removed here, outside the scan of
            // gPxViewWrapperSet, so the set is not changed during iteration.
            for (PxViewWrapper wrapper: maintainedWrappers) {
                if (wrapper.view != null) {
                    wrapper.view.Close();
                    ViewGroup parent = (ViewGroup) wrapper.view.getParent();
                    if (parent != null) {
                        parent.removeView(wrapper.view);
                    }
                }
                gPxViewWrapperSet.remove(wrapper);
            }
        }

        // App states are cleared wholesale rather than through unbindAppState, so every app then
        // reads as not visible.
        synchronized (gAppStateMap) {
            gAppStateMap.clear();
        }
    }


    /**
     * Creates the state on an app's first view and appends later views to the same state.
     */
    public static void bindAppState(String appId, View newView) {
        AppState appState;

        synchronized (gAppStateMap) {
            if (!gAppStateMap.containsKey(appId)) {
                appState = new AppState();
                appState.addView(newView);
                gAppStateMap.put(appId, appState);
            } else {
                appState = gAppStateMap.get(appId);
                appState.addView(newView);
            }
        }
    }

    /**
     * Drops the entry once its last view is removed, after which isAppVisible returns false and
     * setAppVisibility returns AppIdNotFound.
     */
    public static void unbindAppState(String appId, View removedView) {
        AppState appState;

        synchronized (gAppStateMap) {
            if (!gAppStateMap.containsKey(appId)) {
                return;
            }
            appState = gAppStateMap.get(appId);
            appState.removeView(removedView);
            if (appState.isEmpty()) {
                gAppStateMap.remove(appId);
            }
        }
    }

    /**
     * Check-then-get steps lock the map itself, since the synchronized wrapper only guards single
     * calls.
     */
    private static final Map<String, AppState> gAppStateMap = Collections.synchronizedMap(new HashMap<String, AppState>());

    private native static void NativeInitialize();

    private native static void NativeDeinitialize();
}
