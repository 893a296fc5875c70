/*
 * Wraps a request as a command id plus an opaque serialized business payload. The command id at
 * tag 1 is required on read. The payload at tag 2 is written only when non-null and read as
 * optional.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReqBody extends JceStruct {

    public int cmdId = 0;

    public byte[] businessReqBody = null;

    public ReqBody() {
    }

    public ReqBody(int cmdId, byte[] businessReqBody) {
        this.cmdId = cmdId;
        this.businessReqBody = businessReqBody;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.cmdId, 1);
        if (null != this.businessReqBody) {
            _os.write(this.businessReqBody, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.cmdId = _is.read(this.cmdId, 1, true);
        this.businessReqBody = (byte[]) _is.read(businessReqBodyCache, 2, false);
    }

    /**
     * One-byte array used as a type template, so the tag 2 read decodes a byte array; the static
     * block below replaces it with another one-byte zero array.
     */
    static byte[] businessReqBodyCache = new byte[1];

    static {
        byte[] data = new byte[1];
        data[0] = (byte) 0;
        businessReqBodyCache = data;
    }
}
