/* Stand-in for MSDK's privacy-policy panel view (com.syrotro.gcloud.msdk.core.policy.MSDKPolicyLayout): a plain RelativeLayout holding what its layout puts in it. */
package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MSDKPolicyLayout extends RelativeLayout {
    public MSDKPolicyLayout(Context context) {
        super(context);
    }

    public MSDKPolicyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
