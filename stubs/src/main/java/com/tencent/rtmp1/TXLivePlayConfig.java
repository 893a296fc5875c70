/* Stand-in for LiteAV's live play settings (com.tencent.rtmp1.TXLivePlayConfig); nothing is set on it. */
package com.tencent.rtmp1;

public class TXLivePlayConfig {
}
