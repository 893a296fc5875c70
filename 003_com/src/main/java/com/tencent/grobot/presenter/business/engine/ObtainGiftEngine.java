/*
 * Sends a gift-claim request built from an ams id, a group id, a certificate and the app's
 * GameParameters, and reports the outcome through GiftActionCallback. Unlike the other engines,
 * listeners receive only seq, a code and a message with no original request, so they must match
 * results by the seq that obtainGift returned. A decoded reply passes the server's own errCode and
 * errMsg through unchanged. An empty or undecodable reply and any transport failure all become
 * -304.
 */
package com.tencent.grobot.presenter.business.engine;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.GameParameters;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.presenter.business.callback.ActionCallback;
import com.tencent.grobot.presenter.business.callback.CallbackHelper;
import com.tencent.grobot.presenter.jce.GiftRequest;
import com.tencent.grobot.presenter.jce.GiftResponse;
import com.tencent.grobot.presenter.transport.JceUtils;

import java.util.List;

/**
 * 引擎用来处理领取礼包的请求
 */
public class ObtainGiftEngine extends BaseEngine<ObtainGiftEngine.GiftActionCallback> {

    /**
     * Null ids and certificate become "". Missing game parameters leave openId, source,
     * partitionId, roleId and gameCode empty and send the numeric ids as "0".
     */
    public int obtainGift(String amsId, String groupId, String certificate) {

        GameParameters param = GRobotApplication.getInstance().getGameParam();

        GiftRequest req = new GiftRequest();
        req.amsId = amsId == null ? "" : amsId;
        req.groupId = groupId == null ? "" : groupId;
        req.certificate = certificate == null ? "" : certificate;
        req.openId = param != null ? param.openid : "";
        req.source = param != null ? param.source : "";
        // The numeric ids are sent as decimal text; for example, an areaId of 5 becomes "5".
        req.platId = String.valueOf(param != null ? param.systemId : 0);
        req.areaId = String.valueOf(param != null ? param.areaId : 0);
        req.partitionId = param != null ? param.partitionId : "";
        req.roleId = param != null ? param.roleId : "";
        req.gameCode = param != null ? param.gameCode : "";
        int loginType = param != null ? param.loginType : 0;
        // Only loginType 1 selects "wx"; every other value, including 0 when there are no
        // parameters, selects "qq".
        if (loginType == 1) {
            req.accType = "wx";
        } else {
            req.accType = "qq";
        }
        int seq = send(req);
        TLog.d(TAG, "obtainGift seq:" + seq + ",amsId:" + req.amsId + "groupId:" + req.groupId + ",source:" + req.source
                + ",openId:" + req.openId + ",platId:" + req.platId + ",areaId:" + req.areaId
                + ",partitionId:" + req.partitionId + ",roleId:" + req.roleId + ",gameCode:" + req.gameCode
                + ",accType:" + req.accType
                + ",certificate:" + req.certificate);
        return seq;
    }

    @Override
    protected void handleSuccess(int seq, List<Object> responses, List<? extends JceStruct> reqs) {
        if (responses != null && responses.size() > 0) {
            Object object = responses.get(0);
            final GiftResponse giftResponse = JceUtils.bytes2JceObj((byte[]) object, GiftResponse.class);

            TLog.d(TAG, "handleSuccess seq:" + seq + ",errCode:"
                    + (giftResponse != null ? giftResponse.errCode : 0));

            // Any decoded reply counts as delivered, even when its errCode reports a failure, and
            // judging that code is left to the listener.
            if (giftResponse != null) {
                notifyDataChanged(new CallbackHelper.Caller<GiftActionCallback>() {

                    @Override
                    public void call(GiftActionCallback item) {
                        item.onLoadFinish(seq, giftResponse.errCode, giftResponse.errMsg);
                    }
                });
            } else {
                // A null decode result and an empty response list produce the identical -304
                // callback, so listeners cannot tell them apart.
                notifyDataChanged(new CallbackHelper.Caller<GiftActionCallback>() {

                    @Override
                    public void call(GiftActionCallback item) {
                        item.onLoadFinish(seq, -304, "obtain gift response is empty");
                    }
                });
            }

        } else {
            notifyDataChanged(new CallbackHelper.Caller<GiftActionCallback>() {
                @Override
                public void call(GiftActionCallback item) {
                    item.onLoadFinish(seq, -304, "obtain gift response is empty");
                }
            });
        }
    }

    @Override
    protected void handleFail(int seq, int errCode, String msg, List<? extends JceStruct> reqs) {
        // The transport's errCode and msg are ignored; listeners get -304 with a fixed Chinese
        // message asking the user to try again later.
        TLog.d(TAG, "handleFail seq:" + seq);
        notifyDataChanged(new CallbackHelper.Caller<GiftActionCallback>() {
            @Override
            public void call(GiftActionCallback item) {
                item.onLoadFinish(seq, -304, "礼包领取失败，请稍后再试");
            }
        });
    }

    /**
     * Listeners receive seq, a code and a message, but no request list.
     */
    public interface GiftActionCallback extends ActionCallback {
        void onLoadFinish(int seq, int errCode, String msg);
    }
}
