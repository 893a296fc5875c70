/*
 * Reports user actions through a LogCenter that is created on the first call and reused
 * afterwards.
 */
package com.tencent.grobot.log;

import com.tencent.grobot.core.IService;

public class LogService implements IService {
    private LogCenter logCenter;

    public void reportAction(int moduleId, int clickId, String params) {
        if(logCenter == null){
            logCenter = new LogCenter();
        }
        logCenter.reportAction(moduleId, clickId, params);
    }
}
