/*
 * Login credential made of a login-type byte and an opaque ticket byte array, under tags 1 and 2.
 * The type byte is always written and required on read. The bytes are written only when non-null
 * and read as optional. ReqHead nests this struct at its tag 3.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Ticket extends JceStruct {

    public byte loginType = 0;

    public byte[] ticket = null;

    public Ticket() {
    }

    public Ticket(byte loginType, byte[] ticket) {
        this.loginType = loginType;
        this.ticket = ticket;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.loginType, 1);
        if (null != this.ticket) {
            _os.write(this.ticket, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.loginType = _is.read(this.loginType, 1, true);
        this.ticket = (byte[]) _is.read(ticketCache, 2, false);
    }

    /**
     * Type template for the optional tag 2 byte-array read; the static block below replaces it
     * with another one-byte zero array.
     */
    static byte[] ticketCache = new byte[1];

    static {
        byte[] data = new byte[1];
        data[0] = (byte) 0;
        ticketCache = data;
    }
}
