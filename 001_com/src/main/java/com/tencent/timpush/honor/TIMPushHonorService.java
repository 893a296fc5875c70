/*
 * Registers itself with TUICore under the name "TIMHonorPushPlugin" when the provider is created,
 * and routes the "registerTIMHonorPush" call to TIMPushHonorDataAdapter. The adapter and the
 * message service send results back through the static instance's callbackData. That method posts
 * to the main thread and calls the callback stored by the latest registerPush. The instance,
 * context, adapter and handler are all set in onCreate, so getInstance and callbackData depend on
 * onCreate having run first. The ContentProvider data methods return null or 0.
 */
package com.tencent.timpush.honor;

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

/**
 * 荣耀推送定制版API接口类，提供TUICore框架通过原子能力的形式注册定制版Api
 */
public class TIMPushHonorService extends ContentProvider implements ITUIService {
    public static final String TAG = "TIMPushHonorService";

    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static TIMPushHonorService instance;

    private Context mContext;
    /**
     * Holds only the callback from the most recent registerPush; a new registration replaces it,
     * so a late result from an earlier request goes to the newest callback.
     */
    private TUIServiceCallback mCallback = null;
    private TIMPushHonorDataAdapter adapter;
    private Handler handler;

    @Override
    public boolean onCreate() {
        instance = this;
        TUICore.registerService("TIMHonorPushPlugin", this);
        adapter = new TIMPushHonorDataAdapter();
        mContext = getContext().getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        return false;
    }

    @Override
    public Object onCall(String method, Map<String, Object> param, TUIServiceCallback callback) {
        TIMPushLog.d(TAG, "onCall method: " + method);
        // Any other method name, and a null param map, both return null with no further action.
        if (TextUtils.equals("registerTIMHonorPush", method)) {
            if (param == null) {
                TIMPushLog.e(TAG, "param is null");
                return null;
            }
            Context ctx = (Context) param.get("context");
            registerPush(ctx, callback);
        }
        return null;
    }

    /**
     * The given context is used only while mContext is still null; once onCreate has set the
     * application context, ctx is ignored.
     */
    private void checkContext(Context ctx) {
        if (null == mContext) {
            TIMPushLog.d(TAG, "mContext is null");
            if (null != ctx) {
                mContext = ctx;
            } else {
                mContext = getContext().getApplicationContext();
            }
        }
    }

    public static TIMPushHonorService getInstance() {
        return instance;
    }

    /**
     * 请求荣耀推送服务的token
     * @param ctx 用于请求推送token
     */
    public void registerPush(Context ctx, TUIServiceCallback callback) {
        checkContext(ctx);
        mCallback = callback;
        adapter.requestPushToken(mContext);
    }

    /**
     * 获取注册结果时，在主线程回调注册结果到业务层
     * @param errorBean 注册结果
     */
    public void callbackData(final TIMPushErrorBean errorBean) {
        // Posting to the main-looper handler moves delivery onto the main thread, whichever thread
        // produced the result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mCallback && null != errorBean) {
                    // The long code is narrowed to int; the codes set in this package are 0, -1 or
                    // an int from the SDK, so they fit.
                    mCallback.onServiceCallback((int) errorBean.getErrorCode(), errorBean.getErrorDescription(), null);
                } else {
                    TIMPushLog.e(TAG, "callback failed");
                }
            }
        });
    }

    // 以下ContentProvider方法为空实现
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
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
