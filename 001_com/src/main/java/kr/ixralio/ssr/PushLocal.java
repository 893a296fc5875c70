/*
 * Shows a local notification that opens SuperActivity when tapped, either at once through
 * notifyPush or later through a WorkManager request that runs PushLocalWorker, which reads the
 * fields back and calls notifyPush. Pending requests carry the caller's integer index as their
 * tag, so cancelPush with that index cancels all of them. notifyPush holds a static CPU wake lock
 * only while it builds and posts the notification. A separate static string is stored and returned
 * by setPushLocalData and getPushData.
 */
package kr.ixralio.ssr;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PushLocal {
    
    /**
     * notifyPush pre-increments this, so the first notification uses request code 3214, the next
     * 3215, and so on. Each tap intent therefore gets its own PendingIntent instead of overwriting
     * the extras of an earlier one.
     */
    private static int gPendingIntentRequestCode = 3213;
    
    /**
     * Null means this class holds no lock; shared by acquireCpuWakeLock and releaseCpuLock.
     */
    private static PowerManager.WakeLock sCpuWakeLock;
    private static String pushLocalData;
    
    static final public String NOTIFICATION_CHANNEL_ID = "10001";
    /**
     * addPush writes the notification fields into the WorkManager input Data under these keys, and
     * PushLocalWorker reads them back with the same keys.
     */
    static final public String NOTIFICATION_TITLE_KEY = "notification_title";
    static final public String NOTIFICATION_MSG_KEY = "notification_msg";
    static final public String NOTIFICATION_DATA_KEY = "notification_data";
    
    public static void setPushLocalData(String data) {
        Log.d("PushLocal", "setPushLocalData: "+data);
        pushLocalData = data;
    }
    
    /**
     * Returns false without posting if BaseActivity reports the activity in the foreground or that
     * check throws, and true once posted. Any exception while building or posting reaches the
     * caller after the finally block releases the wake lock.
     */
    @SuppressLint("InvalidWakeLockTag")
    public static boolean notifyPush(Context baseContext, String title, String msg, String data) {
        Log.d("PushLocal", String.format("notifyPush title: %s, msg: %s, data: %s", title, msg, data));
        
        try {
            if (BaseActivity.isActivityForeground()) {
                Log.e("PushLocal", "Activity is at foreground.");
                return false;
            }
        } catch (Exception e) {
            Log.e("PushLocal", "PushLocal Exception : " + e.toString());
            return false;
        }
        
        try {
            PushLocal.acquireCpuWakeLock(baseContext);
            
            // CLEAR_TOP with SINGLE_TOP means a tap reuses the running SuperActivity rather than
            // stacking another copy.
            Intent intent = new Intent(baseContext, SuperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The data string rides in the tap intent under the key push_local_data.
            intent.putExtra("push_local_data", data);
            
            // Android 12 and later require a mutability flag on every PendingIntent, hence
            // FLAG_IMMUTABLE.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    baseContext, 
                    ++gPendingIntentRequestCode, 
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            
            NotificationManager notificationmanager = (NotificationManager) baseContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(baseContext);
            int resourceIdLarge = BaseActivity.getResourceIdentifier(baseContext, "ic_large", "drawable");
            int resourceIdSmall = BaseActivity.getResourceIdentifier(baseContext, "ic_small", "drawable");
            
            builder.setLargeIcon(BitmapFactory.decodeResource(baseContext.getResources(), resourceIdLarge));
            builder.setSmallIcon(resourceIdSmall);
            
            builder.setContentTitle(title);
            builder.setContentText(msg);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            
            builder.setContentIntent(pendingIntent);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //notification channel
                int importance = NotificationManager.IMPORTANCE_HIGH;
                
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "SSR", importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                // Values alternate off and on durations in milliseconds, starting with a 100 ms
                // pause.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                
                notificationmanager.createNotificationChannel(notificationChannel);
                builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                
                // Id 1 is used on every call, so a new notification replaces any earlier one still
                // showing.
                notificationmanager.notify(1, builder.build());
            } else {
                builder.setPriority(Notification.PRIORITY_MAX);
                notificationmanager.notify(1, builder.build());
            }
            
            return true;
        } finally {
            PushLocal.releaseCpuLock();
        }
    }
    
    public static String getPushData() {
        Log.d("PushLocal", "getPushLocalData: "+pushLocalData);
        return pushLocalData;
    }
    
    /**
     * For example, addPush(7, 60, ...) enqueues one request tagged "7" that runs PushLocalWorker
     * no earlier than 60 seconds later. Each call gets a fresh random id, so repeating an index
     * adds another request rather than replacing the first.
     */
    public static void addPush(int index, int sec, String title, String msg, String data) {
        Log.d("PushLocal", String.format("======== addPush delaySec: %d, title: %s, msg: %s, data: %s", sec, title, msg, data));
        
        Data workerData = new Data.Builder()
                .putString(NOTIFICATION_TITLE_KEY, title)
                .putString(NOTIFICATION_MSG_KEY, msg)
                .putString(NOTIFICATION_DATA_KEY, data)
                .build();
        
        String requestTag = Integer.toString(index);
        
        UUID uuid = UUID.randomUUID();
        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(PushLocalWorker.class)
                .setInitialDelay(sec, TimeUnit.SECONDS)
                .setInputData(workerData)
                .setId(uuid)
                .addTag(requestTag)
                .build();
        
        WorkManager.getInstance(BaseActivity.getContext()).enqueue(workRequest);
    }
    
    /**
     * Because addPush uses the index as the tag, this cancels every pending request scheduled with
     * that index. It returns 1 whether or not anything matched.
     */
    public static int cancelPush(int pushID) {
        String requestTag = Integer.toString(pushID);
        cancelPushByTag(requestTag);
        
        return 1;
    }
    
    public static void cancelPushByUUID(UUID requestUUID) {
        WorkManager.getInstance(BaseActivity.getContext()).cancelWorkById(requestUUID);
    }
    
    public static void cancelPushByTag(String requestTag) {
        WorkManager.getInstance(BaseActivity.getContext()).cancelAllWorkByTag(requestTag);
    }
    
    private static void acquireCpuWakeLock(Context context) {
        Log.d("PushWakeLock", "Acquiring cpu wake lock");
        // An existing lock is kept as is, so a second call before release takes no new one.
        if (sCpuWakeLock != null) {
            return;
        }
        
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE,
                "ssr");
        // No timeout is given, so the lock lasts until releaseCpuLock runs in notifyPush's finally
        // block.
        sCpuWakeLock.acquire();
    }
    
    private static void releaseCpuLock() {
        Log.d("PushWakeLock", "Releasing cpu wake lock");
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            // Clearing the field lets the next notifyPush call acquire a fresh lock.
            sCpuWakeLock = null;
        }
    }
    
}
