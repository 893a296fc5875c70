/*
 * Sends a batch of client action logs to the server and tells ReportCallback listeners how the
 * upload went. Each input string is a JSON object that becomes one LogParams entry of a single
 * LogReq. Entries that are empty or fail to parse are dropped, and the rest of the batch is still
 * sent. The sequence number from send ties the later onReportFinish call back to this request; it
 * carries 0 on success or the failure code.
 */
package com.tencent.grobot.presenter.business.engine;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.presenter.business.callback.CallbackHelper;
import com.tencent.grobot.presenter.business.callback.ReportCallback;
import com.tencent.grobot.presenter.jce.LogParams;
import com.tencent.grobot.presenter.jce.LogReq;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportEngine extends BaseEngine<ReportCallback> {

    /**
     * A null list returns -1 and sends nothing, and a null certificate is sent as an empty string.
     * If every entry is dropped, the request is still sent with an empty log.
     */
    public int reportActionInfo(List<String> req, String certificate) {
    	if (req == null) return -1;
    	
        LogReq qaReq = new LogReq();
        qaReq.certificate = certificate == null ? "" : certificate;
        qaReq.log = new ArrayList<LogParams>();
        
        for (String param : req) {
        	LogParams params = buildParams(param);
        	if(null != params) {
        		qaReq.log.add(params);
        	}
        }
        
        final int seq = send(qaReq);
        TLog.d("Presenter.Engine", "reportActionInfo seq:" + seq + ",req.log:" + req.toString());
        return seq;
    }
    
    /**
     * For example, {"moduleId":3,"clickId":7} yields moduleId 3, clickId 7 and no extension. A
     * missing or JSON-null key leaves that field at its LogParams default. A value that getInt
     * cannot read discards the whole entry.
     */
    private LogParams buildParams(String para) {
    	if (TextUtils.isEmpty(para)) return null;
    	
    	try {
			LogParams params = new LogParams();
			
			params.content = "xiaoyue-sdk";
			
			JSONObject json = new JSONObject(para);
			
			if (!json.isNull("moduleId")) {
				params.moduleId = json.getInt("moduleId");
			}
			
			if (!json.isNull("clickId")) {
				params.clickId = json.getInt("clickId");
			}
			
			if (!json.isNull("extension")) {
				params.extension = json.getString("extension");
			}
			
			return params;
		} catch (Exception e) {
			// 解析json格式异常处理
			return null;
		}
    }

    @Override
	protected void handleSuccess(final int seq,
			List<Object> props, List<? extends JceStruct> reqJces) {
        TLog.d("Presenter.Engine", "Report.handleSuccess seq:" + seq);
        notifyDataChanged(new CallbackHelper.Caller<ReportCallback>() {
            @Override
            public void call(ReportCallback cb) {
                cb.onReportFinish(seq, 0);
            }
        });
	}

	@Override
	protected void handleFail(final int seq, final int resultCode,
			String msg, List<? extends JceStruct> reqJces) {
        TLog.d("Presenter.Engine", "Report.handleFail seq:" + seq);
        notifyDataChanged(new CallbackHelper.Caller<ReportCallback>() {
            @Override
            public void call(ReportCallback cb) {
                cb.onReportFinish(seq, resultCode);
            }
        });
	}
}
