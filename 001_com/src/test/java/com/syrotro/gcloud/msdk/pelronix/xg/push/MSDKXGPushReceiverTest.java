package com.syrotro.gcloud.msdk.pelronix.xg.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * XG push callbacks reach the manifest's MSDKXGPushReceiver by broadcast; while no interface is set they are
 * cached and delivered, in order, once one is.
 */
@RunWith(RobolectricTestRunner.class)
public class MSDKXGPushReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** An interface that records each callback; it can be told to fail on text messages. */
    static class Recorder implements IMSDKXGPushReceiverInterface {
        final List<String> calls = new ArrayList<>();
        boolean failOnText;

        public void onRegisterResult(Context c, int code, XGPushRegisterResult r) { calls.add("register " + code + " " + r.getToken()); }
        public void onUnregisterResult(Context c, int code) { calls.add("unregister " + code); }
        public void onSetTagResult(Context c, int code, String tag) { calls.add("setTag " + code + " " + tag); }
        public void onQueryTagsResult(Context c, int code, String tags, String op) { calls.add("queryTags " + tags + " " + op); }
        public void onDeleteTagResult(Context c, int code, String tag) { calls.add("deleteTag " + tag); }
        public void onSetAccountResult(Context c, int code, String account) { calls.add("setAccount " + account); }
        public void onDeleteAccountResult(Context c, int code, String account) { calls.add("deleteAccount " + account); }
        public void onSetAttributeResult(Context c, int code, String name) { calls.add("setAttribute " + name); }
        public void onDeleteAttributeResult(Context c, int code, String name) { calls.add("deleteAttribute " + name); }
        public void onTextMessage(Context c, XGPushTextMessage m) {
            if (failOnText) {
                throw new IllegalStateException("not ready");
            }
            calls.add("text " + m.getContent());
        }
        public void onNotificationClickedResult(Context c, XGPushClickedResult r) { calls.add("clicked " + r.getMsgId()); }
        public void onNotificationShowedResult(Context c, XGPushShowedResult r) { calls.add("showed " + r.getMsgId()); }
    }

    private void feedback(String kind, int code, String key, String value) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName());
        intent.putExtra("feedback", kind).putExtra("errorCode", code);
        if (key != null) {
            intent.putExtra(key, value);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void textMessage(String content) {
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra("title", "t").putExtra("content", content));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cachedCallbacksAreDeliveredOnceAnInterfaceIsSet_thenDirectly() {
        feedback("register", 0, "token", "xg-token-1");
        feedback("setTag", 0, "value", "vip");
        textMessage("hello");
        Intent click = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
                .putExtra("feedback", "click").putExtra("msgId", 42L);
        app.sendBroadcast(click);
        shadowOf(Looper.getMainLooper()).idle();

        // A handler that fails part-way leaves the whole cache for the next interface.
        Recorder failing = new Recorder();
        failing.failOnText = true;
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(failing);
        assertEquals(Arrays.asList("register 0 xg-token-1", "setTag 0 vip"), failing.calls);

        Recorder game = new Recorder();
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(game);
        assertEquals(Arrays.asList("register 0 xg-token-1", "setTag 0 vip", "text hello", "clicked 42"), game.calls);

        // Once set, callbacks go straight through; nothing is replayed twice.
        feedback("unregister", -1, null, null);
        feedback("queryTags", 0, "value", "a,b");
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(game);
        assertEquals(Arrays.asList("register 0 xg-token-1", "setTag 0 vip", "text hello", "clicked 42",
                "unregister -1", "queryTags a,b null"), game.calls);

        // Cleared again: callbacks are cached until the next interface.
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(null);
        feedback("show", 0, null, null);
        assertTrue(game.calls.size() == 6);
        Recorder next = new Recorder();
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(next);
        assertEquals(Arrays.asList("showed 0"), next.calls);
    }
}
