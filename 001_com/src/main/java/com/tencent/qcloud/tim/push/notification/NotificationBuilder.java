/*
 * Turns push payload maps into Android notifications, or into a login-after-wake-up event plus a
 * local broadcast, through one shared instance. init must run first: it stores the context,
 * resolves the fallback small icon, clears stored messages and seeds the notification id counter
 * from the clock. onPushMessage turns each map into a NotificationBean, gives it the next id and
 * stores it. It then either dispatches it at once or first resolves its big picture on a worker
 * thread. The resolved picture comes back on the main looper, where updateBigPicture finds the
 * bean by id and calls buildNotification. The bean list, the tracked channel ids and the id
 * counter are shared by all of these calls.
 */
package com.tencent.qcloud.tim.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.tencent.qcloud.tim.push.R;
import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.TIMPushOpenActivity;
import com.tencent.qcloud.tim.push.bean.NotificationBean;
import com.tencent.qcloud.tim.push.model.TIMPushProvider;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tim.push.utils.TIMPushUtils;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.push.OfflinePushExtInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NotificationBuilder {
    private static final String TAG = NotificationBuilder.class.getSimpleName();
    /**
     * Channel id used when the payload gives neither a channel id nor a sound; showNotification
     * never adds it to channelIds, so it is never deleted there.
     */
    public static final String DEFAULT_PUSH_CHANNEL = "default push channel";

    /**
     * buildNotification sends ACTION_BROADCAST to the wake-up event path; every other value,
     * including ACTION_NOTIFICATION, ACTION_CUSTOM and a legacy action of 0, shows a notification.
     */
    public static final int ACTION_NOTIFICATION = 1;
    public static final int ACTION_BROADCAST = 2;
    public static final int ACTION_CUSTOM = 3;

    private Context context;
    private TIMPushProvider pushProvider;
    private int defaultSmallIcon;

    /**
     * Every received message is appended here so updateBigPicture can find it by id later; entries
     * leave only through removeNotification or the clear in init.
     */
    private List<NotificationBean> notificationBeans = new ArrayList<>();
    /**
     * Non-default channel ids created by showNotification, oldest first, kept at no more than
     * three entries.
     */
    private List<String> channelIds = new ArrayList<>();
    /**
     * Seeded in init with seconds since the epoch and pre-incremented per message, so if init runs
     * at T seconds the first message gets T + 1. The value is both the notification id and the
     * PendingIntent request code.
     */
    private int lastNotificationId = 0;

    /**
     * The JVM initializes this holder, and so creates INSTANCE, on the first getInstance call;
     * class initialization is thread-safe by the language rules.
     */
    public static class NotificationBuilderHolder {
        private static final NotificationBuilder INSTANCE = new NotificationBuilder();

        private NotificationBuilderHolder() {
        }

        public static NotificationBuilder getInstance() {
            return INSTANCE;
        }
    }

    public static NotificationBuilder getInstance() {
        return NotificationBuilderHolder.getInstance();
    }

    /**
     * Calling init again clears stored beans and restarts the counter from the clock, but keeps
     * channelIds. getDefaultIcon needs the context, so the context must be assigned before it.
     */
    public void init(Context context, TIMPushProvider pushProvider) {
        this.context = context;
        defaultSmallIcon = getDefaultIcon();
        notificationBeans.clear();
        this.pushProvider = pushProvider;
        lastNotificationId = (int)(System.currentTimeMillis() / 1000);
    }

    /**
     * The bean is added to notificationBeans before dispatch so the asynchronous big-picture path
     * can look it up by notificationUIId. The action is parsed only when ext is non-empty;
     * otherwise the bean keeps whatever action it was created with.
     */
    public void onPushMessage(Map<String, String> bundleInfo) {
        NotificationBean notificationBean = new NotificationBean();
        notificationBean.setPushMessage(bundleInfo);
        notificationBean.setTitle(bundleInfo.get("IMTitle"));
        notificationBean.setContent(bundleInfo.get("IMDesc"));
        notificationBean.setChannelId(bundleInfo.get("IMChannelID"));
        notificationBean.setSmallIcon(bundleInfo.get("IMSmallIcon"));
        notificationBean.setSoundName(bundleInfo.get("IMSound"));
        notificationBean.setBigPicture(bundleInfo.get("IMBigPicture"));
        notificationBean.setExt(bundleInfo.get("ext"));
        String ext = notificationBean.getExt();
        if (!TextUtils.isEmpty(ext)) {
            notificationBean.setAction(parseAction(ext));
        }
        // True only when the value under "online_message" is exactly the text "online_message"; a
        // missing key gives false.
        notificationBean.setOnlineMessage(TextUtils.equals("online_message", bundleInfo.get("online_message")));
        notificationBean.setClickExt(bundleInfo.get("clickExt"));
        lastNotificationId++;
        notificationBean.setNotificationUIId(lastNotificationId);
        notificationBeans.add(notificationBean);
        // With a big picture, display waits until prepareBigPicture reports a local path or null;
        // without one, the message is dispatched at once.
        if (notificationBean.hasBigPicture()) {
            prepareBigPicture(notificationBean);
        } else {
            buildNotification(notificationBean);
        }
    }

    /**
     * A config notification type of 0 maps to ACTION_NOTIFICATION and 1 to ACTION_BROADCAST. Any
     * other value, including -1 when ext does not parse into an object, falls back to the legacy
     * fields. Any exception while reading the config info yields ACTION_NOTIFICATION.
     */
    private int parseAction(String ext) {
        try {
            OfflinePushExtInfo offlinePushExtInfo = parseExtInfo(ext);
            int action = -1;
            if (offlinePushExtInfo != null) {
                action = offlinePushExtInfo.getConfigInfo().getFCMNotificationType();
            }
            TIMPushLog.d(TAG, "parseExt action = " + action);
            if (action == 0) {
                return ACTION_NOTIFICATION;
            } else if (action == 1) {
                return ACTION_BROADCAST;
            } else {
                return parseLegacyAction(ext);
            }
        } catch (Exception e) {
            TIMPushLog.e(TAG, "parseExt e= " + e);
            return ACTION_NOTIFICATION;
        }
    }

    /**
     * Reads "action" from the nested "entity" JSON first, then falls back to the top-level
     * "action" when the nested value is 0 or less. optInt gives 0 for a missing key. Example:
     * {"entity":"{\"action\":2}"} returns 2, a broadcast; {"action":0} returns 0, which
     * buildNotification shows as a notification. Text that is not JSON returns
     * ACTION_NOTIFICATION. The result is not limited to the three ACTION constants.
     */
    private int parseLegacyAction(String ext) {
        try {
            JSONObject jsonObject = new JSONObject(ext);
            String entity = jsonObject.optString("entity");
            int action;
            if (!TextUtils.isEmpty(entity)) {
                // optString returns text for either a string value or a nested object, so both
                // forms of "entity" parse here.
                JSONObject entityObj = new JSONObject(entity);
                action = entityObj.optInt("action");
                TIMPushLog.d(TAG, "parseLegacyExt entity action = " + action);
                if (action <= 0) {
                    action = jsonObject.optInt("action");
                    TIMPushLog.d(TAG, "parseLegacyExt ext action = " + action);
                }
            } else {
                action = jsonObject.optInt("action");
                TIMPushLog.d(TAG, "parseLegacyExt ext action = " + action);
            }
            if (action <= 0) {
                TIMPushLog.d(TAG, "parseLegacyExt failed");
            }
            return action;
        } catch (Exception e) {
            TIMPushLog.e(TAG, "parseLegacyExt e= " + e);
            return ACTION_NOTIFICATION;
        }
    }

    /**
     * Delivers the raw payload twice: as a TUICore event carrying the whole map under one key, and
     * as an in-process local broadcast with every entry copied as a string extra. No system
     * notification is shown on this path.
     */
    private void notifyLoginAfterWakeUp(NotificationBean notificationBean) {
        Map<String, String> bundleInfo = notificationBean.getPushMessage();
        Map<String, Object> event = new HashMap<>();
        event.put("eventIMloginAfterAppWakeUpPushMessageKey", bundleInfo);
        TUICore.notifyEvent("eventIMloginAfterAppWakeUpKey", "eventIMloginAfterAppWakeUpSubKey", event);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> next : bundleInfo.entrySet()) {
            bundle.putString(next.getKey(), next.getValue());
        }
        Intent intent = new Intent("com.tencent.TIMPush.BROADCAST_IM_LOGIN_AFTER_APP_WAKEUP");
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Also reached from updateBigPicture once the picture is resolved, so a big-picture message is
     * dispatched only after its image step finishes.
     */
    public void buildNotification(NotificationBean notificationBean) {
        int action = notificationBean.getAction();
        TIMPushLog.e(TAG, "buildNotification action = " + action);
        switch (action) {
            case ACTION_BROADCAST:
                notifyLoginAfterWakeUp(notificationBean);
                break;
            case ACTION_NOTIFICATION:
            default:
                showNotification(notificationBean);
                break;
        }
    }

    /**
     * Uses the application's own icon as the fallback small icon; if the package lookup throws,
     * the library drawable is used instead.
     */
    private int getDefaultIcon() {
        String packagename = context.getPackageName();
        try {
            return context.getPackageManager().getApplicationInfo(packagename, 0).icon;
        } catch (Exception e) {
            TIMPushLog.e(TAG, "getApplicationIcon e =" + e);
            return R.drawable.fcm_private_icon;
        }
    }

    private void showNotification(NotificationBean notificationBean) {
        String title = notificationBean.getTitle();
        String content = notificationBean.getContent();
        String channelId = notificationBean.getChannelId();
        String channelName = notificationBean.getChannelName();
        String soundName = notificationBean.getSoundName();
        String smallIcon = notificationBean.getSmallIcon();
        String bigPicture = notificationBean.getBigPicture();
        String ext = notificationBean.getExt();
        String clickExt = notificationBean.getClickExt();
        int notificationUIId = notificationBean.getNotificationUIId();
        // At least one of title and content must be non-empty; otherwise the message is dropped
        // without a notification.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            TIMPushLog.d(TAG, "notification title&content is null");
            return;
        }
        String soundUri = "";
        String soundPath = "";
        // The sound name is a raw resource name. The URI keeps it as given, while the
        // extension-stripped form becomes the fallback channel id. Example: "ring.mp3" gives
        // ".../raw/ring.mp3" and channel "ring". A channel's sound cannot change after creation on
        // Android, so each sound needs its own channel.
        if (!TextUtils.isEmpty(soundName)) {
            soundUri = "android.resource://" + context.getPackageName() + "/raw/" + soundName;
            soundPath = stripExtension(soundName);
        } else {
            TIMPushLog.d(TAG, "sound is not set");
        }
        // Create channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(channelId)) {
                if (TextUtils.isEmpty(soundPath)) {
                    channelId = DEFAULT_PUSH_CHANNEL;
                } else {
                    channelId = soundPath;
                }
            }
            // Adding an id already tracked keeps its original position, so repeated use does not
            // make a channel count as newer.
            if (!TextUtils.equals(DEFAULT_PUSH_CHANNEL, channelId)) {
                if (!channelIds.contains(channelId)) {
                    channelIds.add(channelId);
                }
            }

            NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
            // At most one id is added per call, so one removal keeps the list at three. Example:
            // tracked A, B, C and new D gives A, B, C, D; A is deleted and B, C, D remain. The
            // current id is last, so it is never the one deleted.
            if (channelIds.size() > 3) {
                String recycleChannelID = channelIds.get(0);
                TIMPushLog.d(TAG, "recycleChannelID = " + recycleChannelID);
                mNotificationManager.deleteNotificationChannel(recycleChannelID);
                channelIds.remove(recycleChannelID);
            }

            if (TextUtils.isEmpty(channelName)) {
                channelName = channelId;
            }
            // Creating a channel whose id already exists does not reset the user's settings;
            // Android updates only its name and description.
            final NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelName);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            channel.setBypassDnd(true);
            if (!TextUtils.isEmpty(soundUri)) {
                channel.setSound(Uri.parse(soundUri), null);
            }
            mNotificationManager.createNotificationChannel(channel);
        }
        // notificationUIId is carried in the click intent so removeNotification can find the
        // stored bean when the notification is opened.
        Intent intent = new Intent(context, TIMPushOpenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ext", ext);
        intent.putExtra("notificationCreatedByIMKey", true);
        intent.putExtra("online_message", notificationBean.isOnlineMessage());
        intent.putExtra("notificationUIId", notificationUIId);
        intent.putExtra("clickExt", clickExt);
        // Using the notification id as request code gives each notification its own PendingIntent;
        // with a shared code, matching intents would reuse the first one's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationUIId, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setSmallIcon(resolveSmallIcon(smallIcon))
                .setChannelId(channelId)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // By now bigPicture holds a local path set by updateBigPicture; decodeFile returns null if
        // the file cannot be read or decoded.
        if (!TextUtils.isEmpty(bigPicture)) {
            TIMPushLog.d(TAG, "bigPicture =" + bigPicture);
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(BitmapFactory.decodeFile(bigPicture)));
        }
        // Before Android O there are no channels, so the sound is set on the notification itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!TextUtils.isEmpty(soundUri)) {
                builder.setSound(Uri.parse(soundUri));
            }
        }

        // Posting again with the same id replaces the earlier notification that has that id.
        NotificationManagerCompat.from(context).notify(notificationUIId, builder.build());
    }

    /**
     * Cuts at the last dot unless there is none or it is the first character: "ring.mp3" gives
     * "ring", "a.b.c" gives "a.b", and ".mp3" stays unchanged.
     */
    private String stripExtension(final String str) {
        int pos = str.lastIndexOf('.');
        if (pos != -1 && pos != 0) {
            return str.substring(0, pos);
        } else {
            return str;
        }
    }

    /**
     * Takes the intent built in showNotification; a missing id reads as 0 and matches nothing. The
     * break right after remove stops the for-each loop before its iterator detects the change and
     * throws ConcurrentModificationException.
     */
    public void removeNotification(Intent data) {
        if (data != null) {
            int notificationUIId = data.getIntExtra("notificationUIId", 0);
            if (notificationUIId > 0 && !notificationBeans.isEmpty()) {
                for (NotificationBean notificationBean : notificationBeans) {
                    if (notificationBean.getNotificationUIId() == notificationUIId) {
                        notificationBeans.remove(notificationBean);
                        break;
                    }
                }
            }
        }
    }

    /**
     * getIdentifier returns 0 when no drawable has that name in the app package, so an unknown
     * name falls back to defaultSmallIcon.
     */
    private int resolveSmallIcon(String smallIcon) {
        if (!TextUtils.isEmpty(smallIcon)) {
            int iconID = context.getResources().getIdentifier(smallIcon, "drawable", context.getPackageName());
            if (iconID > 0) {
                TIMPushLog.d(TAG, "smallIcon id is " + iconID);
                return iconID;
            }
        } else {
            TIMPushLog.d(TAG, "smallIcon not set");
        }
        return defaultSmallIcon;
    }

    private void prepareBigPicture(final NotificationBean notificationBean) {
        final String imageUriInput = notificationBean.getBigPicture();
        final int notificationID = notificationBean.getNotificationUIId();
        // Every branch ends in postImageUpdate, so the notification is still built; a null or
        // non-URL value is passed on unchanged, and a failed download passes null.
        if (TextUtils.isEmpty(imageUriInput)) {
            TIMPushLog.e(TAG, "imageUriInput is null");
            postImageUpdate(notificationID, null);
            return;
        }
        if (imageUriInput.startsWith("file://")) {
            postImageUpdate(notificationID, Uri.parse(imageUriInput).getPath());
            return;
        }
        if (!imageUriInput.startsWith("http://") && !imageUriInput.startsWith("https://")) {
            TIMPushLog.d(TAG, "invalid url = " + imageUriInput);
            postImageUpdate(notificationID, imageUriInput);
            return;
        }
        // Network access cannot run on the main thread, so the download runs on its own thread and
        // reports back through postImageUpdate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(imageUriInput);
                    connection = (HttpURLConnection) url.openConnection();
                    // Both timeouts are in milliseconds; hitting either throws into the catch
                    // below, which posts null.
                    connection.setConnectTimeout(8000); // 8秒
                    connection.setReadTimeout(8000); // 8秒
                    connection.setDoInput(true);
                    connection.connect();

                    int responseCode = connection.getResponseCode();
                    // Only status 200 is treated as success; any other code posts null, so the
                    // notification is built without a picture.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        in = connection.getInputStream();
                        // The file name includes the notification id, so downloads for different
                        // messages do not overwrite each other. decodeFile reads the real format,
                        // not the ".jpg" suffix.
                        File outputFile = new File(context.getExternalFilesDir(null), "downloaded_image" + notificationID + ".jpg");
                        out = new FileOutputStream(outputFile);
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = in.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                        out.flush();
                        String imagePath = outputFile.getAbsolutePath();
                        TIMPushLog.d(TAG, "imagePath =" + imagePath);
                        postImageUpdate(notificationID, imagePath);
                    } else {
                        TIMPushLog.e(TAG, "HttpURLConnection failed");
                        postImageUpdate(notificationID, null);
                    }
                } catch (Exception e) {
                    TIMPushLog.d(TAG, "downloadResource failed e =" + e);
                    postImageUpdate(notificationID, null);
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception e) {
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Every result, from the caller's thread or the download thread, is handed to the main looper,
     * so updateBigPicture and the notification it builds run on the main thread.
     */
    private void postImageUpdate(int notificationID, String imagePath) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateBigPicture(notificationID, imagePath);
            }
        });
    }

    /**
     * Ids of 0 or less are rejected. If the bean was removed in the meantime by removeNotification
     * or init, nothing is shown.
     */
    public void updateBigPicture(int notificationUIId, String bigPicture) {
        if (notificationUIId <= 0) {
            TIMPushLog.e(TAG, "Notification id invalid");
            return;
        }
        NotificationBean curNotificationBean = null;
        for (NotificationBean notificationBean : notificationBeans) {
            if (notificationBean.getNotificationUIId() == notificationUIId) {
                curNotificationBean = notificationBean;
                break;
            }
        }

        if (null == curNotificationBean) {
            TIMPushLog.e(TAG, "notificationInfo not exits");
            return;
        } else {
            // Replacing the URL with the resolved local path, or null, means showNotification
            // decodes a file or skips the picture style.
            curNotificationBean.setBigPicture(bigPicture);
        }

        buildNotification(curNotificationBean);
    }

    public void createChannel(Context context, String channelName, String channelID, String channelDes, String channelSound, TIMPushCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            channelID = TextUtils.isEmpty(channelID) ? "customChannelId" : channelID;
            channelName = TextUtils.isEmpty(channelName) ? "customChannel" : channelName;
            final NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            if (!TextUtils.isEmpty(channelDes)) {
                channel.setDescription(channelDes);
            }

            if (!TextUtils.isEmpty(channelSound)) {
                if (!channelSound.startsWith("android.resource://")) {
                    channelSound = "android.resource://" + context.getPackageName() + "/raw/" + channelSound;
                }
                channel.setSound(Uri.parse(channelSound), null);
            } else {
                TIMPushLog.d(TAG, "soundName is null");
            }
            notificationManager.createNotificationChannel(channel);
            TIMPushUtils.notifySuccess(callback, null);
        } else {
            TIMPushLog.e(TAG, "os version < 8");
            TIMPushUtils.notifyError(callback, -1, "os version < 8", null);
        }
    }

    /**
     * Empty text and text Gson cannot parse both give null; a parse failure is logged as a warning
     * rather than thrown, so parseAction takes its fallback path.
     */
    private OfflinePushExtInfo parseExtInfo(String strExt) {
        if ( TextUtils.isEmpty(strExt)) {
            return null;
        }
        OfflinePushExtInfo extInfo = null;
        try{
            extInfo = new Gson().fromJson(strExt, OfflinePushExtInfo.class);
        }catch (Exception e) {
            TIMPushLog.w(TAG, "getOfflinePushExtInfo: " + e.getMessage());
        }

        if ( null==extInfo) {
            return null;
        }

        return extInfo;
    }
}
