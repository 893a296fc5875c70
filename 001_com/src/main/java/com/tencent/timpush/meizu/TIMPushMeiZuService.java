/*
 * The Meizu counterpart of the Huawei provider. When the platform creates it, it stores itself as
 * the static instance and registers with TUICore as TIMMeiZuPushPlugin. onCall handles
 * registerTIMMeiZuPush, which passes the app id and key to TIMPushMeiZuDataAdapter, and
 * isMeiZuDeviceMethod, which asks the adapter about the device. Unlike the Huawei service,
 * callbackData invokes the callback directly on whatever thread calls it.
 */
package com.tencent.timpush.meizu;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.ITUIService;
import com.tencent.qcloud.tuicore.interfaces.TUIServiceCallback;

import java.util.Map;

public class TIMPushMeiZuService extends ContentProvider implements ITUIService {
    public static final String TAG = "TIMPushMeiZuService";

    /**
     * Replaced on each registerPush, so only the latest caller is notified.
     */
    private TUIServiceCallback mCallback = null;
    private Context mContext;
    private TIMPushMeiZuDataAdapter adapter;
    private static TIMPushMeiZuService instance;

    private void checkContext(Context context) {
        if (mContext == null) {
            TIMPushLog.d(TAG, "mContext is null");
            if (context != null) {
                mContext = context;
            } else {
                mContext = getContext().getApplicationContext();
            }
        }
    }

    public static TIMPushMeiZuService getInstance() {
        return instance;
    }

    /**
     * There is no thread hop: the callback runs on the caller's thread.
     */
    public void callbackData(TIMPushErrorBean bean) {
        if (mCallback != null && bean != null) {
            mCallback.onServiceCallback((int) bean.getErrorCode(), bean.getErrorMessage(), null);
        } else {
            TIMPushLog.e(TAG, "callback failed");
        }
    }

    /**
     * checkContext only fills mContext if it is unset. The adapter is still queried with the
     * context passed in.
     */
    private boolean isMeiZuDevice(Context context) {
        checkContext(context);
        return adapter.isMeiZuDevice(context);
    }

    @Override
    public Object onCall(String method, Map<String, Object> param, TUIServiceCallback callback) {
        TIMPushLog.d(TAG, "onCall method = " + method);

        if (TextUtils.equals("registerTIMMeiZuPush", method)) {
            if (param == null) {
                TIMPushLog.e(TAG, "param is null");
                return null;
            }

            // Reads the keys "context", "meiZuAppId" and "meiZuAppKey" from the map. Absent keys
            // arrive as null.
            registerPush((Context) param.get("context"), (String) param.get("meiZuAppId"), (String) param.get("meiZuAppKey"), callback);
        } else if (TextUtils.equals("isMeiZuDeviceMethod", method)) {
            // Needs no param map and uses the stored context. The boolean result is returned boxed
            // as the call's result object.
            return isMeiZuDevice(mContext);
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        instance = this;
        TUICore.registerService("TIMMeiZuPushPlugin", this);
        adapter = new TIMPushMeiZuDataAdapter();
        mContext = getContext().getApplicationContext();
        return false;
    }

    public void registerPush(Context context, String meiZuAppId, String meiZuAppKey, TUIServiceCallback callback) {
        checkContext(context);

        // The callback is stored before the adapter starts, so any result it reports reaches this
        // caller.
        mCallback = callback;
        adapter.registerPush(meiZuAppId, meiZuAppKey, mContext);
    }

    /**
     * The provider serves no data, so each CRUD method returns null or 0.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
