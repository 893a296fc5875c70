/* Stand-in for MSDK's first permission notice view (com.syrotro.gcloud.msdk.core.policy.MSDKPermissionLayout): a plain RelativeLayout holding what its layout puts in it. */
package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MSDKPermissionLayout extends RelativeLayout {
    public MSDKPermissionLayout(Context context) {
        super(context);
    }

    public MSDKPermissionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
