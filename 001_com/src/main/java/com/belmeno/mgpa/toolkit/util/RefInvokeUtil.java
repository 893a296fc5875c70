package com.belmeno.mgpa.toolkit.util;

import java.lang.reflect.Method;

public abstract class RefInvokeUtil {

    public static Object invokeStaticMethod(String className, String methodName) {
        return invokeStaticMethod(className, methodName, new Class[0], new Object[0]);
    }

    /**
     * Calls a static method by name; any failure (class or method missing, call threw) gives null.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class[] paramTypes, Object[] params) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(null, params);
        } catch (Throwable t) {
            LogUtil.d("TGPA", "[invokeStaticMethod] " + className + "." + methodName + ": " + t);
            return null;
        }
    }
}
