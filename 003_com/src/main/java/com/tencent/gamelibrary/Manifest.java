/*
 * Holds the application's custom permission names as string constants, grouped under a nested
 * permission class.
 */
package com.tencent.gamelibrary;

/**
 * Permission names declared by the application.
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.tencent.ft.permission.C2D_MESSAGE";
        public static final java.lang.String MESSAGE = "com.tencent.ft.push.permission.MESSAGE";
        public static final java.lang.String MIPUSH_RECEIVE = "com.tencent.ft.permission.MIPUSH_RECEIVE";
        public static final java.lang.String XGPUSH_RECEIVE = "com.tencent.ft.permission.XGPUSH_RECEIVE";
    }
}
