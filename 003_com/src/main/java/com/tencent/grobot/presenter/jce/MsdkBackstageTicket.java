package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The MSDK login values that the request head's Ticket carries as bytes (Ticket.ticket with
 * loginType 3). Every tag is written; all are optional on read.
 */
public final class MsdkBackstageTicket extends JceStruct {
    public String appid = "";
    public String openid = "";
    public String accesstoken = "";
    public int logintype = 0;
    public int enc = 0;
    public String sig = "";
    public String timestamp = "";

    public MsdkBackstageTicket() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(appid, 1);
        _os.write(openid, 2);
        _os.write(accesstoken, 3);
        _os.write(logintype, 4);
        _os.write(enc, 5);
        _os.write(sig, 6);
        _os.write(timestamp, 7);
    }

    public void readFrom(JceInputStream _is) {
        this.appid = _is.read(appid, 1, false);
        this.openid = _is.read(openid, 2, false);
        this.accesstoken = _is.read(accesstoken, 3, false);
        this.logintype = _is.read(logintype, 4, false);
        this.enc = _is.read(enc, 5, false);
        this.sig = _is.read(sig, 6, false);
        this.timestamp = _is.read(timestamp, 7, false);
    }
}
