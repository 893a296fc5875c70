/*
 * Carries an int game id, an open id, a source, a count and an operType on JCE tags 0 to 4,
 * starting at tag 0 unlike the other structs in this package. Every tag is optional on read, and
 * the two strings are written only when non-null.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QueryHotQuestionReq extends JceStruct {
    public int gameId = 0;
    public String openId = "";
    public String source = "";
    /**
     * count defaults to 10, and a read whose stream omits tag 3 keeps that value on a freshly
     * built object.
     */
    public int count = 10;
    public int operType = 0;
    public QueryHotQuestionReq() {

    }
    public QueryHotQuestionReq(int gameId, String openId, String source, int count, int operType) {
        this.gameId = gameId;
        this.openId = openId;
        this.source = source;
        this.count = count;
        this.operType = operType;
    }
    public void writeTo(JceOutputStream _os) {
        _os.write(gameId, 0);
        if (openId != null) {
            _os.write(openId, 1);
        }
        if (source != null) {
            _os.write(source, 2);
        }
        _os.write(count, 3);
        _os.write(operType, 4);
    }
    public void readFrom(JceInputStream _is) {
        // Because every tag here is optional, a stream missing tag 0 still decodes, and gameId
        // keeps its current value, 0 by default.
        this.gameId = _is.read(this.gameId, 0, false);
        this.openId = _is.readString(1, false);
        this.source = _is.readString(2, false);
        this.count = _is.read(this.count, 3, false);
        this.operType = _is.read(this.operType, 4, false);
    }
}
