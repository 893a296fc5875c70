/*
 * Wraps a PkgReqHead on tag 1 and a byte array payload on tag 2. The head is written always and
 * required on read. The payload is optional and is written only when it is non-null.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PkgReq extends JceStruct {
    /**
     * These statics serve only as type prototypes for readFrom: a head instance for tag 1, and a
     * one-byte array that marks tag 2 as a byte array.
     */
    static PkgReqHead cache_pkgReqHead = new PkgReqHead();
    static byte[] cache_reqEncData;
    public PkgReqHead pkgReqHead = null;
    public byte[] reqEncData = null;
    public PkgReq() {

    }
    public PkgReq(PkgReqHead pkgReqHead, byte[] reqEncData) {
        this.pkgReqHead = pkgReqHead;
        this.reqEncData = reqEncData;
    }
    public void writeTo(JceOutputStream _os) {
        _os.write(pkgReqHead, 1);
        if (reqEncData != null) {
            _os.write(reqEncData, 2);
        }
    }
    public void readFrom(JceInputStream _is) {
        this.pkgReqHead = (PkgReqHead) _is.read(cache_pkgReqHead, 1, true);
        this.reqEncData = (byte[]) _is.read(cache_reqEncData, 2, false);
    }
    static {
        cache_reqEncData = (byte[]) new byte[]{0};
    }
}
