/*
 * Sends the session-start request built from the app's GameParameters and an optional first
 * question, then reports the result through EngineCallback. A successful decoded reply stores the
 * server certificate, which getCertificate exposes for later requests. It also records the current
 * user as openid_roleId in a static field shared by every InitEngine. The next initRequest without
 * a question compares against that field to pick its flag. Answers, options and the history flag
 * reach listeners through onLoadSucceed, while missing or undecodable replies become onLoadFail
 * with -301.
 */
package com.tencent.grobot.presenter.business.engine;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.GameParameters;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.presenter.business.callback.CallbackHelper;
import com.tencent.grobot.presenter.business.callback.EngineCallback;
import com.tencent.grobot.presenter.jce.InitReq;
import com.tencent.grobot.presenter.jce.InitRes;
import com.tencent.grobot.presenter.transport.JceUtils;

import java.util.List;

/**
 * init引擎，提供初始化数据处理
 */
public class InitEngine extends BaseEngine<EngineCallback> {

    /**
     * This is null until the first successful reply is handled and is overwritten on each later
     * success.
     */
    private String certificate = null;

    // 当前所属的用户
    private static String curUser = "";

    /** init请求接口
     *
     * @param question 首问，非空时flag=2，否则置空
     * @return  seq 序列号
     */
    public int initRequest(String question){
        // With no game parameters every field falls back to "" or 0, except regionId, which
        // defaults to 1.
        GameParameters gameParam = GRobotApplication.getInstance().getGameParam();

        InitReq req = new InitReq();
        req.gameId = gameParam != null ? gameParam.gameId : "";
        req.source = gameParam != null ? gameParam.source : "";
        req.systemId = gameParam != null ? gameParam.systemId : 0;
        req.platId = gameParam != null ? gameParam.platId : 0;
        req.areaId = gameParam != null ? gameParam.areaId : 0;
        req.partitionId = gameParam != null ? gameParam.partitionId : "";
        req.roleId = gameParam != null ? gameParam.roleId : "";
        req.regionId = gameParam != null ? gameParam.regionId : 1;
        req.question = question;

        // TextUtils.isEmpty treats both null and "" as no question. For example, curUser "u1_r9"
        // with openid "u1", roleId "r9" and the app in the background gives flag 1, while the same
        // user in the foreground gives 0. An empty curUser, as before any success, always gives 0.
        if (!TextUtils.isEmpty(req.question)) {
            // 带有首问，需要检索答案
            req.flag = (byte)0x2;
        } else {
            // 根据用户id判断是否为同一帐号
            boolean isSame = gameParam != null && !TextUtils.isEmpty(curUser) && curUser.equals(getUserString(gameParam.openid, gameParam.roleId));
            // 根据是否处于前后台来判断
            boolean isBack = GRobotApplication.getInstance().isBackground();
            req.flag = (byte)((isSame && isBack) ? 1 : 0);
        }

        int seq = send(req);
        TLog.d(TAG,"initRequest seq:" + seq + ", gameId:" + req.gameId + ",source:" + req.source
                + ",systemId:" + req.systemId + ",platId:" + req.platId + ",areaId:" + req.areaId
                    + ",partitionId:" + req.partitionId + ",roleId:" + req.roleId
                    + ",regionId:" + req.regionId
                    + ",flag:" + req.flag
                       + ",flag:" + req.flag
                        + ",question:" + req.question);
        return seq;
    }

    /**
     * The parts are joined with an underscore, and a null openid or roleId becomes the text "null"
     * in the key.
     */
    private String getUserString(String openid, String roleId) {
        return openid + "_" + roleId;
    }

    public String getCertificate() {
        return certificate;
    }

    @Override
    protected void handleSuccess(int seq, List<Object> responses, List<? extends JceStruct> reqs) {
        if(responses != null && responses.size() > 0){
            Object object = responses.get(0);
            final InitRes  initRes = JceUtils.bytes2JceObj((byte[])object,InitRes.class);
            // An undecodable first buffer is reported as -301 and leaves certificate and curUser
            // unchanged.
            if(initRes == null){
                handleFail(seq, -301,"", reqs);
                return;
            }

            JceStruct struct = null;
            if(reqs != null && reqs.size() > 0){
                struct = reqs.get(0);
            }
            final JceStruct req = struct;
            // isHisDisplay equal to 1 reaches listeners as the isCache argument; any other value
            // passes false.
            final boolean loadCache = initRes.isHisDisplay == 1;
            TLog.d(TAG,"handleSuccess seq:" + seq + ",loadCache:" + loadCache + ",certificate:" + initRes.certificate);
            // 记录相关参数
            certificate = initRes.certificate;
            // The user key is taken from the parameters at reply time, not at send time, so it
            // reflects whoever is set when the reply arrives.
            GameParameters gameParam = GRobotApplication.getInstance().getGameParam();
            curUser = gameParam != null ? getUserString(gameParam.openid, gameParam.roleId) : "";

            notifyDataChanged(new CallbackHelper.Caller<EngineCallback>() {
                @Override
                public void call(EngineCallback item) {
                    item.onLoadSucceed(seq,initRes.answerId, initRes.questionId,
                            initRes.answer,initRes.option,loadCache,initRes.timestamp, req);
                }
            });
        }else {
            handleFail(seq, -301,"response is empty", reqs);
        }
    }

    @Override
    protected void handleFail(int seq, final int resultCode, final String msg, List<? extends JceStruct> reqs) {
        // Failures never touch certificate or curUser, so a later question-less init still
        // compares against the last successful user.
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
