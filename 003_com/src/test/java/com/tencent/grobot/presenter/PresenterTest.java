package com.tencent.grobot.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.common.model.AnsOptionNode;
import com.tencent.grobot.common.model.AnsTextNode;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.common.model.QuTextNode;
import com.tencent.grobot.common.model.TimestampNode;
import com.tencent.grobot.core.GRobot;
import com.tencent.grobot.core.PresenterCallback;
import com.tencent.grobot.db.AnswerHelper;
import com.tencent.grobot.db.DBService;
import com.tencent.grobot.log.LogService;
import com.tencent.grobot.presenter.business.DataProcessor;
import com.tencent.grobot.presenter.jce.*;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.server.HelpRobotServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PresenterTest {
    static final String INIT = "/api/xiaoyue/init", ASK = "/api/xiaoyue/ask", FILTER = "/api/xiaoyue/helper/filter",
            HOT = "/api/xiaoyue/question/hot", GIFT = "/api/xiaoyue/gift/get", LOG = "/api/xiaoyue/helper/log";
    HelpRobotServer server;
    Recorder ui = new Recorder();

    /** What the chat screen is told, in order. */
    static class Recorder implements PresenterCallback {
        final List<Object[]> calls = new ArrayList<>();
        ArrayList<? extends Object> hot;

        public void onResult(int result, String msg, Object... params) {
        }

        public void onQueryHotFinished(ArrayList<? extends Object> questionList) {
            hot = questionList;
        }

        public int onInitLoadedFinished(int retCode, ArrayList<BaseNode> dataList, int position, int errorType) {
            calls.add(new Object[]{"init", retCode, dataList});
            return 0;
        }

        public int onLoadedFinished(int retCode, ArrayList<BaseNode> dataList, int position, int errorType, String errmsg) {
            calls.add(new Object[]{"load", retCode, dataList});
            return 0;
        }

        public int onLoadedCacheFinished(ArrayList<BaseNode> dataList, int position, int type, boolean isFirst, boolean isNextCache) {
            calls.add(new Object[]{"cache", isNextCache ? 1 : 0, dataList});
            return 0;
        }

        Object[] last(String kind) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i)[0].equals(kind)) return calls.get(i);
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        ArrayList<BaseNode> nodes(String kind) {
            return (ArrayList<BaseNode>) last(kind)[2];
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static AnswerItem text(String s) {
        AnswerComponent c = new AnswerComponent();
        c.text = s;
        AnswerItem item = new AnswerItem();
        item.tpl_type = 1;
        item.content = new ArrayList<>(Arrays.asList(c));
        return item;
    }

    static InitRes initRes(byte history, AnswerItem... answers) {
        OptionItem o = new OptionItem();
        o.option_id = "o1";
        o.option_text = "查询战绩";
        return new InitRes("1001", "xy_sdk", "cert-9", "o1", "a1", "q1", new ArrayList<>(Arrays.asList(answers)),
                new ArrayList<>(Arrays.asList(o)), history, (int) (System.currentTimeMillis() / 1000));
    }

    PresenterService presenter() {
        return (PresenterService) GRobot.getInstance().getServices("PresenterService");
    }

    @Before
    public void setUp() throws Exception {
        AnswerHelper.instance = null; // the helper of a previous test holds that test's application
        server = new HelpRobotServer(0);
        System.setProperty("grobot.server", server.url());
        GRobotApplication.getInstance().init(RuntimeEnvironment.getApplication(),
                "{\"gameId\":\"1001\",\"openId\":\"o1\",\"roleId\":\"r1\",\"areaId\":2}");
        AssocQuestion hot = new AssocQuestion();
        hot.question = "怎么领礼包";
        hot.question_id = "h1";
        server.reply(HOT, new QueryHotQuestionRes(1001, "o1", new ArrayList<>(Arrays.asList(hot))));
        server.on(ASK, req -> {
            AskReq ask = JceUtils.bytes2JceObj(req, AskReq.class);
            AskRes res = new AskRes();
            res.answer = new ArrayList<>(Arrays.asList(text("答:" + ask.question)));
            res.option = new ArrayList<>();
            res.timestamp = (int) (System.currentTimeMillis() / 1000);
            return res;
        });
    }

    @After
    public void tearDown() {
        GRobot.onDestroy();
        server.stop();
        System.clearProperty("grobot.server");
    }

    @Test
    public void initGivesWelcomeAnswersAndHotQuestions() throws Exception {
        server.reply(INIT, initRes((byte) 0, text("你好，我是小悦")));
        presenter().initMessage(false, ui);
        await(() -> ui.last("init") != null && ui.hot != null);
        assertEquals(0, ui.last("init")[1]);
        List<BaseNode> nodes = ui.nodes("init");
        assertTrue(nodes.get(0) instanceof TimestampNode);
        assertEquals("你好，我是小悦", ((AnsTextNode) nodes.get(1)).text);
        assertEquals("查询战绩", ((AnsOptionNode) nodes.get(2)).optionItems.get(0).option_text);
        assertEquals("怎么领礼包", ((AssocQuestion) ui.hot.get(0)).question);
        assertEquals("cert-9", presenter().getCertificate());
        InitReq sent = JceUtils.bytes2JceObj(server.last(INIT).bodies.get(0), InitReq.class);
        assertEquals("1001", sent.gameId);
        assertEquals(2, sent.areaId);
    }

    @Test
    public void initWithoutAnswersStillEndsLoading() throws Exception {
        server.reply(INIT, initRes((byte) 0));
        presenter().initMessage(false, ui);
        await(() -> ui.last("init") != null);
        assertEquals(0, ui.last("init")[1]);
    }

    @Test
    public void typedQuestionIsFilteredThenAsked() throws Exception {
        server.reply(INIT, initRes((byte) 0, text("hi")));
        server.reply(FILTER, new FilterRes("怎么充值", "", 0f));
        PresenterService p = presenter();
        p.initMessage(false, ui);
        await(() -> ui.last("init") != null);
        p.sendUnfilteredMessage("", "怎么充值", 0);
        await(() -> server.count(ASK) == 1 && ui.calls.size() >= 3);
        QuTextNode question = null;
        for (Object[] c : ui.calls) {
            for (BaseNode n : (List<BaseNode>) c[2]) if (n instanceof QuTextNode) question = (QuTextNode) n;
        }
        assertEquals("怎么充值", question.text);
        List<BaseNode> answer = ui.nodes("load");
        assertEquals("答:怎么充值", ((AnsTextNode) answer.get(answer.size() - 1)).text);
        AskReq ask = JceUtils.bytes2JceObj(server.last(ASK).bodies.get(0), AskReq.class);
        assertEquals("cert-9", ask.certificate);

        // the hinted question keeps its question id and robot type through the filter
        p.sendUnfilteredMessage("h1", "怎么领礼包", 6);
        await(() -> server.count(ASK) == 2);
        ask = JceUtils.bytes2JceObj(server.last(ASK).bodies.get(0), AskReq.class);
        assertEquals("h1", ask.questionId);
        assertEquals(6, ask.robotType);
    }

    @Test
    public void sensitiveOrUnfilteredQuestionsAreNotAsked() throws Exception {
        server.reply(INIT, initRes((byte) 0, text("hi")));
        server.reply(FILTER, new FilterRes("", "", 2f));
        PresenterService p = presenter();
        p.initMessage(false, ui);
        await(() -> ui.last("init") != null);
        p.sendUnfilteredMessage("", "坏话", 0);
        await(() -> ui.last("load") != null);
        assertEquals(-310, ui.last("load")[1]);

        server.failBody(FILTER, 9, "down");
        p.sendUnfilteredMessage("", "什么", 0);
        await(() -> server.count(FILTER) == 2 && ui.calls.size() == 3);
        assertEquals(-303, ui.last("load")[1]);
        assertEquals(0, server.count(ASK));
    }

    @Test
    public void giftClaimAnswersOnTheMainThread() throws Exception {
        PresenterService p = presenter();
        final Object[] got = new Object[3];
        GiftResponse ok = new GiftResponse();
        server.reply(GIFT, ok);
        p.obtainGift("ams1", "g1", (err, msg, args) -> {
            got[0] = err;
            got[1] = Looper.myLooper() == Looper.getMainLooper();
        });
        await(() -> got[0] != null);
        assertEquals(0, got[0]);
        assertEquals(true, got[1]);
        GiftRequest req = JceUtils.bytes2JceObj(server.last(GIFT).bodies.get(0), GiftRequest.class);
        assertEquals("ams1", req.amsId);
        assertEquals("o1", req.openId);

        GiftResponse taken = new GiftResponse();
        taken.errCode = 400002;
        server.reply(GIFT, taken);
        got[0] = null;
        p.obtainGift("ams1", "g1", (err, msg, args) -> got[0] = err);
        await(() -> got[0] != null);
        assertEquals(400002, got[0]);

        server.failHead(GIFT, 5);
        got[0] = null;
        p.obtainGift("ams1", "g1", (err, msg, args) -> got[0] = err);
        await(() -> got[0] != null);
        assertEquals(-304, got[0]);
    }

    @Test
    public void historyIsSavedAndReadBackTenRowsAtATime() throws Exception {
        DBService db = (DBService) GRobot.getInstance().getServices("DBService");
        long now = System.currentTimeMillis() / 1000;
        List<BaseNode> rows = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            AnsTextNode n = new AnsTextNode();
            n.parseRichText("old " + i, "", "");
            n.timestamp = now - 3600 + i;
            rows.add(n);
        }
        db.saveDatasToDB("o1_r1", rows);
        db.saveDatasToDB("other_r1", rows.subList(0, 3));

        server.reply(INIT, initRes((byte) 1));
        PresenterService p = presenter();
        p.initMessage(false, ui);
        await(() -> ui.last("cache") != null);
        List<BaseNode> page = ui.nodes("cache");
        assertEquals(10, page.size());
        assertEquals("old 15", ((AnsTextNode) page.get(0)).text);
        assertEquals("old 24", ((AnsTextNode) page.get(9)).text);
        assertEquals(1, ui.last("cache")[1]);

        ui.calls.clear();
        p.loadNextDataFromCache(20);
        await(() -> ui.last("cache") != null);
        page = ui.nodes("cache");
        assertEquals(5, page.size());
        assertEquals("old 0", ((AnsTextNode) page.get(0)).text);
        assertEquals(0, ui.last("cache")[1]);
    }

    @Test
    public void actionReportsReachTheServer() throws Exception {
        server.reply(LOG, new GiftResponse());
        ((LogService) GRobot.getInstance().getServices("LogService")).reportAction(27, 1, "35");
        await(() -> server.count(LOG) == 1);
        LogReq log = JceUtils.bytes2JceObj(server.last(LOG).bodies.get(0), LogReq.class);
        assertEquals(27, log.log.get(0).moduleId);
        assertEquals(1, log.log.get(0).clickId);
        assertEquals("35", log.log.get(0).extension);
    }

    @Test
    public void componentsWithoutContentAddNoNode() {
        AnswerItem pic = new AnswerItem();
        pic.tpl_type = 2;
        pic.content = new ArrayList<>(Arrays.asList((AnswerComponent) null));
        ArrayList<BaseNode> nodes = DataProcessor.parseAnswer("", "", (byte) 0, 0, 0,
                new ArrayList<>(Arrays.asList(pic)), null);
        for (BaseNode n : nodes) {
            assertNotNull(n);
            assertFalse(n.getType() == 6);
        }
    }
}
