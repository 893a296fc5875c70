package kr.ixralio.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.gcloud.gpm.portal.GPMAgent;

import org.cocos2dx.lib.Cocos2dxPrivacy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's PerfSight/GPM thunks are refused before the policy is agreed and reach GPM after. */
@RunWith(RobolectricTestRunner.class)
public class GpmThunkTest {
    @Before
    public void startHost() throws Exception {
        AndroidHost.startProviders();
    }

    @Test
    public void gpmThunks_gatedOnPrivacy() {
        Robolectric.buildActivity(SuperActivity.class).setup();
        assertFalse(Cocos2dxPrivacy.isPrivacyAgreed());
        assertEquals(-1, SuperActivity.AndroidThunkJava_initContext("g1", "ch", false, 0));
        assertEquals("", SuperActivity.AndroidThunkJava_getSDKVersion());
        assertFalse(GPMAgent.wasCalled("initContext"));

        RuntimeEnvironment.getApplication().getSharedPreferences("MSDK_POLICY_PREFERENCES", 0)
                .edit().putBoolean("MSDK_POLICY_ALLOWED", true).commit();
        Robolectric.buildActivity(SuperActivity.class).setup();
        assertTrue(Cocos2dxPrivacy.isPrivacyAgreed());
        assertEquals(0, SuperActivity.AndroidThunkJava_initContext("g1", "ch", false, 0));
        assertTrue(GPMAgent.wasCalled("initContext"));
        SuperActivity.AndroidThunkJava_postStepEvent("boot", 1, 3, 0, "load", "ok", false, true);
        assertTrue(GPMAgent.calls.contains("postStepEvent:boot,1,3,0,load,ok,false,true"));
    }
}
