/*
 * Outermost stage. Encoding frames the serialized PkgReq as the flag bytes, one version byte, a
 * 4-byte length and then the body. Decoding strips that frame and parses the rest as a PkgRsp. A
 * bad frame or a body that cannot be parsed gives -204 with no payload.
 */
package com.tencent.grobot.presenter.transport.codec;

import com.tencent.grobot.presenter.jce.PkgReq;
import com.tencent.grobot.presenter.jce.PkgRsp;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.presenter.transport.OutContext;

import java.nio.ByteBuffer;

public class HttpBodyInterceptor implements  IInterceptor {

    public static String ProtocolFlag = "XIAOYUE";                         // 协议标识
    public static byte   ProtocolVer  = (byte)0x01;                        // 协议版本

    @Override
    public OutContext encoderProcess(int requestId,Object inContext) {

        if(inContext  == null || !(inContext instanceof PkgReq)){
            return null;
        }

        PkgReq pkgReq = (PkgReq)inContext;
        byte[] requestBytes = JceUtils.jceObj2Bytes(pkgReq);
        if(requestBytes != null){
            byte[] outBytes;
            byte[] protocolFlag = ProtocolFlag.getBytes();
            byte[] lengthBytes;
            int length = requestBytes.length;
            // The 5 extra bytes are the version byte plus the length. With the 7-byte flag, a
            // 100-byte body gives 112 bytes: the flag at 0 to 6, the version at 7, the length at 8
            // to 11 and the body from 12.
            outBytes = new byte[protocolFlag.length + requestBytes.length + 5];
            System.arraycopy(protocolFlag,0, outBytes,0,protocolFlag.length);
            outBytes[protocolFlag.length] = ProtocolVer;
            // ByteBuffer writes big-endian by default, so a length of 100 becomes 00 00 00 64.
            lengthBytes = ByteBuffer.allocate(4).putInt(length).array();
            System.arraycopy(lengthBytes,0,outBytes,protocolFlag.length + 1,4);
            System.arraycopy(requestBytes,0,outBytes,protocolFlag.length + 5,requestBytes.length);
            // The byte[] overload stores the frame in outData, which ChainProcessor reads as the
            // wire data.
            return new OutContext(0,outBytes);
        }

        return null;
    }

    @Override
    public OutContext decoderProcess(Object inContext) {

        if(inContext == null) {
            return null;
        }
        else{
            byte[] rspData = (byte[])inContext;
            byte[] rspDataWithoutHeader;
            rspDataWithoutHeader = skipAndCheck(rspData);
            if(rspDataWithoutHeader != null){
                PkgRsp pkgRsp = JceUtils.bytes2JceObj(rspDataWithoutHeader,PkgRsp.class);
                if(pkgRsp != null)
                    return new OutContext(0,pkgRsp);
            }

            return new OutContext(-204,null);
        }
    }

    private byte[] skipAndCheck(byte[] rspData) {
        byte[] rspDataWithoutHeader = null;
        byte []protocolFlag = ProtocolFlag.getBytes();
        // Only the flag is compared. The version byte and the length field are skipped, and the
        // body is taken to be everything after the 12-byte header.
        int startIndex = protocolFlag.length + 1 + 4;
        if(rspData.length < startIndex){
            return null;
        }
        for(int i = 0;i < protocolFlag.length;i++){
            if(protocolFlag[i] != rspData[i]){
                return null;
            }
        }
        rspDataWithoutHeader = new byte[rspData.length - startIndex];
        System.arraycopy(rspData,startIndex,rspDataWithoutHeader,0,rspData.length - startIndex);
        return rspDataWithoutHeader;
    }

}
