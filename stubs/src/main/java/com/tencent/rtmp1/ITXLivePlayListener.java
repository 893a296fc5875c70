/* Stand-in for LiteAV's play listener (com.tencent.rtmp1.ITXLivePlayListener, a renamed LiteAV package). */
package com.tencent.rtmp1;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
