/* Stand-in for MSDK's base result (com.syrotro.gcloud.msdk.api.MSDKRet): what a test delivers through MSDKLogin. */
package com.syrotro.gcloud.msdk.api;

public class MSDKRet {
    public int methodNameID = 0;
    public int retCode = 0;
    public String retMsg = "";
    public String extraJson = "";

    public MSDKRet() {
    }

    public MSDKRet(int methodNameID, int retCode, String retMsg) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    @Override
    public String toString() {
        return "MSDKRet{methodNameID=" + methodNameID + ", retCode=" + retCode + ", retMsg=" + retMsg + ", extraJson=" + extraJson + "}";
    }
}
