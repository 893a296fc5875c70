/*
 * Exposes vivo push registration as a TUICore service. onCreate stores the static instance that
 * the adapter uses, registers the service under its plugin name, and builds the adapter and a
 * main-looper Handler. A registerTIMVIVOPush call saves the caller's callback and starts adapter
 * registration with the stored context; no timed retry is scheduled. callbackData posts each
 * result to the main thread and then hands the code and description to the saved callback. The
 * ContentProvider data methods return null or 0.
 */
package com.tencent.timpush.vivo;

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

public class TIMPushVIVOService extends ContentProvider implements ITUIService {
    public static final String TAG = "TIMPushVIVOService";
    private static TIMPushVIVOService instance;
    private Context mContext;
    /**
     * Null until the first registration call and replaced on each call, so results reach only the
     * most recent caller.
     */
    private TUIServiceCallback mCallback = null;
    private TIMPushVIVODataAdapter adapter;
    private Handler handler;

    public static TIMPushVIVOService getInstance() {
        return instance;
    }

    @Override
    public boolean onCreate() {
        instance = this;
        TUICore.registerService("TIMVIVOPushPlugin", this);
        adapter = new TIMPushVIVODataAdapter();
        mContext = getContext().getApplicationContext();
        // Used by callbackData so the caller's callback runs on the main thread, whatever thread
        // the result came from.
        handler = new Handler(Looper.getMainLooper());
        return false;
    }

    private void checkContext(Context context) {
        // Only fills an empty mContext; after onCreate has set it, the context passed in is
        // ignored.
        if (null == mContext) {
            TIMPushLog.d(TAG, "mContext is null");
            if (null != context) {
                mContext = context;
            } else {
                mContext = getContext().getApplicationContext();
            }
        }
    }

    public void registerPush(Context context, TUIServiceCallback callback) {
        checkContext(context);
        // Set before adapter.register, so it is already in place when the posted result for this
        // call runs.
        mCallback = callback;
        adapter.register(mContext);
    }

    @Override
    public Object onCall(String method, Map<String, Object> param, final TUIServiceCallback callback) {
        TIMPushLog.d(TAG, "onCall method = " + method);

        if (TextUtils.equals("registerTIMVIVOPush", method)) {
            if (null == param) {
                TIMPushLog.e(TAG, "param is null");
                return null;
            }
            Context context = (Context) param.get("context");
            registerPush(context, callback);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    public void callbackData(final TIMPushErrorBean bean) {
        // mCallback is read when the runnable runs, not when it is posted, so a callback saved by
        // a newer call in between receives this result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mCallback && null != bean) {
                    // The long code is narrowed to int; codes within int range pass through
                    // unchanged.
                    mCallback.onServiceCallback((int) bean.getErrorCode(),
                            bean.getErrorDescription(), null);
                } else {
                    TIMPushLog.e(TAG, "callback failed");
                }
            }
        });
    }
}
