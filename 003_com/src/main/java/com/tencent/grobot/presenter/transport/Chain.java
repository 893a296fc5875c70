/*
 * Runs a request through four codec stages in a fixed order, and a response through the same
 * stages in reverse. Each stage takes the previous stage's output object. Encoding turns business
 * structs into framed bytes, and decoding turns framed bytes back into business payloads. A stage
 * that returns null or a nonzero result stops the pass, and that context is returned as it is.
 */
package com.tencent.grobot.presenter.transport;

import com.tencent.grobot.presenter.transport.codec.BusinessBodyInterceptor;
import com.tencent.grobot.presenter.transport.codec.EncryptBodyInterceptor;
import com.tencent.grobot.presenter.transport.codec.HttpBodyInterceptor;
import com.tencent.grobot.presenter.transport.codec.IInterceptor;
import com.tencent.grobot.presenter.transport.codec.PkgInterceptor;

import java.util.ArrayList;
import java.util.List;

public class Chain {

    /**
     * Order matters here: encoding runs from index 0 to 3 and decoding from 3 to 0, so each
     * stage's decoder must accept what the next stage's decoder produces.
     */
    private final List<IInterceptor> interceptors = new ArrayList<IInterceptor>();

    public Chain() {
        interceptors.add(new BusinessBodyInterceptor()); // 业务数据包装
        interceptors.add(new EncryptBodyInterceptor());  // 头等包装
        interceptors.add(new PkgInterceptor());          // 压缩等包装
        interceptors.add(new HttpBodyInterceptor());     // HTTP协议包装
    }

    /**
     * 上行输入是List<JceStruct>,输出数据是byte[]
     */
    public synchronized OutContext encodeProceed(int requestId,Object inContext){
        // Synchronized because one Chain is shared by every send on the pool. The last stage puts
        // the wire bytes in outData, not in outContext.
        OutContext outContext = null;
        int length = interceptors.size();
        for(int i = 0; i < length; i++){
            Object inParam = null;
            if(i == 0)
                inParam = inContext;
            else if (outContext != null){
                inParam = outContext.outContext;
            }

            IInterceptor interceptor = interceptors.get(i);
            if (interceptor != null) {
                outContext = interceptor.encoderProcess(requestId,inParam);
                if (outContext == null || outContext.result != 0) {
                    return outContext;
                }
            }
        }
        return outContext;
    }

    /**
     * 下行输入是byte[],输出数据是业务数据List<Object>
     */
    public synchronized OutContext decodeProceed(byte[] inContext){
        OutContext outContext = null;
        try {
            int length = interceptors.size();
            // Starts at the last stage, which is the stage that takes the raw byte[].
            for(int i = length - 1; i >= 0; i--){
                Object inParam = null;
                if(i ==  length -1)
                    inParam = inContext;
                else if (outContext != null){
                    inParam = outContext.outContext;
                }

                IInterceptor interceptor = interceptors.get(i);
                if (interceptor != null) {
                    outContext = interceptor.decoderProcess(inParam);
                    if (outContext == null || outContext.result != 0) {
                        return outContext;
                    }
                }
            }
            return outContext;
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }
}
