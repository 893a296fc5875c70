/* Stand-in for MSDK's sensitive-info switch (com.syrotro.gcloud.msdk.pelronix.core.sensitive.MSDKSensitive): keeps what it is told. */
package com.syrotro.gcloud.msdk.pelronix.core.sensitive;

public class MSDKSensitive {
    public static boolean couldCollect = false;
    public static String sensitiveInfo = null;

    public static void setCouldCollectSensitiveInfo(boolean could) {
        couldCollect = could;
    }

    public static void setSensitiveInfo(String json) {
        sensitiveInfo = json;
    }
}
