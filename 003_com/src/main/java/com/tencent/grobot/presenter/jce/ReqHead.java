/*
 * Request header with a sequence number, guid, nested Ticket, client address, encoding byte,
 * device info and version, under tags 1 to 7. Only seq is required when reading, and every other
 * field is optional. The primitives seq and encodingType are always written. Each reference field
 * is written only when non-null.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReqHead extends JceStruct {

    public int seq = 0;

    public String guid = "";

    public Ticket ticket = null;

    public String clientIp = "";

    public byte encodingType = 0;

    public String deviceInfo = "";

    public String version = "";

    public ReqHead() {
    }

    public ReqHead(int seq, String guid, Ticket ticket, String clientIp, byte encodingType,
            String deviceInfo, String version) {
        this.seq = seq;
        this.guid = guid;
        this.ticket = ticket;
        this.clientIp = clientIp;
        this.encodingType = encodingType;
        this.deviceInfo = deviceInfo;
        this.version = version;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.seq, 1);
        if (null != this.guid) {
            _os.write(this.guid, 2);
        }
        // The Ticket is written as a nested struct through its own writeTo, so its tags 1 and 2
        // sit inside tag 3 and do not clash with this header's tags.
        if (null != this.ticket) {
            _os.write(this.ticket, 3);
        }
        if (null != this.clientIp) {
            _os.write(this.clientIp, 4);
        }
        _os.write(this.encodingType, 5);
        if (null != this.deviceInfo) {
            _os.write(this.deviceInfo, 6);
        }
        if (null != this.version) {
            _os.write(this.version, 7);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.seq = _is.read(this.seq, 1, true);
        this.guid = _is.readString(2, false);
        this.ticket = (Ticket) _is.read(ticketCache, 3, false);
        this.clientIp = _is.readString(4, false);
        this.encodingType = _is.read(this.encodingType, 5, false);
        this.deviceInfo = _is.readString(6, false);
        this.version = _is.readString(7, false);
    }

    /**
     * Empty Ticket passed as the type template for the tag 3 read.
     */
    static Ticket ticketCache = new Ticket();
}
