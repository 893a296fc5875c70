/*
 * Holds custom Android permission names as string constants in a nested permission class, so code
 * can refer to them instead of repeating the literal names.
 */
package com.tencent.apollo.gvideoplugintest;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.tencent.ft.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.tencent.ft.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.tencent.ft.permission.MIPUSH_RECEIVE";
        public static final String XGPUSH_RECEIVE = "com.tencent.ft.permission.XGPUSH_RECEIVE";
    }

}
