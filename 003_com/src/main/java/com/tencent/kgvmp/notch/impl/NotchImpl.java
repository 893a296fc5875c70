package com.tencent.kgvmp.notch.impl;

import android.content.Context;
import android.graphics.Rect;
import android.view.WindowInsets;

import java.util.List;

/**
 * One way of finding a screen notch: its name, whether the device has one, and its areas.
 */
public abstract class NotchImpl
{
    public abstract String getType();

    public abstract boolean hasNotchSupport(Context ctx, WindowInsets windowInsets);

    public abstract List<Rect> getNotchSize(Context ctx, WindowInsets windowInsets);
}
