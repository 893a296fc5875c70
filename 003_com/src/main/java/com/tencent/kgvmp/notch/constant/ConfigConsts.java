/*
 * Defines a log tag constant for the notch package.
 */
package com.tencent.kgvmp.notch.constant;

public final class ConfigConsts
{
    public static final String TAG = "NOTCHSDK";
}
