package com.tencent.grobot.presenter;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.core.IService;
import com.tencent.grobot.core.IServiceCallback;
import com.tencent.grobot.core.PresenterCallback;
import com.tencent.grobot.presenter.business.MessageCenter;
import com.tencent.grobot.presenter.business.callback.EngineCallback;
import com.tencent.grobot.presenter.business.callback.ReportCallback;
import com.tencent.grobot.presenter.business.engine.LikesEngine;
import com.tencent.grobot.presenter.business.engine.ObtainGiftEngine;
import com.tencent.grobot.presenter.business.engine.ReportEngine;
import com.tencent.grobot.presenter.jce.AnswerItem;
import com.tencent.grobot.presenter.jce.OptionItem;
import com.tencent.grobot.presenter.transport.ReqTransport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 界面使用的业务入口：消息中心（init、提问、历史消息）、礼包领取、行为上报、点赞
 * 所有请求共用一个ReqTransport，GRobot销毁时关闭其线程池
 */
public class PresenterService implements IService {

    private final ReqTransport transport;
    private final MessageCenter messageCenter;
    private final ObtainGiftEngine giftEngine;
    private final ReportEngine reportEngine;
    private final LikesEngine likesEngine;

    /** 按seq保存调用方的回调，结果返回后移除 */
    private final Map<Integer, IServiceCallback> giftCallbacks = new HashMap<>();
    private final Map<Integer, IServiceCallback> reportCallbacks = new HashMap<>();

    private final ObtainGiftEngine.GiftActionCallback giftCallback = new ObtainGiftEngine.GiftActionCallback() {
        @Override
        public void onLoadFinish(int seq, final int errCode, final String msg) {
            final IServiceCallback cb;
            synchronized (giftCallbacks) {
                cb = giftCallbacks.remove(seq);
            }
            if (cb != null) {
                // 礼包界面在回调中修改控件，必须在主线程
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onResult(errCode, msg);
                    }
                });
            }
        }
    };

    private final ReportCallback reportCallback = new ReportCallback() {
        @Override
        public void onReportFinish(int seq, int resultCode) {
            IServiceCallback cb;
            synchronized (reportCallbacks) {
                cb = reportCallbacks.remove(seq);
            }
            if (cb != null) {
                cb.onResult(resultCode, "");
            }
        }
    };

    private final EngineCallback likesCallback = new EngineCallback() {
        @Override
        public void onLoadFail(int seq, int resultCode, String errMsg, JceStruct reqs) {
        }

        @Override
        public void onLoadSucceed(int seq, String questionId, String answerId, ArrayList<AnswerItem> items,
                                  ArrayList<OptionItem> optionItems, boolean isCache, long lastTimestamp, JceStruct reqJce) {
            messageCenter.buildLikeAnswer(answerId, questionId, (byte) 0, lastTimestamp, items, optionItems);
        }
    };

    public PresenterService() {
        transport = new ReqTransport();
        messageCenter = new MessageCenter(transport);
        giftEngine = new ObtainGiftEngine();
        giftEngine.register(giftCallback, transport);
        reportEngine = new ReportEngine();
        reportEngine.register(reportCallback, transport);
        likesEngine = new LikesEngine();
        likesEngine.register(likesCallback, transport);
    }

    public int initMessage(boolean isRetry, PresenterCallback callback) {
        return messageCenter.initMessage(isRetry, callback);
    }

    public void loadNextDataFromCache(int offset) {
        messageCenter.loadNextDataFromCache(offset);
    }

    public int sendValidMessage(String questionId, String content, int position, int robotType) {
        return messageCenter.sendValidMessage(questionId, content, position, robotType);
    }

    public void sendUnfilteredMessage(String questionId, String message, int robotType) {
        messageCenter.sendUnfilteredMessage(questionId, message, robotType);
    }

    public String getCertificate() {
        return messageCenter.getCertificate();
    }

    /** 领取礼包，结果在主线程回调：0成功，否则为错误码 */
    public int obtainGift(String amsId, String groupId, IServiceCallback callback) {
        synchronized (giftCallbacks) {
            int seq = giftEngine.obtainGift(amsId, groupId, getCertificate());
            if (callback != null) {
                giftCallbacks.put(seq, callback);
            }
            return seq;
        }
    }

    /** 上报用户行为，每项为一个json字符串 */
    public int reportActionInfo(List<String> params, IServiceCallback callback) {
        synchronized (reportCallbacks) {
            int seq = reportEngine.reportActionInfo(params, getCertificate());
            if (callback != null && seq >= 0) {
                reportCallbacks.put(seq, callback);
            }
            return seq;
        }
    }

    @Override
    public void onDestroy() {
        transport.shutdown();
    }
}
