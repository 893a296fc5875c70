package com.tencent.qcloud.tim.push.components;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.config.TIMPushConfig;
import com.tencent.qcloud.tim.push.interfaces.IMEventListener;
import com.tencent.qcloud.tim.push.model.TIMPushProvider;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tim.push.utils.TIMPushUtils;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.ITUINotification;

import java.util.Map;

/**
 * Counts started activities and reports foreground or background to the push provider on the first
 * start and the last stop, while keeping the badge count current. init must run before any
 * lifecycle callback, since pushProvider is used without a null check.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = ActivityLifecycleHandler.class.getSimpleName();
    private int startedActivityCount = 0;
    private TIMPushProvider pushProvider;
    private Context appContext;
    /**
     * Static, so every instance shares it; it changes only on a first start, a last stop or
     * refreshPushState's reads.
     */
    public static boolean inForeground = false;
    public final IMEventListener imEventListener = new IMEventListener() {
        @Override
        public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
            if (!hasCustomBadge()) {
                onUnreadCountChanged(totalUnreadCount);
            }
        }
    };

    /**
     * Only Long values are taken; a count carried as Integer or any other type is ignored. While a
     * custom badge is set, unread updates are dropped so the fixed number stays.
     */
    public final ITUINotification unreadCountListener = new ITUINotification() {
        @Override
        public void onNotifyEvent(String key, String subKey, Map<String, Object> param) {
            if (!hasCustomBadge() && param != null) {
                Object object = param.get("totalUnreadCount");
                if (object instanceof Long) {
                    onUnreadCountChanged((Long) object);
                    return;
                }
            }
        }
    };
    private int unreadCount;
    private boolean configChanging;

    public void init(Context context, TIMPushProvider provider) {
        appContext = context;
        pushProvider = provider;
    }

    /**
     * Reports the current inForeground state again; in background it sends the stored unreadCount.
     */
    public void refreshPushState() {
        // running platform 3 skips foreground/background reporting
        if (TIMPushConfig.getInstance().getRunningPlatform() == 3L) {
            return;
        }
        if (!inForeground) {
            pushProvider.enterBackground(unreadCount, new TIMPushCallback() {});
        } else {
            pushProvider.enterForeground(new TIMPushCallback() {});
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        TIMPushLog.i(TAG, "onActivityCreated bundle: " + savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // running platform 3 skips foreground/background reporting
        if (TIMPushConfig.getInstance().getRunningPlatform() == 3L) {
            return;
        }
        // Start and stop both return on platform 3 before touching the counter, which keeps it
        // balanced as long as the platform value does not change between a start and its stop.
        ++startedActivityCount;
        // A first start right after a stop made for a configuration change (e.g. rotation) does
        // not report foreground or register listeners again; every start clears the flag.
        if (startedActivityCount == 1 && !configChanging) {
            // going to foreground
            TIMPushLog.d(TAG, "enter foreground");
            pushProvider.enterForeground(new TIMPushCallback() {});
            inForeground = true;
            // Unread-count listeners are held only while in foreground and dropped on the last
            // stop.
            pushProvider.addIMEventListener(imEventListener);
            TUICore.registerEvent("eventTotalUnreadCount", "unreadCountChanged", unreadCountListener);
        }
        configChanging = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (TIMPushConfig.getInstance().getRunningPlatform() == 3L) {
            return;
        }
        --startedActivityCount;
        if (startedActivityCount == 0) {
            TIMPushLog.d(TAG, "enter background");
            int count = unreadCount;
            // A non-negative custom badge number wins over the tracked unread count.
            if (hasCustomBadge()) {
                count = TIMPushConfig.getInstance().getCustomBadgeNumber();
            }
            pushProvider.enterBackground(count, new TIMPushCallback() {});
            inForeground = false;
            pushProvider.removeConversationListener2();
            TUICore.unRegisterEvent("eventTotalUnreadCount", "unreadCountChanged", unreadCountListener);
        }
        // Recorded on every stop so the next start can tell a configuration change from a real
        // return.
        configChanging = activity.isChangingConfigurations();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * A negative number means no custom badge; 0 counts as a custom badge.
     */
    public boolean hasCustomBadge() {
        return TIMPushConfig.getInstance().getCustomBadgeNumber() >= 0;
    }

    public void onUnreadCountChanged(long count) {
        // The narrowing cast keeps only the low 32 bits, e.g. 4294967301 becomes 5.
        unreadCount = (int) count;
        TIMPushUtils.setHuaweiBadge(appContext, unreadCount, new TIMPushCallback() {});
    }
}
