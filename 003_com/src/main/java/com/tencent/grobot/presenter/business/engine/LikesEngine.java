/*
 * Sends a like or dislike vote for an answer, together with the certificate and the app's game id,
 * source and openid, and reports the reply through EngineCallback. The reply is decoded from the
 * first response buffer as LikesRes. When it carries answers, they are broadcast through
 * onLoadSucceed with empty question and answer ids, isCache false and the reply timestamp, so
 * listeners handle them like freshly loaded answers. Empty, undecodable or answer-less replies
 * become onLoadFail with -300.
 */
package com.tencent.grobot.presenter.business.engine;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.GameParameters;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.presenter.business.callback.CallbackHelper;
import com.tencent.grobot.presenter.business.callback.EngineCallback;
import com.tencent.grobot.presenter.jce.LikesReq;
import com.tencent.grobot.presenter.jce.LikesRes;
import com.tencent.grobot.presenter.transport.JceUtils;

import java.util.List;

/**
 * Like引擎负责处理
 */
public class LikesEngine extends BaseEngine<EngineCallback> {

    /** 发送点赞请求
     *
     * @param questionId 当前提问id
     * @param answerId  答案id
     * @param isLike  是否点赞
     * @param certificate 凭证
     * @return  seq 序列号
     */
    public int sendLikeReq(String questionId, String answerId, byte isLike, String certificate) {
        // The seq comes from send, which returns -100 without sending when no transport has been
        // registered.
        LikesReq req = new LikesReq();
        GameParameters gameParam = GRobotApplication.getInstance().getGameParam();

        req.questionId  = questionId == null ? "" : questionId;
        req.answerId    = answerId == null ? "" : answerId;
        // isLike is passed through as given; no value is checked here.
        req.isLike      = isLike;
        req.certificate = certificate == null ? "" : certificate;
        // Missing game parameters leave gameId, source and openId as empty strings rather than
        // null.
        req.gameId      = gameParam != null ? gameParam.gameId : "";
        req.source      = gameParam != null ? gameParam.source : "";
        req.openId      = gameParam != null ? gameParam.openid : "";

        int seq = send(req);
        TLog.d(TAG,"sendLikeReq,send, seq:" + seq + ",questionId:" + req.questionId
                + ",answerId:" + req.answerId + ",certificate:" + req.certificate
                    + ",gameId:" + req.gameId + ",source:" + req.source + ",openId:" + req.openId);
        return seq;
    }

    @Override
    protected void handleSuccess(int seq, List<Object> responses, List<? extends JceStruct> reqs) {
        if(responses != null && responses.size() > 0){
            Object object = responses.get(0);
            final LikesRes likesRes = JceUtils.bytes2JceObj((byte[])object,LikesRes.class);
            TLog.d(TAG,"handleSuccess seq:" + seq);
            // A decoded reply without answers is reported as -300 with an empty message, the same
            // code as a missing reply.
            if(likesRes != null && likesRes.answer != null && likesRes.answer.size() > 0){
                JceStruct struct = null;
                if(reqs != null && reqs.size() > 0){
                    struct = reqs.get(0);
                }
                final JceStruct req = struct;
                notifyDataChanged(new CallbackHelper.Caller<EngineCallback>() {
                    @Override
                    public void call(EngineCallback item) {
                        item.onLoadSucceed(seq, "","",
                                likesRes.answer,likesRes.option,false,likesRes.timestamp, req);
                    }
                });
            }else {
                handleFail(seq, -300,"", reqs);
            }
        }else {
            handleFail(seq,-300,"ask response invalid!", reqs);
        }
    }

    @Override
    protected void handleFail(int seq, final int resultCode, final String msg, List<? extends JceStruct> reqs) {
        // resultCode and msg are forwarded unchanged. Transport failures reach here through
        // BaseEngine.onFail with the transport's errCode and the message "error".
        TLog.d(TAG,"handleFail seq:" + seq + ",resultCode:" + resultCode + ",msg:" + msg);
        // Only the first original request is passed on, or null when the list is null or empty.
        JceStruct struct = null;
        if(reqs != null && reqs.size() > 0){
            struct = reqs.get(0);
        }
        final JceStruct req1 = struct;
        notifyDataChanged(new CallbackHelper.Caller<EngineCallback>() {
            @Override
            public void call(EngineCallback item) {
                item.onLoadFail(seq, resultCode, msg, req1);
            }
        });
    }
}
