/*
 * Holds eleven string fields and maps each one to a JCE tag from 1 to 11, in declaration order.
 * writeTo emits every field and readFrom reads each back as a required string, so the writer and
 * reader must both carry all eleven tags.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GiftRequest extends JceStruct {
    public String amsId = "";
    public String groupId = "";
    public String openId = "";
    public String source = "";
    public String certificate = "";
    public String accType = "";
    public String platId = "";
    /**
     * Unlike the other fields, which start empty, areaId defaults to "0".
     */
    public String areaId = "0";
    public String partitionId = "";
    public String roleId = "";
    public String gameCode = "";
    public GiftRequest() {

    }
    public GiftRequest(String amsId, String groupId, String openId, String source, String certificate, String accType, String platId, String areaId, String partitionId, String roleId, String gameCode) {
        this.amsId = amsId;
        this.groupId = groupId;
        this.openId = openId;
        this.source = source;
        this.certificate = certificate;
        this.accType = accType;
        this.platId = platId;
        this.areaId = areaId;
        this.partitionId = partitionId;
        this.roleId = roleId;
        this.gameCode = gameCode;
    }
    /**
     * No field is null-checked here, unlike the optional string fields of other structs in this
     * package; the constructor copies its arguments as given.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(amsId, 1);
        _os.write(groupId, 2);
        _os.write(openId, 3);
        _os.write(source, 4);
        _os.write(certificate, 5);
        _os.write(accType, 6);
        _os.write(platId, 7);
        _os.write(areaId, 8);
        _os.write(partitionId, 9);
        _os.write(roleId, 10);
        _os.write(gameCode, 11);
    }
    /**
     * Tags are read in the same order they are written, and the true flag marks each one as
     * required, so a stream lacking any of tags 1 to 11 is not decoded.
     */
    public void readFrom(JceInputStream _is) {
        this.amsId = _is.readString(1, true);
        this.groupId = _is.readString(2, true);
        this.openId = _is.readString(3, true);
        this.source = _is.readString(4, true);
        this.certificate = _is.readString(5, true);
        this.accType = _is.readString(6, true);
        this.platId = _is.readString(7, true);
        this.areaId = _is.readString(8, true);
        this.partitionId = _is.readString(9, true);
        this.roleId = _is.readString(10, true);
        this.gameCode = _is.readString(11, true);
    }
}
