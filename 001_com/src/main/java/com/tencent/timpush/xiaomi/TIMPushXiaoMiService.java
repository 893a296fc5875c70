package com.tencent.timpush.xiaomi;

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

public class TIMPushXiaoMiService extends ContentProvider implements ITUIService {

  public static final String         TAG                              = "TIMPushXiaoMiService";
  private static       TIMPushXiaoMiService instance;
  private              Context      mContext;
  private TUIServiceCallback mCallback                           = null;
  private long               mCallbackTimeForLastRequest         = 0;
  private TIMPushErrorBean   mResultForLastRequest               = null;
  private static final long MIN_INTERVAL_SINCE_LAST_REQUEST = 7000;
  private TIMPushXiaoMiDataAdapter adapter;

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

  public static TIMPushXiaoMiService getInstance() {
    return instance;
  }

  public void callbackData(TIMPushErrorBean resultBean) {
    if (mCallback != null && resultBean != null) {
      mResultForLastRequest       = resultBean;
      mCallback.onServiceCallback((int) resultBean.getErrorCode(), resultBean.getErrorDescription(), null);
      mCallbackTimeForLastRequest = System.currentTimeMillis();
    }
  }

  @Override
  public Object onCall(String method, Map<String, Object> param) {
    TIMPushLog.d(TAG, "onCall method = " + method);
    if (TextUtils.equals("setXiaoMiPushRegion", method)) {
      if (param == null) {
        TIMPushLog.e(TAG, "param is null");
      } else {
        int region = (Integer) param.get("xiaoMiPushRegionKey");
        setRegion(region);
      }
    }
    return null;
  }

  @Override
  public boolean onCreate() {
    instance = this;
    TUICore.registerService("TIMXiaoMiPushPlugin", this);
    adapter  = new TIMPushXiaoMiDataAdapter();
    mContext = getContext().getApplicationContext();
    return false;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues contentValues) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
    return 0;
  }

  public void registerPush(Context context, String xiaoMiAppId, String xiaomiAppKey, TUIServiceCallback callback) {
    checkContext(context);
    mCallback                 = callback;
    long cur                  = System.currentTimeMillis();
    if (mCallbackTimeForLastRequest + MIN_INTERVAL_SINCE_LAST_REQUEST > cur) {
      TIMPushLog.d(TAG, "register frequently");
      callbackData(mResultForLastRequest);
    } else {
      adapter.register(mContext, xiaoMiAppId, xiaomiAppKey);
    }
  }

  public void setRegion(int region) {
    adapter.setRegion(region);
  }

  @Override
  public Object onCall(String method, Map<String, Object> param, TUIServiceCallback callback) {
    TIMPushLog.d(TAG, "onCall method = " + method);
    if (TextUtils.equals("registerTIMXiaoMiPush", method)) {
      if (param == null) {
        TIMPushLog.e(TAG, "param is null");
      } else {
        Context context        = (Context) param.get("context");
        String  xiaomiAppId  = (String) param.get("xiaoMiAppId");
        String  xiaomiAppKey = (String) param.get("xiaomiAppKey");
        registerPush(context, xiaomiAppId, xiaomiAppKey, callback);
      }
    }
    return null;
  }
}
