package kr.ixralio.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.syrotro.gcloud.msdk.core.policy.MSDKPolicyActivity;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;

import kr.ixralio.externalinterface.ShadowExternalInterface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxPrivacy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * Agreeing on the policy screen: the privacy-bound start runs once the game comes back to the front.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyAgreeTest {
    @Before
    public void startHost() throws Exception {
        AndroidHost.startProviders();
    }

    @Test
    public void confirm_startsXcent_publishesEnv_asksNotificationsOnce() {
        ActivityController<SuperActivity> main = Robolectric.buildActivity(SuperActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent policy = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();

        ActivityController<MSDKPolicyActivity> dialog = Robolectric.buildActivity(MSDKPolicyActivity.class, policy).setup();
        PolicyGateTest.clickById(dialog.get(), "msdk_policy_confirm_btn");
        assertTrue(dialog.get().isFinishing());
        assertTrue(dialog.get().getSharedPreferences("MSDK_POLICY_PREFERENCES", 0).getBoolean("MSDK_POLICY_ALLOWED", false));
        dialog.pause().stop().destroy();

        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // onPrivacyAgreed: flags, device env, engine told.
        assertTrue(Cocos2dxPrivacy.isPrivacyAgreed());
        assertTrue(Cocos2dxHelper.sPrivacyAgreed);
        assertTrue(Cocos2dxHelper.sUseSensor);
        assertEquals(Build.MANUFACTURER, Cocos2dxActivity.getenv("android.device_manufacturer", null));
        assertEquals(Build.MODEL, Cocos2dxActivity.getenv("android.device_id", null));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), Cocos2dxActivity.getenv("platform.version", null));
        assertNotNull(Cocos2dxActivity.getenv("mcc", null));

        // SuperXcent started and caught up with the activity's start and resume; its script commands are registered.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume"), GCloudAppLifecycle.Instance.calls);
        assertTrue(ShadowExternalInterface.handlers.containsKey("xcent/initialize"));
        assertTrue(ShadowExternalInterface.handlers.containsKey("getTempDir"));

        // POST_NOTIFICATIONS is asked for once, and not again on the next resume.
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1});
        main.pause().resume();
        assertSame(request, shadowOf(main.get()).getLastRequestedPermission());
        assertEquals("onResume", GCloudAppLifecycle.Instance.calls.get(GCloudAppLifecycle.Instance.calls.size() - 1));
        assertFalse(main.get().isFinishing());
    }
}
