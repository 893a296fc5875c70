/*
 * Exposes OPPO push registration as a TUICore service. The ContentProvider's onCreate stores a
 * static instance, registers the service under its plugin name and builds the adapter. A
 * registerTIMOPPOPush call saves the caller's callback, starts registration through the adapter
 * and schedules a retry five seconds later on the main looper. callbackData is called by the
 * adapter with each result; it cancels that pending retry and forwards the code and description to
 * the saved callback. The ContentProvider data methods return null or 0.
 */
package com.tencent.timpush.oppo;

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

public class TIMPushOPPOService extends ContentProvider implements ITUIService {
    public static final String TAG = "TIMPushOPPOService";
    private TIMPushOPPODataAdapter adapter;
    /**
     * Set in onCreate; the adapter reaches the service only through getInstance, so results can be
     * forwarded only after the provider has been created.
     */
    private static TIMPushOPPOService instance;
    private Context mContext;
    /**
     * Holds the callback of the latest registration call. Each new call or retry overwrites it, so
     * a result goes to the most recent caller.
     */
    private TUIServiceCallback mCallback = null;
    /**
     * Delay in milliseconds: 5 * 1000 = 5000, i.e. five seconds before the retry runs.
     */
    private static final int INTERVAL_REGISTER_PUSH_SECOND = 5 * 1000;
    private Runnable mReRegisterPushRunnable;
    private Handler mReRegisterPushHandler;

    public static TIMPushOPPOService getInstance() {
        return instance;
    }

    @Override
    public boolean onCreate() {
        instance = this;
        TUICore.registerService("TIMOPPOPushPlugin", this);
        adapter = new TIMPushOPPODataAdapter();
        mContext = getContext().getApplicationContext();
        return false;
    }

    private void checkContext(Context context) {
        // Only fills an empty mContext; once onCreate has set one, a context passed by the caller
        // is ignored.
        if (null == mContext) {
            TIMPushLog.d(TAG, "mContext is null");
            if (null != context) {
                mContext = context;
            } else {
                mContext = getContext().getApplicationContext();
            }
        }
    }

    private void registerPush(Context context, String appKey, String appSecret,
                              TUIServiceCallback callback) {
        checkContext(context);
        mCallback = callback;
        adapter.register(appKey, appSecret, mContext);
    }

    @Override
    public Object onCall(String method, Map<String, Object> param, final TUIServiceCallback callback) {
        TIMPushLog.d(TAG, "onCall method = " + method);

        if (TextUtils.equals("registerTIMOPPOPush", method)) {
            if (null == param) {
                TIMPushLog.e(TAG, "param is null");
                return null;
            }

            Context context = (Context) param.get("context");
            String appKey = (String) param.get("OPPOAppKey");
            String appSecret = (String) param.get("OPPOAppSecret");

            // Cancels a retry still pending from an earlier call, so at most one retry is queued
            // at a time.
            if (null != mReRegisterPushHandler && null != mReRegisterPushRunnable) {
                mReRegisterPushHandler.removeCallbacks(mReRegisterPushRunnable);
            }
            mReRegisterPushHandler = new Handler(Looper.getMainLooper());
            mReRegisterPushRunnable = new Runnable() {
                @Override
                public void run() {
                    // The retry points mCallback back at this call's callback, since another call
                    // may have replaced it in the meantime.
                    mCallback = callback;
                    adapter.retryRegister();
                }
            };
            // Posted before registerPush so that a result delivered synchronously during register,
            // as on the unsupported or exception path, finds the runnable and cancels it in
            // callbackData.
            mReRegisterPushHandler.postDelayed(mReRegisterPushRunnable, INTERVAL_REGISTER_PUSH_SECOND);

            registerPush(context, appKey, appSecret, callback);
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
        // Any result, success or failure, ends the wait, so the five-second retry runs only when
        // nothing has come back by then.
        if (null != mReRegisterPushHandler && null != mReRegisterPushRunnable) {
            mReRegisterPushHandler.removeCallbacks(mReRegisterPushRunnable);
        }
        if (null != mCallback && null != bean) {
            // The long code is narrowed to int; codes within int range pass through unchanged.
            mCallback.onServiceCallback((int) bean.getErrorCode(),
                    bean.getErrorDescription(), null);
        } else {
            TIMPushLog.e(TAG,"callback failed");
        }
    }
}
