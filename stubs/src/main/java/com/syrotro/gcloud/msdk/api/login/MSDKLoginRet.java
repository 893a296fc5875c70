/* Stand-in for MSDK's login result (com.syrotro.gcloud.msdk.api.login.MSDKLoginRet). */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKRet;

public class MSDKLoginRet extends MSDKRet {
    public String openID = "";
    public String token = "";
    public String channel = "";
    public int channelID = 0;
    public boolean realNameAuth = false;
    public String pf = "";
    public String pfKey = "";

    @Override
    public String toString() {
        return "MSDKLoginRet{methodNameID=" + methodNameID + ", retCode=" + retCode + ", retMsg=" + retMsg
                + ", openID=" + openID + ", channel=" + channel + ", channelID=" + channelID + "}";
    }
}
