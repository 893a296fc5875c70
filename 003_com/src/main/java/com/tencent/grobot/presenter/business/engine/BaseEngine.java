package com.tencent.grobot.presenter.business.engine;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.presenter.business.callback.ActionCallback;
import com.tencent.grobot.presenter.business.callback.CallbackHelper;
import com.tencent.grobot.presenter.transport.ReqTransport;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目以MVP模式，使用Model层作为引擎
 * 引擎作为消息发送和管理中心，提供具体的请求和回复回调管理功能
 * 不和本地UI相关业务
 */
public abstract class BaseEngine<T extends ActionCallback> implements ReqTransport.TransportListener {

    protected static final String TAG = "Presenter.Engine";
    protected ReqTransport reqTransport;
    protected CallbackHelper<T> mCallbacks = new CallbackHelper<>();

    /** 注册回调接口对象
     *
     * @param cb 回调对象
     * @param transport 传输层具体实现
     */
    public void register(T cb, ReqTransport transport){
        reqTransport = transport;
        mCallbacks.register(cb);
    }

    /** 取消回调注册
     *
     * @param cb 回调对象
     */
    public void unregister(T cb){
        mCallbacks.unregister(cb);
    }

    /** 发送请求
     *
     * @param jceRequest 请求包
     */
    public int send(JceStruct jceRequest){
        List<JceStruct> list = new ArrayList<>();
        list.add(jceRequest);
        return reqTransport != null ? reqTransport.send(list,this) : -100;
    }

    /** 取消请求
     *
     * @param seq 序列号
     */
    protected boolean cancel(int seq){
        return reqTransport != null ? reqTransport.cancel() : false;
    }

    @Override
    public void onSuccess(int seq, List<Object> responses, List<? extends JceStruct> reqs) {
        handleSuccess(seq,responses,reqs);
    }

    @Override
    public void onFail(int seq, int errCode, List<? extends JceStruct> reqs) {
        handleFail(seq,errCode,"error",reqs);
    }

    /** 进入主线程
     *
     * @param caller 回调句柄
     */
    protected void notifyDataChangedInMainThread(final CallbackHelper.Caller<T> caller){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataChanged(caller);
            }
        });
    }

    /** 通知数据改变,请注意，该接口回调在当前会调用线程
     *
     * @param caller 回调对象
     */
    protected void notifyDataChanged(CallbackHelper.Caller<T> caller){
        mCallbacks.broadcast(caller);
    }

    /** 运行在主线程
     *
     * @param r 可运行对象
     */
    protected void runOnUiThread(Runnable r){
        HandlerUtils.getMainHandler().post(r);
    }

    /** 成功回调
     *
     * @param seq 序列号
     * @param responses 响应
     * @param reqs 请求包
     */
    protected abstract void handleSuccess(int seq, List<Object> responses, List<? extends JceStruct> reqs);

    /** 失败回调
     *
     * @param seq 序列号
     * @param errCode 错误码
     * @param msg 附加错误信息
     */
    protected abstract void handleFail(int seq, int errCode, String msg, List<? extends JceStruct> reqs);
}
