/* Stand-in for MSDK's platform ids (com.tencent.msdk.consts.EPlatform). */
package com.tencent.msdk.consts;

public enum EPlatform {
    ePlatform_None,
    ePlatform_Weixin
}
