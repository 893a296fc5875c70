/*
 * Response envelope holding a command id, an error code, an error message and an opaque serialized
 * business payload. The first three are written unconditionally and read as required. The payload
 * at tag 4 is written only when non-null and read as optional, so a reply can carry no body, for
 * example alongside a nonzero errCode.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RspBody extends JceStruct {

    public int cmdId = 0;

    public int errCode = 0;

    public String errMsg = "";

    public byte[] businessRspBody = null;

    public RspBody() {
    }

    public RspBody(int cmdId, int errCode, String errMsg, byte[] businessRspBody) {
        this.cmdId = cmdId;
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.businessRspBody = businessRspBody;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.cmdId, 1);
        _os.write(this.errCode, 2);
        _os.write(this.errMsg, 3);
        if (null != this.businessRspBody) {
            _os.write(this.businessRspBody, 4);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.cmdId = _is.read(this.cmdId, 1, true);
        this.errCode = _is.read(this.errCode, 2, true);
        this.errMsg = _is.readString(3, true);
        this.businessRspBody = (byte[]) _is.read(businessRspBodyCache, 4, false);
    }

    /**
     * One-byte template that steers the tag 4 read to a byte array; the static block below swaps
     * in another one-byte zero array.
     */
    static byte[] businessRspBodyCache = new byte[1];

    static {
        byte[] data = new byte[1];
        data[0] = (byte) 0;
        businessRspBodyCache = data;
    }
}
