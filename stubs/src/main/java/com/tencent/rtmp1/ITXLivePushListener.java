/* Stand-in for LiteAV's push listener (com.tencent.rtmp1.ITXLivePushListener, a renamed LiteAV package). */
package com.tencent.rtmp1;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
