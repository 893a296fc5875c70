/*
 * Declares the same four permission name constants as the gcloudvoice Manifest, nested in a
 * permission class, under the grobot package.
 */
package com.tencent.grobot;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.tencent.ft.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.tencent.ft.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.tencent.ft.permission.MIPUSH_RECEIVE";
    public static final String XGPUSH_RECEIVE = "com.tencent.ft.permission.XGPUSH_RECEIVE";
  }
}
