package kr.ixralio.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.syrotro.gcloud.msdk.core.policy.MSDKPolicyActivity;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxPrivacy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The privacy-policy gate while the policy is not agreed, walked in the order a user meets it (one process:
 * the gate keeps its state in statics).
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyGateTest {
    @Before
    public void startHost() throws Exception {
        AndroidHost.startProviders();
    }

    private static Intent nextStarted(ActivityController<?> c) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(c.get()).getNextStartedActivity();
    }

    @Test
    public void unagreedStart_showsPolicy_relaunchesItAndFinishesOnReject() {
        ActivityController<SuperActivity> main = Robolectric.buildActivity(SuperActivity.class).setup();

        // First resume: the policy screen is launched; nothing privacy-bound has started.
        Intent policy = nextStarted(main);
        assertEquals(MSDKPolicyActivity.class.getName(), policy.getComponent().getClassName());
        assertFalse(Cocos2dxPrivacy.isPrivacyAgreed());
        assertEquals("", Cocos2dxActivity.getenv("android.device_manufacturer", null));
        assertTrue(GCloudAppLifecycle.Instance.calls.isEmpty());

        // A transient resume before the policy screen was ever shown launches it again.
        main.pause().resume();
        Intent again = nextStarted(main);
        assertEquals(MSDKPolicyActivity.class.getName(), again.getComponent().getClassName());

        // The policy screen comes up; then the whole app goes to the background while it is pending.
        main.pause().stop();
        ActivityController<MSDKPolicyActivity> dialog = Robolectric.buildActivity(MSDKPolicyActivity.class, again).setup();
        dialog.pause().stop().destroy();

        // Back from the background to the game: the policy screen is shown again.
        main.restart().start().resume();
        Intent relaunched = nextStarted(main);
        assertEquals(MSDKPolicyActivity.class.getName(), relaunched.getComponent().getClassName());

        // The user declines: the policy screen finishes without storing agreement, and the game then ends.
        main.pause().stop();
        dialog = Robolectric.buildActivity(MSDKPolicyActivity.class, relaunched).setup();
        clickById(dialog.get(), "msdk_policy_reject_btn");
        assertTrue(dialog.get().isFinishing());
        assertFalse(dialog.get().getSharedPreferences("MSDK_POLICY_PREFERENCES", 0).contains("MSDK_POLICY_ALLOWED"));
        dialog.pause().stop().destroy();
        main.restart().start().resume();
        assertNull(nextStarted(main));
        assertTrue(main.get().isFinishing());
        assertTrue(GCloudAppLifecycle.Instance.calls.isEmpty());
    }

    static void clickById(android.app.Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
