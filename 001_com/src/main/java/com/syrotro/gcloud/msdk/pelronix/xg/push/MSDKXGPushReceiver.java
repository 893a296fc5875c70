/*
 * Passes each push library callback to one static IMSDKXGPushReceiverInterface shared by all
 * receiver instances. While no interface is set, each callback is instead wrapped with its
 * arguments into an MSDKXGPushMsgCache message. Setting a non-null interface replays that cache
 * onto it. Callbacks that come before the app sets its interface therefore reach it later, in
 * arrival order, through the same interface methods.
 */
package com.syrotro.gcloud.msdk.pelronix.xg.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class MSDKXGPushReceiver extends XGPushBaseReceiver {
    private static IMSDKXGPushReceiverInterface msdkXGPushReceiverInterface;

    /**
     * 设置推送回调接口，并执行已缓存的回调 <br/>
     * @param receiverInterface 回调接口实现
     */
    public static void setIMSDKXGPushReceiverInterface(IMSDKXGPushReceiverInterface receiverInterface) {
        // The interface is assigned before the replay, so callbacks that arrive afterwards go
        // straight to it instead of into the cache.
        msdkXGPushReceiverInterface = receiverInterface;

        // Setting null only stops forwarding: later callbacks are cached again, and nothing
        // already cached is replayed or dropped.
        if(msdkXGPushReceiverInterface != null) {
            MSDKXGPushMsgCache.execute(msdkXGPushReceiverInterface);
        }
    }

    /**
     * 注册结果回调方法 <br/>
     * 回调处理逻辑在IMSDKXGPushReceiverInterface实现类中进行 <br/>
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        // The static field is read on each callback, so once an interface is set, nothing more is
        // added to the cache.
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onRegisterResult(context, errorCode, xgPushRegisterResult);
        } else {
            // errorCode is boxed to Integer here. On replay it still matches the int parameter,
            // because primitive parameters accept any non-null argument. The three arguments match
            // the enum's count for this callback.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onRegisterResult,
                    context, errorCode, xgPushRegisterResult));
        }
    }

    /**
     * 注销结果回调方法 <br/>
     * 回调处理逻辑在IMSDKXGPushReceiverInterface实现类中进行 <br/>
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onUnregisterResult(context, errorCode);
        } else {
            // Two arguments, context and errorCode, in the interface's parameter order. Another
            // order would fail the replay type check, and the message would be skipped.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onUnregisterResult,
                    context, errorCode));
        }
    }

    /**
     * 设置标签结果回调方法 <br/>
     * 回调处理逻辑在IMSDKXGPushReceiverInterface实现类中进行 <br/>
     */
    @Override
    public void onSetTagResult(Context context, int errorCode, String tag) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onSetTagResult(context, errorCode, tag);
        } else {
            // The tag string is stored as is; a null tag still replays, because reference
            // parameters accept null.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetTagResult,
                    context, errorCode, tag));
        }
    }

    /**
     * 查询标签结果回调方法 <br/>
     * 回调处理逻辑在IMSDKXGPushReceiverInterface实现类中进行 <br/>
     */
    @Override
    public void onQueryTagsResult(Context context, int errorCode, String taglist, String operateName) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onQueryTagsResult(context, errorCode, taglist, operateName);
        } else {
            // Four arguments, the only callback with two strings after errorCode. Replay matches
            // them by position, so taglist and operateName must stay in this order.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onQueryTagsResult,
                    context, errorCode, taglist, operateName));
        }
    }

    /**
     * 删除标签结果回调方法 <br/>
     * 回调处理逻辑在IMSDKXGPushReceiverInterface实现类中进行 <br/>
     */
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onDeleteTagResult(context, errorCode, tagName);
        } else {
            // The cached message keeps the Context passed to this callback and hands that same
            // object to the interface on replay.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteTagResult,
                    context, errorCode, tagName));
        }
    }

    /**
     * 设置账号结果回调方法 <br/>
     * 回调处理逻辑在IMSDKXGPushReceiverInterface实现类中进行 <br/>
     */
    @Override
    public void onSetAccountResult(Context context, int errorCode, String accountName) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onSetAccountResult(context, errorCode, accountName);
        } else {
            // The account set and delete callbacks have the same parameter types but are cached
            // under different enum names, so replay reaches the right method by name, not by
            // shape.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetAccountResult,
                    context, errorCode, accountName));
        }
    }

    /**
     * 删除账号结果回调方法 <br/>
     * 回调处理逻辑在IMSDKXGPushReceiverInterface实现类中进行 <br/>
     */
    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String accountName) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onDeleteAccountResult(context, errorCode, accountName);
        } else {
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteAccountResult,
                    context, errorCode, accountName));
        }
    }

    /**
     * 设置属性结果回调方法 <br/>
     * 回调处理逻辑在IMSDKXGPushReceiverInterface实现类中进行 <br/>
     */
    @Override
    public void onSetAttributeResult(Context context, int errorCode, String attributeName) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onSetAttributeResult(context, errorCode, attributeName);
        } else {
            // As with accounts, the attribute set and delete results differ only by the enum
            // constant that names them.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onSetAttributeResult,
                    context, errorCode, attributeName));
        }
    }

    /**
     * 删除属性结果回调方法 <br/>
     * 回调处理逻辑在IMSDKXGPushReceiverInterface实现类中进行 <br/>
     */
    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String attributeName) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onDeleteAttributeResult(context, errorCode, attributeName);
        } else {
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onDeleteAttributeResult,
                    context, errorCode, attributeName));
        }
    }

    /**
     * 透传消息回调方法 <br/>
     * 回调处理逻辑在IMSDKXGPushReceiverInterface实现类中进行 <br/>
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onTextMessage(context, xgPushTextMessage);
        } else {
            // Callbacks without an errorCode carry just two reference arguments, so replay only
            // checks that each is null or an instance of its parameter type.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onTextMessage,
                    context, xgPushTextMessage));
        }
    }

    /**
     * 通知点击回调方法 <br/>
     * 回调处理逻辑在IMSDKXGPushReceiverInterface实现类中进行 <br/>
     */
    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onNotificationClickedResult(context, xgPushClickedResult);
        } else {
            // For example, a click before the interface is set becomes
            // XGPushMsg(onNotificationClickedResult, context, result) and is replayed as
            // onNotificationClickedResult(context, result).
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onNotificationClickedResult,
                    context, xgPushClickedResult));
        }
    }

    /**
     * 通知显示的回调方法 <br/>
     * 回调处理逻辑在IMSDKXGPushReceiverInterface实现类中进行 <br/>
     */
    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onNotificationShowedResult(context, xgPushShowedResult);
        } else {
            // Each of the twelve overrides follows this forward-or-cache pattern, and each cached
            // form uses the enum constant of the same name, which replay relies on to find the
            // interface method.
            MSDKXGPushMsgCache.push(new MSDKXGPushMsgCache.XGPushMsg(MSDKXGPushMsgCache.XGReceiverMethod.onNotificationShowedResult,
                    context, xgPushShowedResult));
        }
    }
}
