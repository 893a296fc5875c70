/* Stand-in for MSDK's second permission notice view (com.syrotro.gcloud.msdk.core.policy.MSDKPermissionLayoutSecond): a plain RelativeLayout holding what its layout puts in it. */
package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MSDKPermissionLayoutSecond extends RelativeLayout {
    public MSDKPermissionLayoutSecond(Context context) {
        super(context);
    }

    public MSDKPermissionLayoutSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
