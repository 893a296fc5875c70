package com.tencent.grobot.ui;

import static com.tencent.grobot.ui.ChatScreenTest.await;
import static com.tencent.grobot.ui.ChatScreenTest.chat;
import static com.tencent.grobot.ui.ChatScreenTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.ft.FTMain;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.tencent.grobot.AndroidUnityManager;
import com.tencent.grobot.R;
import com.tencent.grobot.db.AnswerHelper;
import com.tencent.grobot.presenter.jce.AnswerComponent;
import com.tencent.grobot.presenter.jce.AnswerItem;
import com.tencent.grobot.presenter.jce.AskReq;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.server.HelpRobotServer;
import com.tencent.grobot.ui.dialog.PhotoBrowsingDialog;
import com.tencent.grobot.ui.dialog.PhotoViewPager;
import com.tencent.grobot.ui.dialog.photoview.PhotoView;
import com.tencent.grobot.ui.view.RecordBtn;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Asking by voice (the robot's own GVoice, or the game's voice) and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAndPictureTest {
    static final String ASK = "/api/xiaoyue/ask";
    HelpRobotServer server;
    HttpServer pictures;
    FTMain game;

    @Before
    public void setUp() throws Exception {
        AnswerHelper.instance = null; // the helper of a previous test holds that test's application
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable-xhdpi/tips_pic_default.png").toPath());
        pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        pictures.start();
        String base = "http://127.0.0.1:" + pictures.getAddress().getPort() + "/pics/";
        AnswerItem pics = new AnswerItem();
        pics.tpl_type = 2;
        pics.content = new ArrayList<>();
        for (String name : new String[] {"a.png", "b.png"}) {
            AnswerComponent c = new AnswerComponent();
            c.card_image = base + name;
            c.name = name;
            pics.content.add(c);
        }
        server = ChatScreenTest.robotServer(ChatScreenTest.text("你好，我是小悦"), pics);
        game = Robolectric.buildActivity(FTMain.class).setup().get();
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        GCloudVoiceEngine.setSpeechText(null);
        AndroidUnityManager.CloseNativeView();
        ShadowLooper.idleMainLooper();
        server.stop();
        pictures.stop(0);
        System.clearProperty("grobot.server");
    }

    private MainView open(int shareVoice) throws Exception {
        AndroidUnityManager.ShowNativeView("{\"gameId\":\"1001\",\"openId\":\"o1\",\"roleId\":\"r1\",\"shareVoice\":" + shareVoice + "}");
        await(() -> chat(game) != null && find(chat(game), "你好，我是小悦") != null);
        return chat(game);
    }

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }

    /** Presses the record button, holds it past the shortest recording, and moves to y before releasing. */
    private void record(RecordBtn btn, float releaseY) throws Exception {
        touch(btn, MotionEvent.ACTION_DOWN, 10);
        btn.performLongClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        touch(btn, MotionEvent.ACTION_MOVE, releaseY);
        touch(btn, MotionEvent.ACTION_UP, releaseY);
        ShadowLooper.idleMainLooper();
    }

    private AskReq lastAsk() {
        return JceUtils.bytes2JceObj(server.last(ASK).bodies.get(0), AskReq.class);
    }

    @Test
    public void spokenQuestionIsAskedAndAnswered() throws Exception {
        MainView view = open(0);
        GCloudVoiceEngine.setSpeechText("怎么加好友。");
        record(view.findViewById(R.id.container_record), 10);
        await(() -> find(view, "答:怎么加好友") != null);
        assertEquals(9, lastAsk().robotType);
        assertTrue(GCloudVoiceEngine.getInstance().calls.contains("StopRecording"));
    }

    @Test
    public void draggingAwayCancelsTheRecording() throws Exception {
        MainView view = open(0);
        GCloudVoiceEngine.setSpeechText("不要发送");
        RecordBtn btn = view.findViewById(R.id.container_record);
        touch(btn, MotionEvent.ACTION_DOWN, 10);
        btn.performLongClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        touch(btn, MotionEvent.ACTION_MOVE, -2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.dialog_rec_cancel_text),
                ((TextView) dialog.findViewById(R.id.record_text)).getText().toString());
        touch(btn, MotionEvent.ACTION_UP, -2000);
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        assertEquals(0, server.count(ASK));
        // a result that arrives after the button was cleared (the chat closed) is dropped
        btn.clear();
        btn.onSpeechToText(-1, "", "");
        btn.onSpeechToText(0, "", "迟到");
        ShadowLooper.idleMainLooper();
        assertEquals(0, server.count(ASK));
    }

    @Test
    public void gameSharedVoiceGoesThroughUnity() throws Exception {
        MainView view = open(1);
        record(view.findViewById(R.id.container_record), 10);
        assertEquals("", UnityPlayer.lastMessage("GRobotBridge", "OnStartRecord"));
        assertEquals("0", UnityPlayer.lastMessage("GRobotBridge", "OnStopRecord"));
        AndroidUnityManager.onSpeechToText(0, "file-1", "游戏里说的话");
        await(() -> find(view, "答:游戏里说的话") != null);
        assertEquals(9, lastAsk().robotType);
    }

    @Test
    public void pictureTapOpensTheViewerAndSaveStoresIt() throws Exception {
        MainView view = open(0);
        await(() -> find(view, "b.png") != null);
        ((View) find(view, "b.png").getParent()).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof PhotoBrowsingDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        PhotoViewPager pager = dialog.findViewById(R.id.photoBrowsing);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.indicator)).getChildCount());
        await(() -> pager.getChildCount() > 0 && ((PhotoView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable() != null);

        // without the storage permission nothing is saved
        dialog.findViewById(R.id.savePhoto).performClick();
        assertEquals(game.getString(R.string.need_open_album_permission), toastText(R.id.toast_title));

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // the first insert of this application's resolver gets id 1
        shadowOf(game.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        dialog.findViewById(R.id.savePhoto).performClick();
        assertEquals(game.getString(R.string.dialog_save_photo_suc), toastText(R.id.toast_text));
        assertTrue(gallery.size() > 0);
        assertEquals("picsb.png", shadowOf(game.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    private static String toastText(int id) {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
    }
}
