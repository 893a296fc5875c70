/*
 * Pairs a ReqHead with a list of ReqBody entries on JCE tags 1 and 2. Both are written without
 * null checks and both are required on read.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PkgReqBody extends JceStruct {
    static ReqHead cache_head = new ReqHead();
    static ArrayList<ReqBody> cache_body = new ArrayList<>();
    public ReqHead head = null;
    public ArrayList<ReqBody> body = null;
    public PkgReqBody() {

    }
    public PkgReqBody(ReqHead head, ArrayList<ReqBody> body) {
        this.head = head;
        this.body = body;
    }
    public void writeTo(JceOutputStream _os) {
        _os.write(head, 1);
        _os.write(body, 2);
    }
    public void readFrom(JceInputStream _is) {
        // cache_head is the struct prototype used to decode tag 1, just as cache_body types the
        // list on tag 2.
        this.head = (ReqHead) _is.read(cache_head, 1, true);
        this.body = (ArrayList<ReqBody>) _is.read(cache_body, 2, true);
    }
    // Prototype element tells the JCE reader the list element type.
    static {
        ReqBody reqBody = new ReqBody();
        cache_body.add(reqBody);
    }
}
