/*
 * Stand-in for HMS Core's token service (com.huawei.hms.aaid.HmsInstanceId): getToken(appId, "HCM") gives the
 * device's push token for the app - the one a test set (setToken), else one derived from app id and package -
 * or throws ApiException: with no app id (907135000), on a device without HMS (a non-Huawei/Honor build,
 * 907135702), or with the error a test set (fail).
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.Locale;

public class HmsInstanceId {
    private static volatile String sToken;
    private static volatile Integer sErrorCode;
    private static volatile String sErrorMessage;
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public static void setToken(String token) {
        sToken = token;
    }

    public static void fail(Integer code, String message) {
        sErrorCode = code;
        sErrorMessage = message;
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (sErrorCode != null) {
            throw new ApiException(sErrorCode, sErrorMessage);
        }
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException(907135000, "app id is missing");
        }
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        if (!maker.contains("huawei") && !maker.contains("honor")) {
            throw new ApiException(907135702, "HMS Core is not available");
        }
        if (sToken != null) {
            return sToken;
        }
        return "hms:" + Integer.toHexString((appId + "/" + context.getPackageName() + "/" + scope).hashCode());
    }
}
