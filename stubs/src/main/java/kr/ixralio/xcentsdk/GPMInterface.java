/*
 * Stand-in for the GPM front the app's SDK glue names (kr.ixralio.xcentsdk.GPMInterface): hands each call on
 * to the GPM agent (com.tencent.gcloud.gpm.portal.GPMAgent stand-in).
 */
package kr.ixralio.xcentsdk;

import com.tencent.gcloud.gpm.portal.GPMAgent;

public class GPMInterface {
    private static final GPMInterface sInstance = new GPMInterface();

    public static GPMInterface getInstance() {
        return sInstance;
    }

    public void setOpenId(String openId) {
        GPMAgent.getInstance().setOpenId(openId);
    }
}
