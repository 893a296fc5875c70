/*
 * Stand-in for the Apollo MSDK plug-in's platform data (com.elriren.apollo.plugin.msdk.ApolloPlatformInfo),
 * which the GCloud host fills from the game's settings and hands to ApolloPluginMsdk.setMSDKInfo.
 */
package com.elriren.apollo.plugin.msdk;

public class ApolloPlatformInfo {
    public boolean useMSDK;
    public String qqAppId;
    public String qqAppKey;
    public String wxAppId;
    public String msdkKey;
    public String offerId;
}
