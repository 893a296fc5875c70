/* Stand-in for MSDK's login observer (com.syrotro.gcloud.msdk.api.login.MSDKLoginObserver). */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKRet;

public interface MSDKLoginObserver {
    void onBaseRetNotify(MSDKRet ret);

    void onLoginRetNotify(MSDKLoginRet loginRet);
}
