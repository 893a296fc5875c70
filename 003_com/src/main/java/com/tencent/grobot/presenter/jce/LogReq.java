/*
 * Bundles a certificate string with a list of LogParams entries on JCE tags 1 and 2. Both are
 * written unconditionally and both are required when read, so an entry list must be present on the
 * wire.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class LogReq extends JceStruct {
    static ArrayList<LogParams> cache_log = new ArrayList<>();
    public String certificate = "";
    public ArrayList<LogParams> log = null;

    public LogReq() {
    }

    public LogReq(String certificate, ArrayList<LogParams> log) {
        this.certificate = certificate;
        this.log = log;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.certificate, 1);
        _os.write(this.log, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.certificate = _is.readString(1, true);
        // Each decoded element follows the LogParams layout, including its optional content and
        // extension tags.
        this.log = (ArrayList) _is.read(cache_log, 2, true);
    }

    // Prototype element tells the JCE reader the list element type.
    static {
        LogParams logParams = new LogParams();
        cache_log.add(logParams);
    }
}
