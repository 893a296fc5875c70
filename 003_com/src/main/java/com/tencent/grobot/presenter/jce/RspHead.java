/*
 * Response header with a sequence number, a return code and a guid. seq and iRet, at tags 1 and 2,
 * are always written and required on read. guid, at tag 3, is written only when non-null and is
 * optional.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RspHead extends JceStruct {

    public int seq = 0;

    public int iRet = 0;

    public String guid = "";

    public RspHead() {
    }

    public RspHead(int seq, int iRet, String guid) {
        this.seq = seq;
        this.iRet = iRet;
        this.guid = guid;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.seq, 1);
        _os.write(this.iRet, 2);
        if (null != this.guid) {
            _os.write(this.guid, 3);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.seq = _is.read(this.seq, 1, true);
        this.iRet = _is.read(this.iRet, 2, true);
        this.guid = _is.readString(3, false);
    }
}
