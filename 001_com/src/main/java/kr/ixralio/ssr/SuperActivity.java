/*
 * Gates the game's privacy-bound startup behind a policy agreement stored in shared preferences.
 * It forwards activity lifecycle events to a SuperXcent instance that it creates lazily, and
 * exposes static bridges to GPMAgent, HttpDnsService and GameletAPI. onCreate reads the stored
 * agreement, copies it into Cocos2dxPrivacy and the sensor flags, and starts SuperXcent only if
 * the policy is already agreed. onResume runs the gate: it launches MSDKPolicyActivity and, once
 * the stored flag turns true, finishes the privacy-bound init, starts SuperXcent with a replayed
 * start and resume, and notifies native code on the GL thread. A process-wide lifecycle tracker
 * counts started activities and records a move to the background while the policy is pending,
 * which onResume then reads. Several bridges return "", -1 or false, or do nothing, until
 * Cocos2dxPrivacy reports agreement.
 */
package kr.ixralio.ssr;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syrotro.gcloud.msdk.core.policy.MSDKPolicyActivity;
import com.tencent.gcloud.gpm.portal.GPMAgent;
import com.tencent.gcloud.httpdns.HttpDnsService;
import com.tencent.gcloud.httpdns.IHttpDnsService;
import com.rallaria.gamelet.api.GameletAPI;
import com.rallaria.gamelet.api.ViewInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kr.ixralio.xcentsdk.SuperXcent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxPrivacy;

/**
 * The static fields below belong to the process rather than to one activity instance, so the
 * policy gate state survives a recreated activity and resets only when the process dies.
 */
public class SuperActivity extends BaseActivity
{
    /**
     * Both are read with a default of false, so a missing preferences file or a missing key counts
     * as not agreed.
     */
    private static final String POLICY_PREFS = "MSDK_POLICY_PREFERENCES";
    private static final String POLICY_ALLOWED_KEY = "MSDK_POLICY_ALLOWED";

    /**
     * Set from the stored flag in onCreate, and set to true by onResume when it first launches the
     * dialog. While it is false and privacy is not agreed, onResume takes the first-launch branch.
     * The tracker also requires it to be true before it marks a pending backgrounding, so the app
     * going to the background before the dialog ever opened is not recorded.
     */
    private static boolean policyChecked = false;
    /**
     * Keeps the callbacks registered once per process; registering again from a recreated activity
     * would count every start and stop twice.
     */
    private static boolean sLifecycleTrackerRegistered = false;
    /**
     * Started-but-not-stopped activities across the whole application; dropping to zero is taken
     * to mean the app went to the background.
     */
    private static int sStartedActivityCount = 0;
    // Number of times onResume() has relaunched the policy dialog before it
    // was ever shown; capped at MAX_POLICY_RELAUNCH.
    private static int sPolicyRelaunchCount = 0;
    /**
     * After five relaunches with the dialog never reaching resume, onResume stops retrying and
     * exits the task.
     */
    private static final int MAX_POLICY_RELAUNCH = 5;
    // True once MSDKPolicyActivity has been resumed at least once.
    // Lets onResume() distinguish a resume before the dialog was ever shown
    // (-> relaunch it) from one after it was shown (-> exit).
    private static boolean sPolicyActivityShown = false;
    // True when the app went to the background while the policy was still
    // pending; onResume() then relaunches the policy dialog instead of exiting.
    private static boolean sBackgroundedWhilePolicyPending = false;
    /**
     * Stays null until startXcentIfNeeded runs; every lifecycle forward checks xcentStarted before
     * touching it.
     */
    private SuperXcent xcent = null;
    private boolean xcentStarted = false;
    /**
     * Kept from onCreate so that a SuperXcent created later from onResume still gets the
     * activity's original saved state.
     */
    private Bundle xcentSavedInstanceState = null;
    public static final int RC_GOOGLE_PLAY_GAME_SERVICES_SIGN_IN = 9001;
    public static final int RC_UNUSED = 5001;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Matched in onRequestPermissionsResult to log the outcome of the notification permission
     * request.
     */
    private static final int REQID_POST_NOTIFICATIONS = 9702;
    /**
     * A separate preferences file records that the notification permission was asked once, so it
     * is not requested again after the first attempt, even across process restarts.
     */
    private static final String RUNTIME_PERMISSION_PREFS = "XCENT_RUNTIME_PERMISSION_PREFERENCES";
    private static final String POST_NOTIFICATIONS_REQUESTED_KEY = "POST_NOTIFICATIONS_REQUESTED";

