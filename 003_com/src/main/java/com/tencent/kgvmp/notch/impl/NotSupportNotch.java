/*
 * Fallback notch implementation for devices without notch support: its type is "notsupport" and
 * its support check is always false.
 */
package com.tencent.kgvmp.notch.impl;

import android.content.Context;
import android.graphics.Rect;
import android.view.WindowInsets;

import java.util.List;

public class NotSupportNotch extends NotchImpl
{
    private static final String TAG = "NOTCHSDK_notsupport";

    @Override
    public String getType()
    {
        return "notsupport";
    }

    @Override
    public boolean hasNotchSupport(Context ctx, WindowInsets windowInsets)
    {
        return false;
    }

    @Override
    public List<Rect> getNotchSize(Context ctx, WindowInsets windowInsets)
    {
        // Callers get null here, not an empty list, so they must check for null before using the
        // result.
        return null;
    }
}
