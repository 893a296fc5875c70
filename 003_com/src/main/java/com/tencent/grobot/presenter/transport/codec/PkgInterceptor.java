/*
 * Compression layer. Encoding serializes the PkgReqBody, gzips it and puts it in a PkgReq whose
 * head carries the seq and the gzip type. Decoding gunzips a PkgRsp's rspEncData and parses the
 * result as a PkgRspBody. A compression failure gives -103, and any decode failure gives -203.
 */
package com.tencent.grobot.presenter.transport.codec;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.presenter.jce.PkgReq;
import com.tencent.grobot.presenter.jce.PkgReqBody;
import com.tencent.grobot.presenter.jce.PkgReqHead;
import com.tencent.grobot.presenter.jce.PkgRsp;
import com.tencent.grobot.presenter.jce.PkgRspBody;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.presenter.transport.OutContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class PkgInterceptor implements IInterceptor {

    /**
     * Written into every request head as compressType. Decoding gunzips without checking any type
     * field.
     */
    public static byte GZIP_COMPRESS = 1;

    @Override
    public OutContext encoderProcess(int requestId,Object inContext) {

        if(inContext == null || !(inContext instanceof PkgReqBody))
            return null;

        int result = 0;

        PkgReq pkgReq = new PkgReq();
        PkgReqHead pkgReqHead = buildHeader(requestId);
        pkgReq.pkgReqHead = pkgReqHead;
        pkgReq.reqEncData = compressData((PkgReqBody)inContext);
        // compressData returns null only on IOException. That becomes -103, while the PkgReq is
        // still returned.
        if(pkgReq.reqEncData == null)
            result = -103;

        return new OutContext(result,pkgReq);
    }

    @Override
    public OutContext decoderProcess(Object inContext) {

        if(inContext == null || !(inContext instanceof PkgRsp)){
            return null;
        }

        int result = 0;
        byte[] toBeDecodeData = decompressData((PkgRsp)inContext);
        // bytes2JceObj gives null for null input, so a failed gunzip also ends as -203.
        PkgRspBody body = JceUtils.bytes2JceObj(toBeDecodeData,PkgRspBody.class);
        if(body == null)
            result = -203;

        return new OutContext(result,body);
    }

    private PkgReqHead buildHeader(int requestId) {
        PkgReqHead head = new PkgReqHead();
        head.seq = requestId;
        head.dictVersion = "";
        // checkSum is a fixed one-byte value, the encoding of "0".
        head.checkSum = "0".getBytes();
        head.compressType = GZIP_COMPRESS;
        return head;
    }

    private byte[] compressData(JceStruct data) {
        byte rawData[] = JceUtils.jceObj2Bytes(data);
        ByteArrayOutputStream compressedBytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip;
        try {
            gzip = new GZIPOutputStream(compressedBytes);
            gzip.write(rawData);
            // close must come before toByteArray, because close writes the remaining compressed
            // data and the gzip trailer.
            gzip.close();
            return compressedBytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private byte[] decompressData(JceStruct jce) {

        if(jce == null || !(jce instanceof PkgRsp)){
            return null;
        }

        byte[] data = ((PkgRsp)jce).rspEncData;
        ByteArrayOutputStream ungZipBytes = new ByteArrayOutputStream();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(bais);
            int count;
            byte[] zipBuf = new byte[256];
            // Reads in 256-byte chunks until read returns -1 at the end of the stream.
            while ((count = gzip.read(zipBuf)) >= 0)
                ungZipBytes.write(zipBuf, 0, count);

            return ungZipBytes.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed whether or not decompression succeeded.
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
