/*
 * Records the device screen plus microphone audio to an MP4 file through a singleton that owns a
 * MediaProjection, a MediaRecorder and a VirtualDisplay mirroring the screen into the recorder's
 * input surface. setContext must run first to obtain the projection manager and screen density.
 * startCapture then either records at once when a projection is already held, or launches
 * PermissionActivity to ask the user for consent. That activity relays the result back as a
 * package-scoped broadcast carrying a random token, which the registered receiver must match
 * before the projection is obtained and the recorder started. Failures are reported to the game
 * through LiveVideo.pandora_send_unity_message with START_CAPTURE_FAILED.
 */
package com.tencent.pandora.livepusher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCapture {

    private static final String TAG = "pandora";
    /**
     * Action and extra keys shared between the singleton and PermissionActivity for the consent
     * round trip.
     */
    public static String ON_ASSISTANT_ACTIVITY_RESULT = "ScreenCapture.OnAssistantActivityResult";
    public static String INTENT_REQUEST_CODE = "ScreenCapture.RequestCode";
    public static String INTENT_RESULT_CODE = "ScreenCapture.ResultCode";
    public static String INTENT_RESULT_DATA = "ScreenCapture.ResultData";
    public static String SCREEN_CAPTURE_INTENT = "ScreenCapture.ScreenCapture";
    public static String INTENT_REQUEST_TOKEN = "ScreenCapture.RequestToken";
    /**
     * Request code passed to startActivityForResult; onActivityResultCallback accepts a result
     * only when it carries this value together with RESULT_OK.
     */
    public static int REQUEST_CODE = 1001;

    /**
     * Sent as the result code when the system consent screen cannot be launched; it differs from
     * RESULT_OK, so the callback takes its failure branch.
     */
    public static int ErrorCode_StartAssitantActivityFailed = 20000002;
    public static int START_CAPTURE_FAILED = 9000;
    private static ScreenCapture INSTANCE = new ScreenCapture();
    private VirtualDisplay m_virtualDisplay = null;
    private int m_screenDensity;
    private Context m_applicationContext = null;
    private MediaProjectionManager m_projectionManager = null;
    private MediaProjection m_mediaProjection = null;
    private MediaRecorder m_mediaRecorder = null;
    /**
     * Set only after MediaRecorder.start returns; it makes startCapture a no-op while recording
     * and gates the teardown in stopCapture.
     */
    private boolean m_isRecording = false;
    private String m_videoPath;
    /**
     * Defaults apply unless setVideoSize or setVideoEncodingBitRate run before startCapture;
     * initRecorder reads them when it builds a new recorder, and setUpVirtualDisplay reads the
     * size.
     */
    private int m_surfaceWidth = 1080;
    private int m_surfaceHeight = 720;
    private int m_videoEncodingBitRate = 77760000;
    private int m_resultCode;
    private Intent m_resultData;
    /**
     * Random UUID created per consent request; the receiver ignores broadcasts whose token
     * differs, so a result from an earlier request cannot start recording.
     */
    private String m_requestToken = null;
    /**
     * When the projection stops, the reference is cleared first so the next startCapture asks for
     * consent again, and then stopCapture finalizes any recording in progress.
     */
    MediaProjection.Callback m_mediaProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            m_mediaProjection = null;
            stopCapture();
        }
    };

    /**
     * Registered by startCapture only while a consent request is pending; onActivityResultCallback
     * unregisters it.
     */
    private BroadcastReceiver m_broadCastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equalsIgnoreCase(ON_ASSISTANT_ACTIVITY_RESULT)
                        && m_requestToken != null
                        && m_requestToken.equals(intent.getStringExtra(INTENT_REQUEST_TOKEN))) {
                    // Missing extras default to 0, which fails the REQUEST_CODE check in the
                    // callback.
                    onActivityResultCallback(intent.getIntExtra(INTENT_REQUEST_CODE, 0),
                            intent.getIntExtra(INTENT_RESULT_CODE, 0),
                            (Intent) intent.getParcelableExtra(INTENT_RESULT_DATA));
                }
            }
        }
    };

    public static ScreenCapture getInstance(){
        return INSTANCE;
    }
    private ScreenCapture(){

    }

    /**
     * Only the first call has any effect; later contexts are ignored. The stored context is later
     * used to register the receiver and start PermissionActivity, and the default display's
     * densityDpi is kept for the virtual display.
     */
    public void setContext(Context context){
        if(m_applicationContext == null) {
            m_applicationContext = context;
            if(m_projectionManager == null){
                m_projectionManager = (MediaProjectionManager)m_applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            m_screenDensity = metrics.densityDpi;
        }
    }
    /**
     * Asks the media scanner to index the file first, then, only while recording, stops the
     * recorder and releases both the recorder and the virtual display. It uses the current Unity
     * activity's application context rather than m_applicationContext.
     */
    public void stopCapture(){
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        File file = new File(m_videoPath);
        // API 19 and later use the per-file scan action; older versions broadcast MEDIA_MOUNTED
        // with the file URI.
        if(Build.VERSION.SDK_INT >= 19) {
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } else {
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + file.getAbsolutePath())));
        }
        if(m_isRecording) {
            if(m_mediaRecorder!=null)
            {
                m_mediaRecorder.stop();
                m_mediaRecorder.reset();
                m_mediaRecorder.release();
                m_mediaRecorder =null;
                m_virtualDisplay.release();
                m_virtualDisplay = null;
            }
            m_isRecording = false;
        }

    }
    /**
     * Takes effect for the next recorder that initRecorder creates and for the next virtual
     * display.
     */
    public void setVideoSize(int surfaceWidth,int surfaceHeight){
        m_surfaceWidth = surfaceWidth;
        m_surfaceHeight = surfaceHeight;
    }
    public void setVideoEncodingBitRate(int videoEncodingBitRate){
        m_videoEncodingBitRate = videoEncodingBitRate;
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startCapture(String path){
        // Returns silently if setContext has not run or a recording is already active.
        if(m_applicationContext == null || m_projectionManager == null) {
            return;
        }
        if(m_isRecording){
            return;
        }
        // Stored before either branch because initRecorder and stopCapture both read it.
        m_videoPath = path;

        Log.i(TAG,"startCapture: " + m_surfaceWidth + ", " + m_surfaceHeight + ", " + m_screenDensity);
        // Reuses a held projection without asking again; any exception during setup goes through
        // onStartRecordFailed, which releases whatever was built.
        if(m_mediaProjection != null) {
            try {
                onStartRecord();
            } catch (Exception e) {
                e.printStackTrace();
                onStartRecordFailed();
            }
        } else {
                // The receiver is registered before the activity starts so the relayed result
                // cannot be missed.
                IntentFilter filter = new IntentFilter();
                filter.addAction(ON_ASSISTANT_ACTIVITY_RESULT);
                m_applicationContext.registerReceiver(m_broadCastReceiver, filter);

                Intent intent = new Intent(m_applicationContext, PermissionActivity.class);
                // NEW_TASK is required when startActivity is called from a context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(SCREEN_CAPTURE_INTENT, m_projectionManager.createScreenCaptureIntent());
                m_requestToken = UUID.randomUUID().toString();
                intent.putExtra(INTENT_REQUEST_TOKEN, m_requestToken);
                try {
                    m_applicationContext.startActivity(intent);
                }
                catch(ActivityNotFoundException e){
                    LiveVideo.pandora_send_unity_message(START_CAPTURE_FAILED,"录屏失败");
                }
        }
    }
    /**
     * Deletes any file already at the path, then builds a recorder with mic audio and surface
     * video, H.264 and AAC in MPEG-4 at 30 fps, and prepares it. MediaRecorder needs this setter
     * order: sources before output format, format before encoders and size. On prepare failure it
     * reports and releases, leaving m_mediaRecorder null, which onStartRecord checks.
     */
    private void initRecorder(){

        File file = new File(m_videoPath);
        Log.i(TAG,"initRecorder:"+ file.getAbsolutePath());
        if(file.exists()){
            Log.i(TAG,"initRecorder, file exists, try to delete it:"+ file.getAbsolutePath());
            file.delete();
        }
        Log.i(TAG,"init mediaRecorder:" + m_mediaRecorder);
        if(m_mediaRecorder == null)
        {
            m_mediaRecorder = new MediaRecorder();
            m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            m_mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            m_mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            m_mediaRecorder.setVideoSize(m_surfaceWidth, m_surfaceHeight);
            m_mediaRecorder.setVideoEncodingBitRate(m_videoEncodingBitRate);
            m_mediaRecorder.setVideoFrameRate(30);

        }
        else{
            m_mediaRecorder.reset();
        }
        // The output file must be set before prepare.
        m_mediaRecorder.setOutputFile(file.getAbsolutePath());
        try{
            // 准备
            m_mediaRecorder.prepare();
            // getSurface is valid only after prepare; this surface becomes the virtual display's
            // target.
            Surface surface = m_mediaRecorder.getSurface();
            Log.i(TAG, "media recorder surface: "+ surface);

        }
        catch(IOException e)
        {
            e.printStackTrace();
            LiveVideo.pandora_send_unity_message(START_CAPTURE_FAILED,"MediaRecorder.prepare()失败！");
            releaseRecorder();
        }
    }

    //释放记录器
    private void releaseRecorder() {
        if(m_mediaRecorder != null){
            m_mediaRecorder.reset();
            m_mediaRecorder.release();
        }
        m_mediaRecorder = null;
    }
    /**
     * Needs a projection and a prepared recorder; the display uses the configured size and stored
     * density and auto-mirrors the screen into the recorder surface.
     */
    private void setUpVirtualDisplay()
    {
        Log.i(TAG, "Setting up a VirtualDisplay: " + m_surfaceWidth+"x"+m_surfaceHeight+" (" + m_screenDensity + ")");
        m_virtualDisplay = m_mediaProjection.createVirtualDisplay("ScreenCapture", m_surfaceWidth, m_surfaceHeight, m_screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                m_mediaRecorder.getSurface(), null, null);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onStartRecord(){
        initRecorder();
        // prepare failed: the recorder was released and the failure already reported
        if(m_mediaRecorder == null){
            return;
        }
        setUpVirtualDisplay();
        m_mediaRecorder.start();
        m_isRecording = true;
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultCallback(final int requestCode, final int resultCode, final Intent resultData){
            try {
                synchronized (this) {
                    Log.i(TAG, "onActivityResultCallback " + requestCode + ", " + resultCode);
                    try {
                        if (m_applicationContext != null)
                            m_applicationContext.unregisterReceiver(m_broadCastReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Example: a user who declines gives RESULT_CANCELED and a launch failure
                    // gives 20000002; both take the else branch and report failure.
                    if ((requestCode == REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
                            m_mediaProjection = m_projectionManager.getMediaProjection(resultCode, resultData);
                            if (m_mediaProjection == null) {
                                LiveVideo.pandora_send_unity_message(START_CAPTURE_FAILED, "获取MediaProjection失败！");
                            } else {
                                // The callback lets onStop clear the projection and stop the
                                // recording.
                                m_mediaProjection.registerCallback(m_mediaProjectionCallback, null);
                                Log.i(TAG, "screen capture start");
                                onStartRecord();
                            }
                    } else {
                        m_isRecording = false;
                        LiveVideo.pandora_send_unity_message(START_CAPTURE_FAILED, "录屏失败");
                        Log.i(TAG, "screen capture failed");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                onStartRecordFailed();
            }
    }

    /**
     * Undoes a partial start: releases the display and recorder if they exist, clears the
     * recording flag and reports failure; it also runs when either object was never created.
     */
    private void onStartRecordFailed() {
        m_isRecording = false;
        if (m_virtualDisplay != null) {
            m_virtualDisplay.release();
            m_virtualDisplay = null;
        }
        releaseRecorder();
        LiveVideo.pandora_send_unity_message(START_CAPTURE_FAILED, "录屏失败");
    }

    /**
     * Helper activity that exists only to call startActivityForResult with the system consent
     * intent, which requires an Activity. It relays any outcome back by broadcast and then
     * finishes.
     */
    public static class PermissionActivity extends Activity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Start();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void Start(){
            Intent intent = getIntent();
            // The intent built by createScreenCaptureIntent and passed in by startCapture.
            Intent screenCaptureIntent = (Intent)intent.getParcelableExtra(SCREEN_CAPTURE_INTENT);
            try {
                startActivityForResult(screenCaptureIntent, REQUEST_CODE);
            }
            catch(Exception e){
                e.printStackTrace();
                Intent broadCastIntent = new Intent(ON_ASSISTANT_ACTIVITY_RESULT);
                // setPackage limits delivery to receivers inside this app.
                broadCastIntent.setPackage(getPackageName());
                broadCastIntent.putExtra(INTENT_REQUEST_TOKEN, intent.getStringExtra(INTENT_REQUEST_TOKEN));
                broadCastIntent.putExtra(INTENT_REQUEST_CODE,REQUEST_CODE);
                broadCastIntent.putExtra(INTENT_RESULT_CODE,ErrorCode_StartAssitantActivityFailed);
                sendBroadcast(broadCastIntent);
                finish();
            }
        }
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Intent broadCastIntent = new Intent(ON_ASSISTANT_ACTIVITY_RESULT);
            broadCastIntent.setPackage(getPackageName());
            // The token comes from the starting intent, so it matches the m_requestToken of the
            // request that opened this activity.
            broadCastIntent.putExtra(INTENT_REQUEST_TOKEN, getIntent().getStringExtra(INTENT_REQUEST_TOKEN));
            broadCastIntent.putExtra(INTENT_REQUEST_CODE,requestCode);
            broadCastIntent.putExtra(INTENT_RESULT_CODE,resultCode);
            broadCastIntent.putExtra(INTENT_RESULT_DATA,data);
            sendBroadcast(broadCastIntent);

            finish();
        }
    }

}
