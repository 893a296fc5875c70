/*
 * Reads the system accelerometer-rotation setting and makes the activity lock orientation unless
 * the value is 1, once when constructed and again on each change notification.
 */
package kr.ixralio.ssr;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

// 잠금기능 다루기위한 observer

public class AutoRotateObserver extends ContentObserver {

    private Context context;

    /**
     * The context must be a BaseActivity because checkAutoRotate casts it; any other type throws
     * ClassCastException.
     */
    public AutoRotateObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
        checkAutoRotate();
    }

    void checkAutoRotate() {
        if (isAutoRotateEnabled(context)) {
            Log.d("AutoRotate", "자동 회전을 활성화함");
            ((BaseActivity) context).lockDeviceOrientation(false);
        } else {
            Log.d("AutoRotate", "자동 회전을 비활성화함");
            ((BaseActivity) context).lockDeviceOrientation(true);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The setting is read again here because the notification does not carry the new value.
        checkAutoRotate();
    }

    private boolean isAutoRotateEnabled(Context context) {
        boolean result = false;
        try {
            // If the setting is missing, result stays false, so orientation is locked.
            result = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}
