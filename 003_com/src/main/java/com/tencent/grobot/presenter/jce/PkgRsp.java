/*
 * Mirrors PkgReq for the response side: a PkgRspHead on tag 1, which is required, and a byte array
 * payload on tag 2, which is optional and written only when non-null.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PkgRsp extends JceStruct {
    /**
     * Both statics exist only so readFrom can tell the reader the expected types: a head struct
     * for tag 1 and a byte array for tag 2.
     */
    static PkgRspHead cache_pkgRspHead = new PkgRspHead();
    static byte[] cache_rspEncData;
    public PkgRspHead pkgRspHead = null;
    public byte[] rspEncData = null;
    public PkgRsp() {

    }
    public PkgRsp(PkgRspHead pkgRspHead, byte[] rspEncData) {
        this.pkgRspHead = pkgRspHead;
        this.rspEncData = rspEncData;
    }
    public void writeTo(JceOutputStream _os) {
        _os.write(pkgRspHead, 1);
        if (rspEncData != null) {
            _os.write(rspEncData, 2);
        }
    }
    public void readFrom(JceInputStream _is) {
        this.pkgRspHead = (PkgRspHead) _is.read(cache_pkgRspHead, 1, true);
        this.rspEncData = (byte[]) _is.read(cache_rspEncData, 2, false);
    }
    static {
        cache_rspEncData = (byte[]) new byte[]{0};
    }
}
