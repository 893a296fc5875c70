package com.tencent.grobot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.ft.FTMain;
import com.tencent.grobot.AndroidUnityManager;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.R;
import com.tencent.grobot.common.model.AnsTextNode;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.common.model.QuTextNode;
import com.tencent.grobot.core.GRobot;
import com.tencent.grobot.db.DBService;
import com.tencent.grobot.ui.adapter.ChatAdapter;
import com.tencent.grobot.ui.dialog.WebviewDialog;
import com.tencent.grobot.ui.view.ChatRecyclerView;
import com.tencent.grobot.ui.view.InputView;
import com.tencent.grobot.db.AnswerHelper;
import com.tencent.grobot.presenter.jce.*;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.server.HelpRobotServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The chat screen over the running game, opened and closed by Unity's calls. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    static final String INIT = "/api/xiaoyue/init", ASK = "/api/xiaoyue/ask", FILTER = "/api/xiaoyue/helper/filter",
            HOT = "/api/xiaoyue/question/hot", GIFT = "/api/xiaoyue/gift/get", LOG = "/api/xiaoyue/helper/log";
    static final String PARAMS = "{\"gameId\":\"1001\",\"openId\":\"o1\",\"roleId\":\"r1\",\"question\":\"%s\"}";
    HelpRobotServer server;
    FTMain game;

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static AnswerItem item(int tpl, AnswerComponent... c) {
        AnswerItem item = new AnswerItem();
        item.tpl_type = (byte) tpl;
        item.content = new ArrayList<>(Arrays.asList(c));
        return item;
    }

    public static AnswerItem text(String s) {
        AnswerComponent c = new AnswerComponent();
        c.text = s;
        return item(1, c);
    }

    public static HelpRobotServer robotServer(AnswerItem... welcome) throws Exception {
        HelpRobotServer server = new HelpRobotServer(0);
        System.setProperty("grobot.server", server.url());
        OptionItem o = new OptionItem();
        o.option_id = "o7";
        o.option_text = "查询战绩";
        server.reply(INIT, new InitRes("1001", "xy_sdk", "cert-9", "o1", "a1", "q1", new ArrayList<>(Arrays.asList(welcome)),
                new ArrayList<>(Arrays.asList(o)), (byte) 0, (int) (System.currentTimeMillis() / 1000)));
        AssocQuestion hot = new AssocQuestion();
        hot.question = "怎么领礼包";
        hot.question_id = "h1";
        server.reply(HOT, new QueryHotQuestionRes(1001, "o1", new ArrayList<>(Arrays.asList(hot))));
        server.reply(FILTER, new FilterRes("", "", 0f));
        server.reply(LOG, new GiftResponse());
        server.on(ASK, req -> {
            AskReq ask = JceUtils.bytes2JceObj(req, AskReq.class);
            AskRes res = new AskRes();
            res.answer = new ArrayList<>(Arrays.asList(text("答:" + ask.question)));
            res.option = new ArrayList<>();
            res.timestamp = (int) (System.currentTimeMillis() / 1000);
            return res;
        });
        return server;
    }

    public static MainView chat(FTMain game) {
        return (MainView) game.getWindow().getDecorView().findViewWithTag("XIAOYUE_CHAT_VIEW_TAG");
    }

    public static List<TextView> texts(View v, List<TextView> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    public static TextView find(View root, String text) {
        for (TextView t : texts(root, new ArrayList<>())) {
            if (t.getText().toString().equals(text)) return t;
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        AnswerHelper.instance = null; // the helper of a previous test holds that test's application
        AnswerComponent gift = new AnswerComponent();
        gift.ams_id = "ams1";
        gift.group_id = "g1";
        gift.package_name = "新手礼包";
        server = robotServer(text("你好，我是小悦"), item(8, gift));
        game = Robolectric.buildActivity(FTMain.class).setup().get();
        assertEquals(game, UnityPlayer.currentActivity);
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        AndroidUnityManager.CloseNativeView();
        ShadowLooper.idleMainLooper();
        server.stop();
        System.clearProperty("grobot.server");
    }

    private MainView open(String question) throws Exception {
        AndroidUnityManager.ShowNativeView(String.format(PARAMS, question));
        await(() -> chat(game) != null && find(chat(game), "你好，我是小悦") != null);
        return chat(game);
    }

    @Test
    public void showNativeViewOpensTheChatWithTheWelcome() throws Exception {
        MainView view = open("怎么领礼包");
        // the hot question is the input's hint; the first-time introduction is shown
        await(() -> "怎么领礼包".equals(String.valueOf(((EditText) view.findViewById(R.id.container_inputView)).getHint())));
        assertNotNull(find(view, "查询战绩"));
        // the init question's bubble (the first row) no longer shows its sending spinner
        await(() -> find(view, "答:怎么领礼包") == null);
        TextView question = find(view, "怎么领礼包");
        assertNotNull(question);
        View row = (View) question.getParent();
        assertEquals(View.GONE, row.findViewById(R.id.sending_layout).getVisibility());
        InitReq init = JceUtils.bytes2JceObj(server.last(INIT).bodies.get(0), InitReq.class);
        assertEquals("怎么领礼包", init.question);
        assertEquals(2, init.flag);
        // a second call while the chat is open is ignored
        AndroidUnityManager.ShowNativeView(String.format(PARAMS, ""));
        ShadowLooper.idleMainLooper();
        assertEquals(1, server.count(INIT));
    }

    @Test
    public void typedQuestionOptionAndHintAreAnswered() throws Exception {
        MainView view = open("");
        view.findViewById(R.id.container_switch).performClick();
        EditText input = view.findViewById(R.id.container_inputView);
        input.setText("怎么充值");
        view.findViewById(R.id.container_send).performClick();
        await(() -> find(view, "答:怎么充值") != null);
        assertNotNull(find(view, "怎么充值"));

        find(view, "查询战绩").performClick();
        await(() -> find(view, "答:查询战绩") != null);
        AskReq ask = JceUtils.bytes2JceObj(server.last(ASK).bodies.get(0), AskReq.class);
        assertEquals("o7", ask.questionId);
        assertEquals(2, ask.robotType);

        // an empty send asks the hinted hot question
        await(() -> input.getHint() != null);
        view.findViewById(R.id.container_send).performClick();
        await(() -> server.count(ASK) == 3);
        ask = JceUtils.bytes2JceObj(server.last(ASK).bodies.get(0), AskReq.class);
        assertEquals("h1", ask.questionId);
        assertEquals(6, ask.robotType);

        // the flow button asks directly, without the filter
        int filtered = server.count(FILTER);
        view.findViewById(R.id.container_flow).performClick();
        await(() -> find(view, "答:流水查询") != null);
        assertEquals(filtered, server.count(FILTER));

        // debug commands stay local
        input.setText("xy_debug_log:open");
        view.findViewById(R.id.container_send).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(filtered, server.count(FILTER));

        // hot questions that come back empty keep the last hint, and an empty send still asks it
        int asked = server.count(ASK);
        ((InputView) view.findViewById(R.id.inputView)).setHintSource(new ArrayList<>());
        view.findViewById(R.id.container_send).performClick();
        await(() -> server.count(ASK) == asked + 1);
    }

    @Test
    public void giftButtonClaimsTheGift() throws Exception {
        GiftResponse ok = new GiftResponse();
        server.reply(GIFT, ok);
        MainView view = open("");
        Button claim = view.findViewById(R.id.img_expand_view);
        assertEquals(R.drawable.dialog_btn_get, shadowOf(claim.getBackground()).getCreatedFromResId());
        claim.performClick();
        await(() -> shadowOf(claim.getBackground()).getCreatedFromResId() == R.drawable.dialog_btn_getted);
        GiftRequest req = JceUtils.bytes2JceObj(server.last(GIFT).bodies.get(0), GiftRequest.class);
        assertEquals("ams1", req.amsId);
        assertEquals("g1", req.groupId);
    }

    @Test
    public void connectionFailureOffersARetry() throws Exception {
        server.failHead(INIT, 200001);
        AndroidUnityManager.ShowNativeView(String.format(PARAMS, ""));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform) != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.dialog_loading_fail),
                ((TextView) retry.findViewById(R.id.dialog_content)).getText().toString());
        robotServerReplies();
        retry.findViewById(R.id.dialog_conform).performClick();
        await(() -> find(chat(game), "你好，我是小悦") != null);
        assertEquals(2, server.count(INIT));
    }

    private void robotServerReplies() {
        server.reply(INIT, new InitRes("1001", "xy_sdk", "cert-9", "o1", "a1", "q1",
                new ArrayList<>(Arrays.asList(text("你好，我是小悦"))), null, (byte) 0, 0));
    }

    @Test
    public void linksGoToUnityOrTheWebDialog() throws Exception {
        server.reply(INIT, new InitRes("1001", "xy_sdk", "cert-9", "o1", "a1", "q1", new ArrayList<>(Arrays.asList(
                text("你好，我是小悦"), text("去<a href=\"bag://open\">背包</a>或<a href=\"http://127.0.0.1:1/help?jumpWebview=1\">帮助</a>"))),
                null, (byte) 0, 0));
        MainView view = open("");
        await(() -> find(view, "去背包或帮助") != null);
        TextView links = find(view, "去背包或帮助");
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        spans[0].onClick(links);
        assertEquals("bag://open", UnityPlayer.lastMessage("GRobotBridge", "OnCallUnityMethod"));
        spans[1].onClick(links);
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web instanceof WebviewDialog);
        assertEquals("http://127.0.0.1:1/help?jumpWebview=1", ((WebView) web.findViewById(R.id.webview)).getUrl());
    }

    @Test
    public void failedQuestionCanBeResent() throws Exception {
        MainView view = open("");
        server.failBody(ASK, 500, "busy");
        find(view, "查询战绩").performClick();
        await(() -> server.count(ASK) == 1);
        ChatAdapter adapter = chatAdapter(view);
        await(() -> ((QuTextNode) adapter.getDatas().get(adapter.getItemCount() - 1)).quSendingState == 2);
        await(() -> find(view, "查询战绩", 1) != null
                && ((View) find(view, "查询战绩", 1).getParent()).findViewById(R.id.send_err_layout).getVisibility() == View.VISIBLE);
        server.on(ASK, req -> {
            AskRes res = new AskRes();
            res.answer = new ArrayList<>(Arrays.asList(text("答:重发")));
            res.option = new ArrayList<>();
            return res;
        });
        ((View) find(view, "查询战绩", 1).getParent()).findViewById(R.id.send_err_layout).performClick();
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.dialog_resend_titel), ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        int rows = adapter.getItemCount();
        confirm.findViewById(R.id.dialog_conform).performClick();
        await(() -> find(view, "答:重发") != null);
        AskReq ask = JceUtils.bytes2JceObj(server.last(ASK).bodies.get(0), AskReq.class);
        assertEquals("o7", ask.questionId);
        assertEquals(2, ask.robotType);
        // the failed bubble was replaced by the resent one
        int questions = 0;
        for (Object node : adapter.getDatas()) {
            if (node instanceof QuTextNode) questions++;
        }
        assertEquals(1, questions);
    }

    static ChatAdapter chatAdapter(MainView view) throws Exception {
        java.lang.reflect.Field f = MainView.class.getDeclaredField("chatViewAdapter");
        f.setAccessible(true);
        return (ChatAdapter) f.get(view);
    }

    static TextView find(View root, String text, int nth) {
        for (TextView t : texts(root, new ArrayList<>())) {
            if (t.getText().toString().equals(text) && nth-- == 0) return t;
        }
        return null;
    }

    @Test
    public void pullingDownLoadsOlderHistoryPageByPage() throws Exception {
        DBService db = (DBService) GRobot.getInstance().getServices("DBService");
        GRobotApplication.getInstance().init(game, String.format(PARAMS, ""));
        List<BaseNode> rows = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            QuTextNode q = new QuTextNode();
            q.text = "问" + i;
            q.quSendingState = 1;
            q.showTimestamp = System.currentTimeMillis() - 3600_000L;
            AnsTextNode a = new AnsTextNode();
            a.parseRichText("答" + i, "", "");
            rows.add(q);
            rows.add(a);
        }
        db.saveDatasToDB("o1_r1", rows);
        GRobot.onDestroy();
        Thread.sleep(1100); // history is what was saved before this chat opened
        server.reply(INIT, new InitRes("1001", "xy_sdk", "cert-9", "o1", "a1", "q1",
                new ArrayList<>(Arrays.asList(text("你好，我是小悦"))), null, (byte) 1, 0));
        MainView view = open("");
        ChatAdapter adapter = chatAdapter(view);
        await(() -> texts(adapter).contains("问5"));
        assertTrue(!texts(adapter).contains("问4"));
        ChatRecyclerView list = view.findViewById(R.id.chatView);
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
        await(() -> texts(adapter).contains("问0"));
        List<String> all = texts(adapter);
        for (int i = 0; i < 10; i++) {
            assertEquals(1, all.stream().filter(("问" + i)::equals).count());
            assertTrue(all.indexOf("问" + i) < all.indexOf("答" + i));
        }
        assertTrue(all.indexOf("答4") < all.indexOf("问5"));
    }

    static List<String> texts(ChatAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (Object node : adapter.getDatas()) {
            if (node instanceof QuTextNode) out.add(((QuTextNode) node).text);
            if (node instanceof AnsTextNode) out.add(((AnsTextNode) node).text);
        }
        return out;
    }

    @Test
    public void closeNativeViewRemovesTheChatAndTellsUnity() throws Exception {
        open("");
        AndroidUnityManager.CloseNativeView();
        ShadowLooper.idleMainLooper();
        assertNull(chat(game));
        assertEquals("", UnityPlayer.lastMessage("GRobotBridge", "OnGRobotClose"));
        await(() -> server.count(LOG) >= 2);
        // the next ShowNativeView opens it again
        AndroidUnityManager.ShowNativeView(String.format(PARAMS, ""));
        await(() -> chat(game) != null);
        // the close button closes it too
        chat(game).findViewById(R.id.closeBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(chat(game));
        assertEquals(2, UnityPlayer.messages.size());
    }
}
