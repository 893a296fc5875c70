/* Stand-in for LiteAV's VOD play settings (com.tencent.rtmp1.TXVodPlayConfig); nothing is set on it. */
package com.tencent.rtmp1;

public class TXVodPlayConfig {
}
