/*
 * Sends a piece of user text for a sensitive-word check and tells FilterActionCallback listeners
 * through onLoadFinish whether it may be used. Code 0 comes with the original text read back from
 * the FilterReq in the request list, so the caller gets back the text it submitted. -310 means the
 * reply flagged sensitive words or could not be decoded, and -303 means the transport failed. Each
 * outcome carries the seq returned by sendRequest and the original request list.
 */
package com.tencent.grobot.presenter.business.engine;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.presenter.business.callback.ActionCallback;
import com.tencent.grobot.presenter.business.callback.CallbackHelper;
import com.tencent.grobot.presenter.jce.FilterReq;
import com.tencent.grobot.presenter.jce.FilterRes;
import com.tencent.grobot.presenter.transport.JceUtils;

import java.util.List;

/**
 * Filter引擎，提供敏感词过滤数据处理
 */
public class FilterEngine extends BaseEngine<FilterEngine.FilterActionCallback> {

    /**
     * This is the dirtyFlag value that blocks the text; every other decoded value lets it through.
     */
    private static final int HAS_SENSITIVE_WORDS = 2;

    public int sendRequest(String message){
        // Null or empty text is rejected with -1 before anything is sent, so no callback ever
        // follows for it.
        if(TextUtils.isEmpty(message)){
            return -1;
        }
        FilterReq req = new FilterReq();
        req.text = message;
        int seq = send(req);
        TLog.d(TAG,"sendRequest, seq:" + seq + ",text:" + message);
        return seq;
    }


    @Override
    protected void handleSuccess(int seq, List<Object> responses, List<? extends JceStruct> reqs) {
        if (responses != null && responses.size() > 0){
            Object obj = responses.get(0);
            FilterRes filterRes = JceUtils.bytes2JceObj((byte[])obj, FilterRes.class);
            TLog.d(TAG,"handleSuccess seq:" + seq + ",flag:" + (filterRes != null ? filterRes.dirtyFlag : 0));
            // For example, dirtyFlag 0 or 1 passes with code 0 and the original text, while
            // dirtyFlag 2 yields -310 with an empty message.
            if(filterRes != null && filterRes.dirtyFlag != HAS_SENSITIVE_WORDS){
                final String sResult = getRawText(reqs);
                notifyDataChanged(new CallbackHelper.Caller<FilterActionCallback>() {
                    @Override
                    public void call(FilterActionCallback item) {
                        item.onLoadFinish(seq, 0, sResult, reqs);
                    }
                });
            }else {
                // 有敏感词或响应无法解析
                notifyDataChanged(new CallbackHelper.Caller<FilterActionCallback>() {
                    @Override
                    public void call(FilterActionCallback item) {
                        item.onLoadFinish(seq, -310,"", reqs);
                    }
                });
            }
        }else { // 返回包为空，敏感词则没有过滤
            final String sResult = getRawText(reqs);
            notifyDataChanged(new CallbackHelper.Caller<FilterActionCallback>() {
                @Override
                public void call(FilterActionCallback item) {
                    item.onLoadFinish(seq, 0, sResult, reqs);
                }
            });
        }
    }

    @Override
    protected void handleFail(int seq, int errCode, String msg, List<? extends JceStruct> reqs) {
        // The transport's errCode and msg are dropped; listeners always see -303 with an empty
        // message.
        TLog.d(TAG,"handleFail seq:" + seq);
        notifyDataChanged(new CallbackHelper.Caller<FilterActionCallback>() {
            @Override
            public void call(FilterActionCallback item) {
                item.onLoadFinish(seq, -303, "", reqs);
            }
        });
    }

    public interface FilterActionCallback extends ActionCallback{
        void onLoadFinish(int seq, int errCode, String msg, List<? extends JceStruct> reqs);
    }

    /**
     * Returns "" when the list is null or empty or its first element is not a FilterReq.
     */
    private String getRawText(List<? extends JceStruct> reqs){
        if (reqs != null && reqs.size() > 0) {
            JceStruct req = reqs.get(0);
            if (req != null && req instanceof FilterReq){
                return ((FilterReq) req).text;
            }
        }
        return "";
    }
}
