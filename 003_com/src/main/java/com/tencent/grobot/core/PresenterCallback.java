package com.tencent.grobot.core;

import com.tencent.grobot.common.model.BaseNode;

import java.util.ArrayList;

/**
 * 消息中心交给界面的结果，均在主线程回调。返回值为界面列表当前的条数
 */
public interface PresenterCallback extends IServiceCallback {

    /** 热门问题（AssocQuestion列表），失败时为null */
    void onQueryHotFinished(ArrayList<? extends Object> questionList);

    /** init请求结果 */
    int onInitLoadedFinished(int retCode, ArrayList<BaseNode> dataList, int position, int errorType);

    /** 提问结果 */
    int onLoadedFinished(int retCode, ArrayList<BaseNode> dataList, int position, int errorType, String errmsg);

    /** 历史消息 */
    int onLoadedCacheFinished(ArrayList<BaseNode> dataList, int position, int type, boolean isFirst, boolean isNextCache);
}
