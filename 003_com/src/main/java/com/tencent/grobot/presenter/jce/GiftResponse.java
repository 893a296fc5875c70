/*
 * Carries a result code and a message under JCE tags 1 and 2, both always written and both read as
 * required.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GiftResponse extends JceStruct {
    /**
     * A default-built response has errCode 0 and message "success" until either field is replaced.
     */
    public int errCode = 0;
    public String errMsg = "success";

    public GiftResponse() {
    }

    public GiftResponse(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.errCode, 1);
        _os.write(this.errMsg, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.errCode = _is.read(this.errCode, 1, true);
        this.errMsg = _is.readString(2, true);
    }
}
