/*
 * Holds ten JCE fields on tags 1 to 10, mixing strings, ints and one byte. Tags 1 to 4, 6 and 7
 * are read as required. areaId, regionId, flag and question are optional, so a stream without them
 * still decodes, and the numeric ones fall back to their current values.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class InitReq extends JceStruct {
    public String gameId = "";
    public String source = "";
    public int systemId = 0;
    public int platId = 0;
    public int areaId = 0;
    public String partitionId = "";
    public String roleId = "";
    /**
     * regionId starts at 1 rather than 0, and that value survives a read whose stream omits tag 8.
     */
    public int regionId = 1;
    public byte flag = 0;
    public String question = "";

    public InitReq() {
    }

    public InitReq(String gameId, String source, int systemId, int platId, int areaId, String partitionId, String roleId, int regionId, byte flag, String question) {
        this.gameId = gameId;
        this.source = source;
        this.systemId = systemId;
        this.platId = platId;
        this.areaId = areaId;
        this.partitionId = partitionId;
        this.roleId = roleId;
        this.regionId = regionId;
        this.flag = flag;
        this.question = question;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.gameId, 1);
        _os.write(this.source, 2);
        _os.write(this.systemId, 3);
        _os.write(this.platId, 4);
        _os.write(this.areaId, 5);
        _os.write(this.partitionId, 6);
        _os.write(this.roleId, 7);
        _os.write(this.regionId, 8);
        _os.write(this.flag, 9);
        // Only question is null-guarded on write, and it is also the only string that readFrom
        // treats as optional.
        if (this.question != null) {
            _os.write(this.question, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.gameId = _is.readString(1, true);
        this.source = _is.readString(2, true);
        this.systemId = _is.read(this.systemId, 3, true);
        this.platId = _is.read(this.platId, 4, true);
        // Passing the field itself as the default means an absent optional tag leaves the field
        // unchanged; for example, areaId stays 0 on a freshly built object.
        this.areaId = _is.read(this.areaId, 5, false);
        this.partitionId = _is.readString(6, true);
        this.roleId = _is.readString(7, true);
        this.regionId = _is.read(this.regionId, 8, false);
        this.flag = _is.read(this.flag, 9, false);
        this.question = _is.readString(10, false);
    }
}
