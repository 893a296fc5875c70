/*
 * Builds an ask request from a question, its id and a certificate, and sends it through the
 * transport held by BaseEngine. The returned seq identifies the request. handleSuccess decodes the
 * first response buffer as AskRes and broadcasts onLoadSucceed only when at least one answer came
 * back. Every other outcome goes through handleFail, which reports -302 with the first original
 * request attached.
 */
package com.tencent.grobot.presenter.business.engine;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.presenter.business.callback.CallbackHelper;
import com.tencent.grobot.presenter.business.callback.EngineCallback;
import com.tencent.grobot.presenter.jce.AskReq;
import com.tencent.grobot.presenter.jce.AskRes;
import com.tencent.grobot.presenter.transport.JceUtils;

import java.util.List;

/**
 * Ask引擎负责处理
 */
public class AskEngine extends BaseEngine<EngineCallback> {

    /**
     * Null strings become "", so the request never carries a null text field. The result is the
     * transport's sequence number, or -100 from send when no transport has been registered yet.
     */
    public int sendAskReq(String questionId, String question, String certificate, int robotType){
        AskReq req = new AskReq();
        req.questionId = questionId == null ? "" : questionId;
        req.question = question == null ? "" : question;
        req.certificate = certificate == null ? "" : certificate;
        req.robotType = robotType;
        int seq = send(req);
        TLog.d(TAG,"sendAskReq,send, seq:" + seq + ",questionId:" + req.questionId
                + ",question:" + req.question + ",certificate:" + req.certificate);
        return seq;
    }

    @Override
    protected void handleSuccess(int seq, List<Object> responses, List<? extends JceStruct> reqs) {
        // Only the first response buffer is read; an empty or null list goes to handleFail with
        // -302.
        if(responses != null && responses.size() > 0){
            Object object = responses.get(0);
            final AskRes askRes = JceUtils.bytes2JceObj((byte[])object,AskRes.class);
            TLog.d(TAG,"handleSuccess seq:" + seq);
            // A reply that decodes to null or has an empty answer list is also reported as -302,
            // but with an empty message.
            if(askRes != null && askRes.answer != null && askRes.answer.size() > 0){
                JceStruct struct = null;
                if(reqs != null && reqs.size() > 0){
                    struct = reqs.get(0);
                }
                final JceStruct req = struct;
                // Listeners run on whatever thread the transport delivered the result on, not on
                // the main thread.
                notifyDataChanged(new CallbackHelper.Caller<EngineCallback>() {
                    @Override
                    public void call(EngineCallback item) {
                        item.onLoadSucceed(seq, askRes.answerId,askRes.questionId,
                                askRes.answer,askRes.option,false,askRes.timestamp, req);
                    }
                });
            }else {
                handleFail(seq, -302,"", reqs);
            }
        }else {
            handleFail(seq,-302,"ask response invalid!", reqs);
        }
    }

    @Override
    protected void handleFail(int seq, final int resultCode, final String msg, List<? extends JceStruct> reqs) {
        TLog.d(TAG,"handleFail seq:" + seq + ",resultCode:" + resultCode + ",msg:" + msg);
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
