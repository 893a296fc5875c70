package com.tencent.grobot.presenter.business.callback;

/**
 * 上报结果回调
 */
public interface ReportCallback extends ActionCallback {

    /** 上报完成
     *
     * @param seq 序列号
     * @param resultCode 0成功，否则为错误码
     */
    void onReportFinish(int seq, int resultCode);
}
