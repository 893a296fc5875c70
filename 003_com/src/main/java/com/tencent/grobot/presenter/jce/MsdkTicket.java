/*
 * Packs eight strings into JCE tags 1 to 8. The first five (msdkEncodeParam, timestamp, sig,
 * appid, openid) are always written and are required on read. enc, algorithm and version are
 * written only when non-null and are read as optional. Every field starts as an empty string.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MsdkTicket extends JceStruct {
    public String msdkEncodeParam = "";
    /**
     * timestamp is kept as a string here, unlike the int timestamps in InitRes and LikesRes, so
     * this struct performs no numeric conversion.
     */
    public String timestamp = "";
    public String sig = "";
    public String appid = "";
    public String openid = "";
    public String enc = "";
    public String algorithm = "";
    public String version = "";
    public MsdkTicket() {

    }
    public MsdkTicket(String msdkEncodeParam, String timestamp, String sig, String appid, String openid, String enc, String algorithm, String version) {
        this.msdkEncodeParam = msdkEncodeParam;
        this.timestamp = timestamp;
        this.sig = sig;
        this.appid = appid;
        this.openid = openid;
        this.enc = enc;
        this.algorithm = algorithm;
        this.version = version;
    }
    public void writeTo(JceOutputStream _os) {
        _os.write(msdkEncodeParam, 1);
        _os.write(timestamp, 2);
        _os.write(sig, 3);
        _os.write(appid, 4);
        _os.write(openid, 5);
        if (enc != null) {
            _os.write(enc, 6);
        }
        if (algorithm != null) {
            _os.write(algorithm, 7);
        }
        if (version != null) {
            _os.write(version, 8);
        }
    }
    /**
     * The required tags come first in tag order, so a stream holding only tags 1 to 5 is still
     * accepted.
     */
    public void readFrom(JceInputStream _is) {
        this.msdkEncodeParam = _is.readString(1, true);
        this.timestamp = _is.readString(2, true);
        this.sig = _is.readString(3, true);
        this.appid = _is.readString(4, true);
        this.openid = _is.readString(5, true);
        this.enc = _is.readString(6, false);
        this.algorithm = _is.readString(7, false);
        this.version = _is.readString(8, false);
    }
}
