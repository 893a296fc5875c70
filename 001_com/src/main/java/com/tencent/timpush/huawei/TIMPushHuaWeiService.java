/*
 * A ContentProvider used only as a start-up hook. When the platform creates it, onCreate stores it
 * as the static instance, registers it with TUICore as TIMHuaWeiPushPlugin, and builds the adapter
 * and a main-thread Handler. TUICore then routes onCall requests here: registerTIMHuaWeiPush saves
 * the caller's callback and starts registration, and initPushForUni loads the AGConnect config.
 * Results from the adapter or from the HMS message service return through callbackData.
 */
package com.tencent.timpush.huawei;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.ITUIService;
import com.tencent.qcloud.tuicore.interfaces.TUIServiceCallback;

import java.util.Map;

public class TIMPushHuaWeiService extends ContentProvider implements ITUIService {
    public static final String TAG = "TIMPushHuaWeiService";

    /**
     * Set by registerPush and replaced on every call, so only the most recent caller receives
     * results.
     */
    private TUIServiceCallback mCallback = null;
    private Context mContext;
    private TIMPushHuaWeiDataAdapter adapter;
    private static TIMPushHuaWeiService instance;
    private Handler handler;

    /**
     * Fills mContext only while it is unset, preferring the passed context over the provider's
     * application context. Because onCreate already sets it, contexts passed later are ignored.
     */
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

    public static TIMPushHuaWeiService getInstance() {
        return instance;
    }

    public void callbackData(final TIMPushErrorBean bean) {
        // Posting to the main looper delivers results on the main thread, even when they come from
        // the token thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && bean != null) {
                    mCallback.onServiceCallback((int) bean.getErrorCode(), bean.getErrorMessage(), null);
                } else {
                    TIMPushLog.e(TAG, "callback failed");
                }
            }
        });
    }

    @Override
    public Object onCall(String method, Map<String, Object> param, TUIServiceCallback callback) {
        TIMPushLog.d(TAG, "onCall method = " + method);
        if (TextUtils.equals("registerTIMHuaWeiPush", method)) {
            if (param == null) {
                TIMPushLog.e(TAG, "param is null");
                return null;
            }

            // The context is taken from the "context" key. A missing key arrives as null, and
            // checkContext falls back to the stored context.
            registerPush((Context) param.get("context"), callback);
        } else  if (TextUtils.equals("initPushForUni", method)) {
            if (param == null) {
                TIMPushLog.e(TAG, "param is null");
                return null;
            }

            checkContext((Context) param.get("context"));
            adapter.loadConfig(mContext);
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        instance = this;
        TUICore.registerService("TIMHuaWeiPushPlugin", this);
        adapter = new TIMPushHuaWeiDataAdapter();
        mContext = getContext().getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        return false;
    }

    public void registerPush(Context context, TUIServiceCallback callback) {
        checkContext(context);

        // The callback is saved before the adapter starts, so asynchronous results find it.
        mCallback = callback;
        adapter.registerPush(mContext);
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