    /**
     * Per-instance guard that stops a second request from the resume that follows the system
     * permission dialog, before the persisted flag is checked.
     */
    private boolean postNotificationPermissionRequestStarted = false;

    /**
     * Created on first use by getHttpDnsService and shared by all the DNS bridges.
     */
    private static IHttpDnsService sHttpDnsService = null;

    private void registerForegroundTrackerIfNeeded()
    {
        if (sLifecycleTrackerRegistered)
        {
            return;
        }
        sLifecycleTrackerRegistered = true;
        // Registers on the Application rather than on this activity, so the callbacks also see
        // MSDKPolicyActivity and every other activity in the process.
        registerForegroundTracker(getApplication());
    }

    private static void registerForegroundTracker(final Application application)
    {
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks()
                {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState){}

                    @Override
                    public void onActivityStarted(Activity activity)
                    {
                        sStartedActivityCount++;
                    }

                    @Override
                    public void onActivityResumed(Activity activity)
                    {
                        // Records that the dialog actually reached the resumed state; onResume
                        // then stops relaunching it and treats a later pending resume as a
                        // refusal.
                        if (activity instanceof MSDKPolicyActivity)
                        {
                            sPolicyActivityShown = true;
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity){}

                    @Override
                    public void onActivityStopped(Activity activity)
                    {
                        // Each stop undoes one start; the clamp below keeps a stop with no counted
                        // start from leaving the count negative.
                        sStartedActivityCount--;
                        if (sStartedActivityCount <= 0)
                        {
                            sStartedActivityCount = 0;
                            // The app went to the background with the policy
                            // still pending; remember it so the dialog is
                            // relaunched on the next resume.
                            if (!Cocos2dxPrivacy.isPrivacyAgreed()
                                    && policyChecked
                                    && !application.getSharedPreferences(POLICY_PREFS, MODE_PRIVATE)
                                            .getBoolean(POLICY_ALLOWED_KEY, false))
                            {
                                sBackgroundedWhilePolicyPending = true;
                            }
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState){}

                    @Override
                    public void onActivityDestroyed(Activity activity){}
                });
    }

    /**
     * Reads the persisted agreement. This differs from Cocos2dxPrivacy.isPrivacyAgreed(), which is
     * in-memory state; onResume compares the two to detect an agreement that was just made in the
     * dialog.
     */
    private boolean isPolicyAgreed()
    {
        SharedPreferences prefs = this.getSharedPreferences(
            POLICY_PREFS, MODE_PRIVATE);
        boolean allowed = prefs.getBoolean(POLICY_ALLOWED_KEY, false);
        Log.d("SuperActivity", "policy allowed=" + allowed);
        return allowed;
    }

    /**
     * Keeps the privacy flag and both sensor flags in step, so sensors stay off until agreement.
     */
    private void applyPrivacyAgreementState(boolean agreed)
    {
        Cocos2dxPrivacy.setPrivacyAgreed(agreed);
        Cocos2dxActivity.useSensor = agreed;
        Cocos2dxHelper.sUseSensor = agreed;
    }

    /**
     * Sets the agreed state first, so the device-info publishing, the Cocos2dxHelper hook and the
     * sensor registration that follow all see privacy as agreed.
     */
    private void onPrivacyAgreed()
    {
        applyPrivacyAgreementState(true);
        publishPrivacyBoundDeviceInfoEnv();
        Cocos2dxHelper.onPrivacyAgreed();
        registerSenserListener();
    }

