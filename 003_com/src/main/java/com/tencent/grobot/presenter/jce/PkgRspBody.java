/*
 * Pairs an RspHead with a list of RspBody entries on JCE tags 1 and 2. Both are written without
 * null checks and are required when read.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PkgRspBody extends JceStruct {
    static RspHead cache_head = new RspHead();
    static ArrayList<RspBody> cache_body = new ArrayList<>();
    public RspHead head = null;
    public ArrayList<RspBody> body = null;
    public PkgRspBody() {

    }
    public PkgRspBody(RspHead head, ArrayList<RspBody> body) {
        this.head = head;
        this.body = body;
    }
    public void writeTo(JceOutputStream _os) {
        _os.write(head, 1);
        _os.write(body, 2);
    }
    public void readFrom(JceInputStream _is) {
        // cache_head supplies the struct type for tag 1, while cache_body and its single prototype
        // element type the list on tag 2.
        this.head = (RspHead) _is.read(cache_head, 1, true);
        this.body = (ArrayList<RspBody>) _is.read(cache_body, 2, true);
    }
    // Prototype element tells the JCE reader the list element type.
    static {
        RspBody rspBody = new RspBody();
        cache_body.add(rspBody);
    }
}
