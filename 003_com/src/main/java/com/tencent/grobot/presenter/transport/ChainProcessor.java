/*
 * Performs one send as a pool task. It looks up the network service, encodes the request structs
 * through the chain (or as a plain JCE list when there is no chain), and sends them. The network
 * callback decodes the reply with the same chain. It then reports to the listener with the send's
 * seq and the original structs. Failures go to onFail with a negative local code or the code
 * reported by the network or the server.
 */
package com.tencent.grobot.presenter.transport;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.core.GRobot;
import com.tencent.grobot.core.IServiceCallback;
import com.tencent.grobot.core.NetworkCallback;
import com.tencent.grobot.network.NetworkService;
import com.tencent.grobot.presenter.config.ServerConfig;

import java.util.List;
import java.util.concurrent.Callable;

public class ChainProcessor implements Callable<Integer>{

    private static final String TAG = "Presenter.ChainProcessor";

    private int seq;
    private List<JceStruct> requests;
    private ReqTransport.TransportListener listener;
    private Chain chain;

    /**
     * On result 0, params[0] is treated as the response bytes to decode, or as the finished
     * response list when there is no chain. Any other result is passed to onFail unchanged.
     */
    private IServiceCallback callback = new NetworkCallback(){
        @Override
        public void onResult(int result, String msg, Object... params) {
            TLog.d(TAG,"send.callback, seq:" + seq + ",result:" + result + ",msg:" + msg);
            if(result == 0){
                List<Object> reponse = null;
                if(chain != null) {
                    // 解包
                    OutContext outContext = chain.decodeProceed((byte[])params[0]);
                    // A nonzero decode result (the server's iRet or errCode) goes to onFail; so
                    // does a null one, from a stage that threw on a malformed body, as -100.
                    if(outContext == null || outContext.result != 0){
                        if(listener != null)
                            listener.onFail(seq,outContext == null ? -100 : outContext.result,requests);
                        return;
                    }
                    if(outContext != null){
                        reponse = (List<Object>)outContext.outContext;
                        reponse = (List<Object>)reponse;
                    }
                }
                else{
                    reponse = (List<Object>)params[0];
                }
                if(listener != null)
                    listener.onSuccess(seq, reponse,requests);
            }
            else{
                if(listener != null)
                    listener.onFail(seq,result,requests);
            }
        }
    };

    public ChainProcessor(int seq,List<JceStruct> requests,Chain chain,ReqTransport.TransportListener listener){
        this.seq = seq;
        this.requests = requests;
        this.chain = chain;
        this.listener = listener;
    }

    @Override
    public Integer call() throws Exception {

        TLog.d(TAG, "send, seq:" + seq);
        // The service is looked up by its simple class name. If it is missing, the send fails with
        // -100 and call returns -1.
        NetworkService serviceObj = (NetworkService)GRobot.getInstance().getServices(NetworkService.class.getSimpleName());
        if(serviceObj == null){
            if(listener != null)
                listener.onFail(seq,-100,requests);
            return -1;
        }

        if(chain != null){
            // 封包 requests
            OutContext outContext = chain.encodeProceed(seq,requests);
            // Only outData is checked here, so an encode failure such as -101 from the business
            // stage is reported to the listener as -100.
            if(outContext == null || outContext.outData == null){
                if(listener != null)
                    listener.onFail(seq,-100,requests);
                return 0;
            }
            // The target comes from ServerConfig.getApiInterface for these requests, and the
            // return value of sendRequest becomes the task's result.
            return serviceObj.sendRequest(seq, ServerConfig.getApiInterface(requests),outContext.outData,callback);
        }
        else{
            // Without a chain, the structs are sent as one raw JCE list to the server domain, with
            // no head and no compression.
            byte[] data = JceUtils.jceListObj2Bytes(requests);
            if(data != null) {
                serviceObj.sendRequest(seq, ServerConfig.getServerDomain(), data, callback);
            }
            else if(listener != null){
                listener.onFail(seq,-100,requests);
            }
        }

        return 0;
    }
}
