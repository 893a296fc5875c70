/*
 * Turns a user action into a JSON report and sends it through the presenter service obtained from
 * GRobot.
 */
package com.tencent.grobot.log;

import com.tencent.grobot.core.GRobot;
import com.tencent.grobot.core.IServiceCallback;
import com.tencent.grobot.presenter.PresenterService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LogCenter {
    private IServiceCallback callback;
    public LogCenter(){
        // The callback ignores every result.
        callback = new IServiceCallback() {
            @Override
            public void onResult(int i, String s, Object... objects) {

            }
        };
    }

    public void reportAction(int moduleId, int clickId, String params){
        // The lookup key is the class's simple name, which must match a name GRobot can resolve;
        // if no service comes back, the action is dropped.
        PresenterService presenterService = (PresenterService) GRobot.getInstance().getServices(PresenterService.class
                .getSimpleName());
        if (presenterService != null){
            List<String> paramStrs = new ArrayList<String>();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("moduleId", moduleId);
                jsonObject.put("clickId", clickId);
                jsonObject.put("extension", params);
                // For moduleId 3, clickId 5 and params "x" the string is
                // {"moduleId":3,"clickId":5,"extension":"x"}; if building it fails, the list stays
                // empty and nothing is sent.
                paramStrs.add(jsonObject.toString());
            } catch (Exception e) {

            }
            if(paramStrs.size() > 0) presenterService.reportActionInfo(paramStrs, callback);
        }
    }
}
