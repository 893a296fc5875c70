/*
 * Forwards key-value and map reports unchanged to the ReportManager2 singleton; float data is
 * dropped.
 */
package com.belmeno.mgpa.gradish;

import java.util.HashMap;

public class ReportDelegate implements ReportListener {

    @Override
    public void onReport(int key, String value) {
        ReportManager2.getInstance().report(key, value);
    }

    @Override
    public void onReportMap(HashMap map) {
        ReportManager2.getInstance().report(map);
    }

    @Override
    public void onFloatData(int key, float[] datas) {
    }
}
