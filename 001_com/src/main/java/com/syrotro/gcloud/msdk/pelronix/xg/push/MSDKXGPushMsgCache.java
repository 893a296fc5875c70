/*
 * Holds push callbacks that arrive before a receiver interface is set, then replays them in
 * arrival order onto that interface by reflection. Each cached message holds an enum naming the
 * callback and its arguments. execute finds the interface methods with that name, checks the
 * argument count and types, and invokes each one that matches. Every method here is synchronized
 * on the class, so pushes, replays and clears on the shared static list do not interleave.
 */
package com.syrotro.gcloud.msdk.pelronix.xg.push;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MSDKXGPushMsgCache {
    private static ArrayList<XGPushMsg > cachedMsg = new ArrayList<>();

    public static synchronized void push(XGPushMsg msg){
        cachedMsg.add(msg);
    }

    public static synchronized void execute(IMSDKXGPushReceiverInterface customMSDKXGPushReceiverInterface){
        if(customMSDKXGPushReceiverInterface != null) {
            try {
                for (XGPushMsg xgPushMsg : cachedMsg) {
                    boolean isCall = false;
                    ArrayList<Object> args = xgPushMsg.args;
                    String methodName = xgPushMsg.receiverMethod.name();
                    for (Method method : IMSDKXGPushReceiverInterface.class.getMethods()) {
                        if (!methodName.equals(method.getName())) {
                            continue;
                        }

                        Class<?>[] methodArgsTypes = method.getParameterTypes();
                        // A method with the right name but a different parameter count ends the
                        // search for this message, so the message is skipped and not replayed.
                        if (methodArgsTypes == null || methodArgsTypes.length != args.size()) {
                            break;
                        }

                        // Example: onSetTagResult with args [context, 0, "tag"] against (Context,
                        // int, String). The Context is an instance, the Integer 0 is non-null for
                        // int, and "tag" is a String, so the method is invoked.
                        for (int i = 0; i < args.size(); ++i) {
                            Object arg = args.get(i);
                            // primitive parameters take boxed values, reference parameters take instances or null
                            boolean matches = methodArgsTypes[i].isPrimitive()
                                    ? arg != null
                                    : (arg == null || methodArgsTypes[i].isInstance(arg));
                            if (!matches) {
                                // isCall marks a mismatch here, which skips this candidate method.
                                isCall = true;
                                break;
                            }
                        }

                        if (isCall) {
                            continue;
                        }

                        // Method.invoke unboxes the Integer values in the array into int
                        // parameters.
                        method.invoke(customMSDKXGPushReceiverInterface, args.toArray());
                    }
                }

                // The list is cleared only after every message has been replayed. If an invoke
                // throws, the loop stops and the error is logged. All messages then stay cached,
                // including those already delivered, for the next execute.
                cachedMsg.clear();
            }catch (Exception e){
                MSDKLog.d("", "XGPushMsg.excute failed, exception = " + e.getMessage());
            }
        }
    }

    public static synchronized void clear(){
        cachedMsg.clear();
    }

    public static  class XGPushMsg{
        public XGReceiverMethod receiverMethod;
        public ArrayList<Object> args = new ArrayList<>();

        /**
         * The varargs are copied in the given order, which must follow the interface method's
         * parameter order for the replay type check to pass.
         */
        public XGPushMsg(XGReceiverMethod receiverMethod, Object... args){
            this.receiverMethod = receiverMethod;
            for (Object arg : args) {
                this.args.add(arg);
            }
        }
    }

    // 推送回调方法
    public enum XGReceiverMethod {
        onRegisterResult(3),               //注册回调
        onUnregisterResult(2),             //取消注册回调
        onSetTagResult(3),                 //设置标签回调
        onQueryTagsResult(4),              //查询标签回调
        onDeleteTagResult(3),              //删除标签回调
        onSetAccountResult(3),             //设置账号回调
        onDeleteAccountResult(3),          //删除账号回调
        onSetAttributeResult(3),           //设置属性回调
        onDeleteAttributeResult(3),        //删除属性回调
        onTextMessage(2),                  //透传消息回调
        onNotificationClickedResult(2),    //通知点击回调
        onNotificationShowedResult(2);     //通知展示回调

        /**
         * Number of arguments the callback takes, for example 3 for onRegisterResult (context,
         * errorCode, result).
         */
        public int argsCount;

        XGReceiverMethod(int argsCount) {
            this.argsCount = argsCount;
        }
    }
}
