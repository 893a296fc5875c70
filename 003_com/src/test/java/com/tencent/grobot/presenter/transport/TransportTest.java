package com.tencent.grobot.presenter.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.core.IServiceCallback;
import com.tencent.grobot.presenter.business.callback.EngineCallback;
import com.tencent.grobot.presenter.business.engine.AskEngine;
import com.tencent.grobot.presenter.business.engine.InitEngine;
import com.tencent.grobot.presenter.jce.*;
import com.tencent.grobot.server.HelpRobotServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    private HelpRobotServer server;
    private ReqTransport transport;

    @Before
    public void setUp() throws Exception {
        server = new HelpRobotServer(0);
        System.setProperty("grobot.server", server.url());
        GRobotApplication.getInstance().init(RuntimeEnvironment.getApplication(),
                "{\"gameId\":\"1001\",\"openId\":\"o1\",\"appId\":\"a1\",\"accessToken\":\"tok\",\"loginType\":2,\"roleId\":\"r1\"}");
        transport = new ReqTransport();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("grobot.server");
    }

    static AnswerItem textAnswer(String text) {
        AnswerComponent c = new AnswerComponent();
        c.text = text;
        c.element = new AnswerElement();
        c.question = new ArrayList<>(Arrays.asList(new QuestionElement()));
        AnswerItem item = new AnswerItem();
        item.tpl_type = 1;
        item.content = new ArrayList<>(Arrays.asList(c));
        return item;
    }

    static ArrayList<OptionItem> options(String... texts) {
        ArrayList<OptionItem> list = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            OptionItem o = new OptionItem();
            o.option_id = "op" + i;
            o.option_text = texts[i];
            list.add(o);
        }
        return list;
    }

    /** Sends req through the chain and NetworkService; returns the business bytes of the reply. */
    private byte[] send(JceStruct req, String path) throws Exception {
        final Object[] out = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        transport.send(new ArrayList<JceStruct>(Arrays.asList(req)), new ReqTransport.TransportListener() {
            public void onSuccess(int seq, List<Object> response, List<? extends JceStruct> request) {
                out[0] = response;
                done.countDown();
            }

            public void onFail(int seq, int result, List<? extends JceStruct> request) {
                out[1] = result;
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        assertNull("failed: " + out[1], out[1]);
        HelpRobotServer.Request got = server.last(path);
        assertArrayEquals(JceUtils.jceObj2Bytes(req), got.bodies.get(0));
        return (byte[]) ((List<?>) out[0]).get(0);
    }

    private <T extends JceStruct> void roundTrip(JceStruct req, String path, T res, Class<T> cls) throws Exception {
        server.reply(path, res);
        byte[] body = send(req, path);
        T back = JceUtils.bytes2JceObj(body, cls);
        assertNotNull(back);
        assertArrayEquals(JceUtils.jceObj2Bytes(res), JceUtils.jceObj2Bytes(back));
    }

    @Test
    public void everyRequestAndItsResponseCrossTheChainUnchanged() throws Exception {
        InitReq init = new InitReq();
        init.gameId = "1001";
        init.question = "怎么领礼包";
        init.flag = 2;
        InitRes initRes = new InitRes("1001", "xy_sdk", "cert-1", "o1", "a9", "q9",
                new ArrayList<>(Arrays.asList(textAnswer("你好"), textAnswer(new String(new char[300]).replace('\0', 'x')))),
                options("一", "二"), (byte) 1, 1700000000);
        roundTrip(init, "/api/xiaoyue/init", initRes, InitRes.class);
        HelpRobotServer.Request head = server.last("/api/xiaoyue/init");
        assertEquals(3, head.loginType);
        MsdkBackstageTicket ticket = JceUtils.bytes2JceObj(head.ticket, MsdkBackstageTicket.class);
        assertEquals("o1", ticket.openid);
        assertEquals("tok", ticket.accesstoken);
        assertEquals(2, ticket.logintype);

        AskReq ask = new AskReq();
        ask.question = "q";
        ask.robotType = 6;
        AskRes askRes = new AskRes();
        askRes.answer = new ArrayList<>(Arrays.asList(textAnswer("答")));
        askRes.option = options("x");
        askRes.isLikeDisplay = false;
        askRes.timestamp = -5;
        roundTrip(ask, "/api/xiaoyue/ask", askRes, AskRes.class);

        FilterReq filter = new FilterReq();
        filter.text = "t";
        FilterRes filterRes = new FilterRes();
        filterRes.dirtyFlag = 2f;
        filterRes.text = "t";
        roundTrip(filter, "/api/xiaoyue/helper/filter", filterRes, FilterRes.class);

        LogReq log = new LogReq();
        LogParams p = new LogParams();
        p.moduleId = 70000;
        p.clickId = 3;
        log.log = new ArrayList<>(Arrays.asList(p));
        roundTrip(log, "/api/xiaoyue/helper/log", new GiftResponse(), GiftResponse.class);

        GiftRequest gift = new GiftRequest();
        gift.amsId = "ams";
        GiftResponse giftRes = new GiftResponse();
        giftRes.errCode = 400002;
        roundTrip(gift, "/api/xiaoyue/gift/get", giftRes, GiftResponse.class);

        LikesReq likes = new LikesReq();
        likes.isLike = 1;
        LikesRes likesRes = new LikesRes();
        likesRes.answer = new ArrayList<>(Arrays.asList(textAnswer("谢谢")));
        likesRes.option = options();
        likesRes.timestamp = Integer.MAX_VALUE;
        roundTrip(likes, "/api/xiaoyue/likes", likesRes, LikesRes.class);

        QueryHotQuestionReq hot = new QueryHotQuestionReq();
        hot.gameId = 1001;
        AssocQuestion aq = new AssocQuestion();
        aq.question = "热门";
        aq.weight = 40000;
        QueryHotQuestionRes hotRes = new QueryHotQuestionRes(1001, "o1", new ArrayList<>(Arrays.asList(aq)));
        roundTrip(hot, "/api/xiaoyue/question/hot", hotRes, QueryHotQuestionRes.class);
    }

    @Test
    public void aMissingRequiredTagDecodesToNull() {
        // InitRes needs tags 1-4; a FilterRes holds none of them
        FilterRes other = new FilterRes();
        assertNull(JceUtils.bytes2JceObj(JceUtils.jceObj2Bytes(other), InitRes.class));
    }

    @Test
    public void aBodyCutAfterItsHeadIsAFailureNotASuccess() throws Exception {
        byte[] jce = JceUtils.jceObj2Bytes(new PkgRsp(new PkgRspHead(1, (byte) 1, "", "0".getBytes()), null));
        byte[] cut = ByteBuffer.allocate(12 + jce.length).put("XIAOYUE".getBytes()).put((byte) 1).putInt(jce.length).put(jce).array();
        final Object[] out = new Object[1];
        ChainProcessor processor = new ChainProcessor(1, new ArrayList<JceStruct>(), new Chain(), new ReqTransport.TransportListener() {
            public void onSuccess(int seq, List<Object> response, List<? extends JceStruct> request) {
                out[0] = response;
            }

            public void onFail(int seq, int result, List<? extends JceStruct> request) {
                out[0] = result;
            }
        });
        Field callback = ChainProcessor.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((IServiceCallback) callback.get(processor)).onResult(0, "ok", cut);
        assertEquals(-100, out[0]);
    }

    static class Recorder implements EngineCallback {
        final CountDownLatch done = new CountDownLatch(1);
        int code = Integer.MIN_VALUE;

        public void onLoadFail(int seq, int resultCode, String errMsg, JceStruct reqs) {
            code = resultCode;
            done.countDown();
        }

        public void onLoadSucceed(int seq, String questionId, String answerId, ArrayList<AnswerItem> items,
                ArrayList<OptionItem> optionItems, boolean isCache, long lastTimestamp, JceStruct reqJce) {
            code = 0;
            done.countDown();
        }
    }

    @Test
    public void serverErrorCodesReachTheEnginesAsErrors() throws Exception {
        server.failHead("/api/xiaoyue/init", 12);
        InitEngine init = new InitEngine();
        Recorder r1 = new Recorder();
        init.register(r1, transport);
        init.initRequest("");
        r1.done.await(10, TimeUnit.SECONDS);
        assertEquals(12, r1.code);

        server.failBody("/api/xiaoyue/ask", 500123, "busy");
        AskEngine ask = new AskEngine();
        Recorder r2 = new Recorder();
        ask.register(r2, transport);
        ask.sendAskReq("", "hi", "", 0);
        r2.done.await(10, TimeUnit.SECONDS);
        assertEquals(500123, r2.code);

        // the server is gone: the connection failure code
        server.stop();
        Recorder r3 = new Recorder();
        ask.unregister(r2);
        ask.register(r3, transport);
        ask.sendAskReq("", "hi", "", 0);
        r3.done.await(20, TimeUnit.SECONDS);
        assertEquals(200001, r3.code);
    }
}
