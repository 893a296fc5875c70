/*
 * Requests the list of hot questions from the server and reports the result to registered
 * QueryHotActionCallback listeners. sendQueryHotReq builds a QueryHotQuestionReq from the
 * application's game parameters and passes it to the inherited send, which returns a sequence
 * number. The base class later calls handleSuccess or handleFail with that same number. Both
 * outcomes end in onLoadFinish through notifyDataChanged, so a caller matches each reply to its
 * request by seq.
 */
package com.tencent.grobot.presenter.business.engine;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.GameParameters;
import com.tencent.grobot.common.DataConvert;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.presenter.business.callback.ActionCallback;
import com.tencent.grobot.presenter.business.callback.CallbackHelper;
import com.tencent.grobot.presenter.jce.AssocQuestion;
import com.tencent.grobot.presenter.jce.QueryHotQuestionReq;
import com.tencent.grobot.presenter.jce.QueryHotQuestionRes;
import com.tencent.grobot.presenter.transport.JceUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryHotEngine extends BaseEngine<QueryHotEngine.QueryHotActionCallback>{
    public interface QueryHotActionCallback extends ActionCallback {
        /**
         * error is 0 only when the list is non-null, and every failure path passes a null list.
         */
        void onLoadFinish(int seq, int error, ArrayList<AssocQuestion> questionItemList);
    }

    /**
     * Returns -1 and sends nothing when no game parameters are set. The gameId and openId
     * arguments are not read, because every request field comes from those parameters.
     */
    public int sendQueryHotReq(int gameId, String openId) {
        GameParameters gameParams = GRobotApplication.getInstance().getGameParam();
        if (null == gameParams) {
            return -1;
        }
        QueryHotQuestionReq queryHotReq = new QueryHotQuestionReq();
        // 游戏ID
        queryHotReq.gameId = DataConvert.stringToInt(gameParams.gameId);
        // 用户ID
        queryHotReq.openId = gameParams.openid;
        // 游戏客户端来源
        queryHotReq.source = gameParams.source;

        final int seq = send(queryHotReq);
        TLog.d("Presenter.Engine", "sendQueryHotReq,send, seq:" + seq + ",gameId:" + queryHotReq.gameId +
                seq + ",openId:" + queryHotReq.openId + ",source:" + queryHotReq.source);
        return seq;
    }

    @Override
    protected void handleSuccess(final int seq, List<Object> props, List<? extends JceStruct> reqJces) {
        // The response payload is expected to be JCE-encoded bytes in the first element of props.
        if (null != props && props.size() > 0) {
            Object object = props.get(0);
            final QueryHotQuestionRes queryRes = JceUtils.bytes2JceObj((byte[]) object, QueryHotQuestionRes.class);
            TLog.d("Presenter.Engine", "handleSuccess seq:" + seq + ",count:" +
                    (null != queryRes ? queryRes.questionList : 0));

            if (null != queryRes && null != queryRes.questionList) {
                notifyDataChanged(new CallbackHelper.Caller<QueryHotActionCallback>() {
                    @Override
                    public void call(QueryHotActionCallback cb) {
                        cb.onLoadFinish(seq, 0, queryRes.questionList);
                    }
                });
            }else {
                // A payload that decodes to nothing, or that has no question list, fails with -300
                // and an empty message.
                handleFail(seq, -300, "", reqJces);
            }
        }else {
            handleFail(seq, -300, "reponse is null", reqJces);
        }
    }

    @Override
    protected void handleFail(final int seq, final int resultCode, String msg, List<? extends JceStruct> reqJces) {
        TLog.d("Presenter.Engine", "handleFail seq:" + seq);
        notifyDataChanged(new CallbackHelper.Caller<QueryHotActionCallback>() {
            @Override
            public void call(QueryHotActionCallback cb) {
                cb.onLoadFinish(seq, resultCode, null);
            }
        });
    }
}
