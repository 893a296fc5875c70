package com.tencent.grobot.presenter.business.callback;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.presenter.jce.AnswerItem;
import com.tencent.grobot.presenter.jce.OptionItem;

import java.util.ArrayList;

/**
 * 引擎处理的回调接口定义
 */
public interface EngineCallback extends ActionCallback{

    /** 加载失败
     * @param resultCode 错误码
     * @param errMsg 错误信息
     * @param reqs 原始请求
     */
    void onLoadFail(int seq, int resultCode, String errMsg, JceStruct reqs);

    /** 加载成功
     *
     * @param items 答案
     * @param optionItems 问题选项
     * @param isCache 是否是本地缓存数据
     * @param lastTimestamp 时间戳
     * @param reqJce 原始请求
     */
    void onLoadSucceed(int seq, String questionId, String answerId,
                       ArrayList<AnswerItem> items, ArrayList<OptionItem> optionItems,
                       boolean isCache, long lastTimestamp, JceStruct reqJce);
}
