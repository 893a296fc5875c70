/*
 * Calls static methods of the toolkit's SdkUtil class by name through reflection, with no
 * compile-time reference to it. getDomain returns an empty string when the result is not a String.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.toolkit.util.RefInvokeUtil;

public abstract class SdkUtilBridge {

    public static void setDebugMode(boolean debugMode) {
        RefInvokeUtil.invokeStaticMethod("com.belmeno.mgpa.toolkit.util.SdkUtil",
                "setDebugMode", new Class[]{boolean.class}, new Object[]{ debugMode });
    }

    public static String getDomain() {
        Object obj = RefInvokeUtil.invokeStaticMethod("com.belmeno.mgpa.toolkit.util.SdkUtil",
                "getDomain");
        if(obj instanceof String){
            return (String) obj;
        }
        return "";
    }
}
