/*
 * Innermost stage. Encoding serializes each business struct into its own ReqBody. Decoding unpacks
 * each RspBody's payload and stops at the first nonzero errCode.
 */
package com.tencent.grobot.presenter.transport.codec;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.presenter.jce.ReqBody;
import com.tencent.grobot.presenter.jce.RspBody;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.presenter.transport.OutContext;

import java.util.ArrayList;
import java.util.List;

public class BusinessBodyInterceptor implements IInterceptor {

    @Override
    public OutContext encoderProcess(int requestId,Object inContext) {
        if(inContext != null){
            int result = 0;
            List<JceStruct> jceStructList = (List<JceStruct>)inContext;
            List<ReqBody> reqBodyList = new ArrayList<ReqBody>();
            for(JceStruct str : jceStructList){
                ReqBody reqBody = new ReqBody();
                reqBody.businessReqBody = JceUtils.jceObj2Bytes(str); // 执行序列化，写入reqBody中
                // jceObj2Bytes gives null only for a null element. For [a, null, b] the result is
                // -101 with a list holding only a's body, and the chain stops there.
                if(reqBody.businessReqBody == null) {
                    result = -101;
                    break;
                }
                reqBodyList.add(reqBody);
            }

            return new OutContext(result,reqBodyList);
        }
        return null;
    }

    @Override
    public OutContext decoderProcess(Object inContext) {

        if(inContext != null){

            // Input must be an ArrayList of RspBody. Anything else throws, and the chain turns
            // that into null.
            List<RspBody> toBeDecodedContext = (ArrayList<RspBody>)inContext;
            List<Object> jceStructList = new ArrayList<Object>();
            int errCode = 0;

            for(RspBody body : toBeDecodedContext) {
                if (body.errCode != 0) {
                    errCode = body.errCode;
                    break;
                }
                jceStructList.add(body.businessRspBody);
            }

            if(errCode == 0)
                return new OutContext(errCode, jceStructList);
            else{
               // The first nonzero errCode is returned with no payload. An empty list decodes to
               // result 0 and an empty list.
               return new OutContext(errCode,null);
            }
        }
        return null;
    }
}
