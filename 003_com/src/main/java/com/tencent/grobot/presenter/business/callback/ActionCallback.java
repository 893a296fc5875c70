package com.tencent.grobot.presenter.business.callback;

/**
 * 引擎回调接口的基类
 */
public interface ActionCallback {
}
