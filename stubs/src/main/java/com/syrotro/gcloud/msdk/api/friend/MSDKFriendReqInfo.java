/* Stand-in for MSDK's share/message request (com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo). */
package com.syrotro.gcloud.msdk.api.friend;

public class MSDKFriendReqInfo {
    public int type = 0;
    public String user = "";
    public String title = "";
    public String desc = "";
    public String imagePath = "";
    public String thumbPath = "";
    public String link = "";
    public String extraJson = "";
}