    private void resumeNativeAfterPrivacyAgreement()
    {
        // The native notification is posted to the GL thread. An UnsatisfiedLinkError from a
        // missing native symbol is logged as a warning rather than crashing that thread.
        runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    nativeOnPrivacyAgreed();
                }
                catch (UnsatisfiedLinkError e)
                {
                    Log.w("SuperActivity", "nativeOnPrivacyAgreed unavailable", e);
                }
            }
        });
    }

    /**
     * Creates SuperXcent once per activity instance. When called from onCreate, resumeLifecycle is
     * false because the activity's own onStart and onResume forward later. When called from
     * onResume after a late agreement, those callbacks have already passed, so onStart and
     * onResume are replayed to bring SuperXcent to the same state.
     */
    private void startXcentIfNeeded(boolean resumeLifecycle)
    {
        if (xcentStarted)
        {
            return;
        }

        xcent = new SuperXcent();
        xcent.onCreate(xcentSavedInstanceState, this, true);
        // Set only after onCreate returns; if SuperXcent.onCreate throws, the instance stays
        // unstarted and nothing is forwarded to it.
        xcentStarted = true;

        if (resumeLifecycle)
        {
            xcent.onStart();
            xcent.onResume();
        }
    }

    /**
     * Asks for POST_NOTIFICATIONS at most once. The request is skipped below Android 13, when it
     * has already started in this instance, when the permission is already granted, or when the
     * persisted flag shows an earlier request. Example: on a fresh install on Android 13 both
     * flags are false, so the request goes out; a later launch finds the stored flag true and
     * returns.
     */
    private void requestPostNotificationsIfNeeded()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            postNotificationPermissionRequestStarted)
        {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        SharedPreferences prefs = this.getSharedPreferences(
            RUNTIME_PERMISSION_PREFS, MODE_PRIVATE);
        if (prefs.getBoolean(POST_NOTIFICATIONS_REQUESTED_KEY, false))
        {
            return;
        }

        // Both flags are set before the request because showing the system dialog pauses and
        // resumes this activity, and that resume calls this method again.
        postNotificationPermissionRequestStarted = true;
        prefs.edit().putBoolean(POST_NOTIFICATIONS_REQUESTED_KEY, true).apply();
        Log.d("SuperActivity", "request POST_NOTIFICATIONS permission");
        ActivityCompat.requestPermissions(
            this,
            new String[] {Manifest.permission.POST_NOTIFICATIONS},
            REQID_POST_NOTIFICATIONS);
    }

    // For HttpDns Service
    private static IHttpDnsService getHttpDnsService()
    {
        if (sHttpDnsService == null)
        {
            sHttpDnsService = new HttpDnsService();
        }
        return sHttpDnsService;
    }

    /**
     * Checks the in-memory privacy flag and logs the caller's name when a call is skipped.
     */
    private static boolean isPrivacyAgreedForSdkCall(String functionName)
    {
        if (Cocos2dxPrivacy.isPrivacyAgreed())
        {
            return true;
        }
        Log.d("SuperActivity", functionName + " skipped before privacy agreement");
        return false;
    }

    @Override
    protected void onNativeLibrariesLoadedBeforeCocosInit()
    {
        // Runs after super, once the native libraries are loaded but before Cocos is initialised,
        // and prepares launch environment values from the starting intent.
        super.onNativeLibrariesLoadedBeforeCocosInit();
        XcentServerShortcut.prepareLaunchCommandLineEnv(this, getIntent());
    }

    @Override protected void onCreate(Bundle savedInstanceState){

        xcentSavedInstanceState = savedInstanceState;
        // The agreement state is applied before super.onCreate so that the Cocos setup inside it
        // already sees the privacy and sensor flags.
        policyChecked = isPolicyAgreed();
        applyPrivacyAgreementState(policyChecked);
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so this activity's own first onStart is counted.
        registerForegroundTrackerIfNeeded();
        XcentServerShortcut.applyPendingEnv(this, getIntent());
        XcentServerShortcut.publishDynamicShortcutsIfEnabled(this);
        XcentServerShortcut.showLaunchVerinfoBanner(this);
        // Without agreement, SuperXcent and the notification request wait until onResume finds the
        // stored flag set.
        if (policyChecked)
        {
            startXcentIfNeeded(false);
            requestPostNotificationsIfNeeded();
        }
    }

    @Override protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        // When captureSelection accepts the intent, the app restarts with it and SuperXcent never
        // sees it. Otherwise the intent is forwarded with a test flag that is true only when the
        // package environment value "xcent.enable" equals "true" (default "false").
        if (XcentServerShortcut.captureSelection(this, intent))
        {
            XcentServerShortcut.restartApplication(this, intent);
        }
        else
        {
            if (xcentStarted)
            {
                boolean isTest = getPackageEnvironment("xcent.enable", "false").equals("true");
                xcent.onNewIntent(this, intent, isTest);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Forwards to SuperXcent before handling the notification result; an empty grantResults
        // array, as for a cancelled request, is logged as not granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (xcentStarted)
        {
            xcent.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (requestCode == REQID_POST_NOTIFICATIONS)
        {
            final boolean granted = grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Log.d("SuperActivity", "POST_NOTIFICATIONS permission granted=" + granted);
        }
    }

    /**
     * Each lifecycle forward below calls super first and reaches SuperXcent only if it was
     * started, so none of them fire before the policy is agreed.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (xcentStarted)
        {
            xcent.onDestroy();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (xcentStarted)
        {
            xcent.onRestart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (xcentStarted)
        {
            xcent.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Policy gate: until the policy is agreed, show MSDKPolicyActivity
        // before the privacy-bound init:
        //   * First resume without agreement: launch the dialog.
        //   * Agreed meanwhile: run the privacy-bound init.
        //   * Backgrounded while pending: relaunch the dialog.
        //   * Dialog never shown yet: relaunch it (up to MAX_POLICY_RELAUNCH).
        //   * Otherwise: treat it as a disagree and exit.
        if (!Cocos2dxPrivacy.isPrivacyAgreed() && !policyChecked) {
            // Setting policyChecked routes every later pending resume to the block below, and
            // clearing the background flag keeps a stale value from causing an extra relaunch.
            policyChecked = true;
            sBackgroundedWhilePolicyPending = false;
            Log.d("SuperActivity", "policy: launch MSDKPolicyActivity");
            startActivity(new Intent(this, MSDKPolicyActivity.class));
            return;
        }
        if (!Cocos2dxPrivacy.isPrivacyAgreed()) {
            // The stored flag is true after the dialog records agreement, while the in-memory flag
            // is still false. This branch therefore runs once, because onPrivacyAgreed sets the
            // in-memory flag and later resumes skip the whole block. Trace for a first launch:
            // onCreate reads false, the first resume launches the dialog, the user agrees, and the
            // next resume lands here.
            if (isPolicyAgreed()) {
                Log.d("SuperActivity", "policy: agreed -> resume privacy-bound SDK init");
                onPrivacyAgreed();
                startXcentIfNeeded(true);
                requestPostNotificationsIfNeeded();
                resumeNativeAfterPrivacyAgreement();
            } else if (sBackgroundedWhilePolicyPending) {
                // Still pending after returning from the background:
                // reopen the dialog instead of exiting.
                sBackgroundedWhilePolicyPending = false;
                Log.d("SuperActivity",
                    "policy: pending (resumed from background) -> relaunch MSDKPolicyActivity");
                startActivity(new Intent(this, MSDKPolicyActivity.class));
            } else if (!sPolicyActivityShown
                    && sPolicyRelaunchCount < MAX_POLICY_RELAUNCH) {
                sPolicyRelaunchCount++;
                Log.d("SuperActivity",
                    "policy: not shown yet (transient resume) -> relaunch "
                    + "MSDKPolicyActivity (" + sPolicyRelaunchCount + ")");
                startActivity(new Intent(this, MSDKPolicyActivity.class));
            } else {
                Log.d("SuperActivity", "policy: not agreed -> finishAndRemoveTask");
                // Reached when the dialog was shown and the user came back without agreeing, or
                // when the retries ran out; the task is removed so the app exits.
                finishAndRemoveTask();
            }
            return;
        }

        // Reached only when privacy is agreed. It creates SuperXcent, replaying start and resume,
        // if no earlier path did so; otherwise it forwards the resume.
        if (!xcentStarted)
        {
            startXcentIfNeeded(true);
        }
        else
        {
            xcent.onResume();
        }
        requestPostNotificationsIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (xcentStarted)
        {
            xcent.onPause();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (xcentStarted)
        {
            xcent.onStop();
        }
    }


    /**
     * Forwards activity results to SuperXcent only after it has started; results that arrive
     * earlier go only to super.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (xcentStarted)
        {
            xcent.onActivityResult(requestCode, resultCode, data);
        }
    }

	/**
     * PerfSight GPM
     */
    public static String AndroidThunkJava_getSDKVersion() {
        // Returns an empty string before agreement instead of querying the agent.
        if (!isPrivacyAgreedForSdkCall("AndroidThunkJava_getSDKVersion"))
        {
            return "";
        }
        Log.d("gpm","AndroidThunkJava_GetSDKVersion: ");
        return GPMAgent.getInstance().getSDKVersion();
    }

    public static int AndroidThunkJava_initContext(final String gameId, final String channel, final boolean testMode, final int thirdSDKInType) {
        // Returns -1 before agreement; after it, returns whatever the agent's initContext returns,
        // using the Cocos context.
        if (!isPrivacyAgreedForSdkCall("AndroidThunkJava_initContext"))
        {
            return -1;
        }
        Log.d("gpm","AndroidThunkJava_InitContext: " + channel + " " + testMode);

        return GPMAgent.getInstance().initContext(getContext(), gameId, "yuna", testMode, thirdSDKInType);
    }

    /**
     * Unlike the gated bridges, this and most of the agent wrappers below call GPMAgent whether or
     * not privacy has been agreed.
     */
    public void AndroidThunkJava_disableDomCDNDomain(){
        Log.d("gpm","AndroidThunkJava_disableDomCDNDomain");
        GPMAgent.getInstance().disableDomCDNDomain();
    }

    public void AndroidThunkJava_syncServerTime(long serverTime){
        Log.d("gpm","AndroidThunkJava_syncServerTime: " + serverTime);
        GPMAgent.getInstance().syncServerTime(serverTime);
    }

    public static void AndroidThunkJava_setOpenId(String openId)
    {
        Log.d("gpm","AndroidThunkJava_SetOpenId: " + openId);
        GPMAgent.getInstance().setOpenId(openId);
    }

    public static void AndroidThunkJava_markLevelLoad(String levelId)
    {
        Log.d("gpm","AndroidThunkJava_MarkLevelLoad: " + levelId);
        GPMAgent.getInstance().markLevelLoad(levelId);
    }

    public static void AndroidThunkJava_markLevelLoadCompleted()
    {
        Log.d("gpm","AndroidThunkJava_markLevelLoadCompleted");
        GPMAgent.getInstance().markLevelLoadCompleted();
    }

    public static void AndroidThunkJava_markLevelFin()
    {
        Log.d("gpm","AndroidThunkJava_MarkLevelFin ");
        GPMAgent.getInstance().markLevelFin();
    }

    public static void AndroidThunkJava_saveGpuInfo( String info )
    {
        Log.d("gpm","AndroidThunkJava_SaveGpuInfo: " + info);
        GPMAgent.getInstance().saveGpuInfo(info);
    }

    public static void AndroidThunkJava_initStepEventContext( )
    {

    }

    public void AndroidThunkJava_beginExtTag(String extTag)
    {
        Log.d("gpm","AndroidThunkJava_BeginExtTag: " + extTag);
        GPMAgent.getInstance().beginExtTag(extTag);
    }

    public void AndroidThunkJava_endExtTag(String extTag)
    {
        Log.d("gpm","AndroidThunkJava_EndExtTag: " + extTag);
        GPMAgent.getInstance().endExtTag(extTag);
    }

    public void AndroidThunkJava_beginTag( String tag ){
        Log.d("gpm","AndroidThunkJava_BeginTag: " + tag);
        GPMAgent.getInstance().beginTag(tag);
    }

    public void AndroidThunkJava_endTag( ){
        Log.d("gpm","AndroidThunkJava_EndTag: ");
        GPMAgent.getInstance().endTag();
    }

    public int AndroidThunkJava_getDeviceLevelSyncFromServerByQcc(final String name, final String value) {
        Log.d("gpm","AndroidThunkJava_getDeviceLevelSyncFromServerByQcc " + name + " " + value);
        // Passes value as both the second and the third argument of the agent call.
        return GPMAgent.getInstance().checkDCLSByQccSync(name, value, value);
    }

    public int AndroidThunkJava_getDeviceLevelByString(final String name, final String value, final String defaultValue) {
        Log.d("gpm","AndroidThunkJava_getDeviceLevelByString " + name + " " + value);
        return GPMAgent.getInstance().checkDCLSByString(name, value, value, defaultValue);
    }

    public int AndroidThunkJava_getDeviceLevelByQcc(final String name, final String value) {
        Log.d("gpm","AndroidThunkJava_GetDeviceLevelByQcc " + name + " " + value);
        return GPMAgent.getInstance().checkDCLSByQcc(name, value, value);
    }

    public static void AndroidThunkJava_setEngineMetaInfo(int engineType,
                                 String engineVer,
                                 int engineVerCode,
                                 String renderingType,
                                 String renderingDriverVer,
                                 String language,
                                 int cpuCoreFreqKHz,
                                 int cpuCoreRealFreqKHz,
                                 int devicePixelRatioX1000,
                                 int virtualMemoryMB,
                                 int devicePhysicalMemoryMB) {
        // Does nothing before agreement; afterwards it passes all eleven engine and device values
        // to the agent in their declared order.
        if (!isPrivacyAgreedForSdkCall("AndroidThunkJava_setEngineMetaInfo"))
        {
            return;
        }
        Log.d("gpm","AndroidThunkJava_setEngineMetaInfo " + engineVer);

        GPMAgent.getInstance().setEngineMetaInfo(engineType, engineVer, engineVerCode, renderingType, renderingDriverVer,
                language, cpuCoreFreqKHz, cpuCoreRealFreqKHz, devicePixelRatioX1000, virtualMemoryMB, devicePhysicalMemoryMB);
    }


    public static void AndroidThunkJava_setQuality(int type, int value) {
        Log.d("gpm","AndroidThunkJava_SetQuality" + type);
        GPMAgent.getInstance().setQulaity(type, value);
    }

    public static void AndroidThunkJava_postMarkEvent(int type, String message) {
        Log.d("gpm","AndroidThunkJava_PostMarkEvent" + type + " " + message);
        GPMAgent.getInstance().postEvent(type, message);
    }

    public static void AndroidThunkJava_postEventIS(int type, String content) {
        Log.d("gpm","AndroidThunkJava_PostEventIS" + type + " " + content);
        GPMAgent.getInstance().postEvent(type, content);
    }

    public static void AndroidThunkJava_setVersionIden(String version) {
        Log.d("gpm","AndroidThunkJava_setVersionIden" + version);
        GPMAgent.getInstance().setVersionIden(version);
    }

    public static void AndroidThunkJava_postCoordinates(float x, float y, float nx1, float ny1, float nx2, float ny2) {
        Log.d("gpm","AndroidThunkJava_PostCoordinates" + x + " " + y + " " + nx1 + " " + ny1 + " " + nx2 + " " + ny2);
        GPMAgent.getInstance().postCoordinates(x, y, nx1, ny1, nx2, ny2);
    }

    public static void AndroidThunkJava_linkLastStepCategorySession(String name) {
        Log.d("gpm","AndroidThunkJava_linkLastStepCategorySession");
        GPMAgent.getInstance().linkStepEventSession(name);
    }

    /**
     * 上报步骤事件
     */
    public static void AndroidThunkJava_postStepEvent(String category, int index, int total, int subIndex, String subName,
                          String msg, boolean is_end, boolean is_success)
    {
        // The log prints is_success before is_end, but the agent receives is_end before
        // is_success, in its own parameter order.
        Log.d("gpm","AndroidThunkJava_postStepEvent:" + category + "," + index + "," + total + "," + subIndex + "," + subName + "," + msg + "," + is_success + "," + is_end);
        GPMAgent.getInstance().postStepEvent(category, index, total, subIndex, subName, msg, is_end, is_success);
    }

    public static void AndroidThunkJava_releaseStepEventContext()
    {
        Log.d("gpm","AndroidThunkJava_releaseStepEventContext");

    }

    public static void AndroidThunkJava_setDeviceLevel(int level)
    {
        Log.d("gpm","AndroidThunkJava_setDeviceLevel");
        GPMAgent.getInstance().setDefinedDeviceClass(level);
    }

    public static void AndroidThunkJava_setTargetFramerate(int framerate)
    {
        Log.d("gpm","AndroidThunkJava_setTargetFramerate");
        GPMAgent.getInstance().setTargetFramerate(framerate);
    }

    public static String AndroidThunkJava_getErrorMsg(int errorCode)
    {
        Log.d("gpm","AndroidThunkJava_getErrorMsg");
        return GPMAgent.getInstance().getErrorMsg(errorCode);
    }

    public static void AndroidThunkJava_setServerInfo(String key, String value)
    {
        Log.d("gpm","AndroidThunkJava_setServerInfo");
        GPMAgent.getInstance().setServerInfo(key, value);
    }

    public static void AndroidThunkJava_detectInTimeout()
    {
        Log.d("gpm","AndroidThunkJava_detectInTimeout");
        GPMAgent.getInstance().detectInTimeout();
    }

    /**
     * Uses num as the HashMap's initial capacity only; the map still grows past it, and a negative
     * num makes the HashMap constructor throw IllegalArgumentException.
     */
    public static Map<String, String> AndroidThunkJava_createMap(int num)
    {
        Log.d("gpm","AndroidThunkJava_createMap");
        return new HashMap<String, String>(num);
    }

    public static void AndroidThunkJava_postEvent(String category, Map<String, String> map)
    {
        Log.d("gpm","AndroidThunkJava_postEvent");
        GPMAgent.getInstance().postEvent(category, map);
    }

    public static void AndroidThunkJava_AddCustomParamsInGame(Map<String, String> map) {
        Log.d("gpm","AndroidThunkJava_AddCustomParamsInGame");
        GPMAgent.getInstance().addCustomParamsInGame(map);
    }

    public static void AndroidThunkJava_AddCustomParamsInStepEvent(String category, Map<String, String> map) {
        Log.d("gpm","AndroidThunkJava_AddCustomParamsInStepEvent");
        GPMAgent.getInstance().addCustomParamsInStepEvent(category, map);
    }

    public static void AndroidThunkJava_markStarUpFinish(){
        Log.d("gpm","AndroidThunkJava_markStarUpFinish");
        // Calls a static method of GPMAgent rather than going through getInstance().
        GPMAgent.startUpFinish();
    }

    public static int AndroidThunkJava_getDiskStorageAvailableSizeInKiB(){
        Log.d("gpm","AndroidThunkJava_getDiskStorageAvailableSizeInKiB");
        return GPMAgent.getInstance().getDiskStorageAvailableSizeInKiB();
    }

    public static int AndroidThunkJava_getApmInfo(int type, boolean isResetPkgCount){
        Log.d("gpm","AndroidThunkJava_getApmInfo");
        return GPMAgent.getInstance().getApmInfo(type, isResetPkgCount);
    }

    public static String AndroidThunkJava_getSDKDefinedDeviceID()
    {
        Log.d("gpm","AndroidThunkJava_getSDKDefinedDeviceID");
        return GPMAgent.getInstance().getSDKDefinedDeviceID();
    }

    public static void AndroidThunkJava_enablePerfSightStepEvent()
    {
        Log.d("gpm","AndroidThunkJava_enablePerfSightStepEvent");
        GPMAgent.getInstance().enableApmStepEvent();
    }

    public static void AndroidThunkJava_ScanWifiDetail()
    {
        Log.d("gpm","AndroidThunkJava_ScanWifiDetail disabled");
    }

    public static void AndroidThunkJava_SetPerfSightUploadURL( String url )
    {
        Log.d("gpm","AndroidThunkJava_SetPerfSightUploadURL");
        // Also static on GPMAgent; the URL is not written to the log.
        GPMAgent.SetPerfSightUploadURL(url);
    }

    public static void DNS_Init(final String dnsId, final boolean isEncryption, final int timeout)
    {
        // Does nothing before agreement; afterwards it creates the shared DNS service if needed
        // and initialises it with the Cocos context.
        if (!isPrivacyAgreedForSdkCall("DNS_Init"))
        {
            return;
        }
        Log.d("DNS", "DNS_Init");
        getHttpDnsService().init(getContext(), dnsId, isEncryption, timeout);
    }

    public static boolean DNS_WGSetDnsOpenId(final String openId)
    {
        // Returns false before agreement, otherwise the service's own result.
        if (!isPrivacyAgreedForSdkCall("DNS_WGSetDnsOpenId"))
        {
            return false;
        }
        Log.d("DNS", "DNS_WGSetDnsOpenId openId: " + openId);
        return getHttpDnsService().setOpenId(openId);
    }

    public static String DNS_GetAddrByName(final String domain)
    {
        // Returns an empty string before agreement, so callers cannot tell a skipped lookup from
        // an empty result by the value alone.
        if (!isPrivacyAgreedForSdkCall("DNS_GetAddrByName"))
        {
            return "";
        }
        Log.d("DNS", "DNS_GetAddrByName domain: " + domain);
        return getHttpDnsService().getAddrByName(domain);
    }

    public static String DNS_GetAddrByNameInChannel(final String domain, final String netChannel)
    {
        // Same gate as DNS_GetAddrByName, but the lookup is made in the given network channel.
        if (!isPrivacyAgreedForSdkCall("DNS_GetAddrByNameInChannel"))
        {
            return "";
        }
        Log.d("DNS", "DNS_GetAddrByNameInChannel domain: " + domain + " netChannel: " + netChannel);
        return getHttpDnsService().getAddrByName(domain, netChannel);
    }

    public static void AndroidThunkJava_gameletCloseApp(final String appId)
    {
        if (!isPrivacyAgreedForSdkCall("AndroidThunkJava_gameletCloseApp"))
        {
            return;
        }
        // The close is posted to the main looper, so this returns before it runs; the result
        // reaches SuperXcent.markGameletCloseAppResult instead of the caller.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final int result = GameletAPI.closeApp(appId);
                SuperXcent.markGameletCloseAppResult(appId, result, "AndroidThunkJava_gameletCloseApp");
                Log.d("Gamelet", "CloseApp appId:" + appId + " result:" + result);
            }
        });
    }

    public static void AndroidThunkJava_restartGameletForContentRestart()
    {
        if (!isPrivacyAgreedForSdkCall("AndroidThunkJava_restartGameletForContentRestart"))
        {
            return;
        }
        SuperXcent.restartGameletForContentRestart();
    }

    public static void AndroidThunkJava_gameletOpenApp(final String appId, final String intent)
    {
        if (!isPrivacyAgreedForSdkCall("AndroidThunkJava_gameletOpenApp"))
        {
            return;
        }
        // Posted to the main thread like close. The view covers the full real display measured
        // when the runnable runs; for example, metrics of 1080 by 2400 give ViewInfo(0, 0, 1080,
        // 2400).
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = SuperXcent.getGameletRealMetrics(Cocos2dxActivity.getContext());
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                final int result = GameletAPI.openApp(appId, intent, new ViewInfo(0, 0, width, height));
                SuperXcent.markGameletOpenAppResult(appId, result, "AndroidThunkJava_gameletOpenApp");
                Log.d("Gamelet", "OpenApp appId:" + appId + " args: " + intent + " resolution:" + width + "x" + height + " result:" + result);
            }
        });
    }

    public static void AndroidThunkJava_gameletRefreshUserData(final String userData)
    {
        if (!isPrivacyAgreedForSdkCall("AndroidThunkJava_gameletRefreshUserData"))
        {
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // refreshUserData is looked up by reflection and invoked as a static method. A
                    // missing method (NoSuchMethodException) or any exception it throws is caught
                    // and logged, so a failure never reaches the main thread's loop.
                    Method method = GameletAPI.class.getMethod("refreshUserData", String.class);
                    final Object result = method.invoke(null, userData);
                    Log.d("Gamelet", "RefreshUserData result:" + result);
                }
                catch (Exception e)
                {
                    Log.e("Gamelet", "RefreshUserData failed", e);
                }
            }
        });
    }

    /**
     * Called only through resumeNativeAfterPrivacyAgreement, on the GL thread, once a stored
     * agreement has been detected in onResume.
     */
    private static native void nativeOnPrivacyAgreed();

}
