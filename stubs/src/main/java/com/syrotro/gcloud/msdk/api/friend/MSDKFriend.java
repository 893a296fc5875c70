/* Stand-in for MSDK's friend API (com.syrotro.gcloud.msdk.api.friend.MSDKFriend): records each share and message with its channel. */
package com.syrotro.gcloud.msdk.api.friend;

import java.util.ArrayList;
import java.util.List;

public class MSDKFriend {
    public static class Sent {
        public final String what;
        public final MSDKFriendReqInfo info;
        public final String channel;

        Sent(String what, MSDKFriendReqInfo info, String channel) {
            this.what = what;
            this.info = info;
            this.channel = channel;
        }
    }

    public static final List<Sent> sent = new ArrayList<>();

    public static void share(MSDKFriendReqInfo info, String channel) {
        sent.add(new Sent("share", info, channel));
    }

    public static void sendMessage(MSDKFriendReqInfo info, String channel) {
        sent.add(new Sent("sendMessage", info, channel));
    }
}
