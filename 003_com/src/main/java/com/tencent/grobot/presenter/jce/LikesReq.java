/*
 * Holds a question id, an answer id, an isLike byte, then game, source, open id and certificate
 * strings on tags 1 to 7. All seven are written without null checks and read back as required, so
 * a decodable stream must contain every tag.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LikesReq extends JceStruct {
    public String questionId = "";
    public String answerId = "";
    public byte isLike = 0;
    public String gameId = "";
    public String source = "";
    public String openId = "";
    public String certificate = "";
    public LikesReq() {

    }
    public LikesReq(String questionId, String answerId, byte isLike, String gameId, String source, String openId, String certificate) {
        this.questionId = questionId;
        this.answerId = answerId;
        this.isLike = isLike;
        this.gameId = gameId;
        this.source = source;
        this.openId = openId;
        this.certificate = certificate;
    }
    public void writeTo(JceOutputStream _os) {
        _os.write(questionId, 1);
        _os.write(answerId, 2);
        _os.write(isLike, 3);
        _os.write(gameId, 4);
        _os.write(source, 5);
        _os.write(openId, 6);
        _os.write(certificate, 7);
    }
    public void readFrom(JceInputStream _is) {
        this.questionId = _is.readString(1, true);
        this.answerId = _is.readString(2, true);
        // Since tag 3 is required, the field's current value only selects the byte overload of
        // read here.
        this.isLike = _is.read(this.isLike, 3, true);
        this.gameId = _is.readString(4, true);
        this.source = _is.readString(5, true);
        this.openId = _is.readString(6, true);
        this.certificate = _is.readString(7, true);
    }
}
