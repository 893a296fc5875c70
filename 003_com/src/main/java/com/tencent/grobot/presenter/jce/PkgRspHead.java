/*
 * Response header with the same layout as PkgReqHead: an int seq, a compressType byte, a
 * dictVersion string and a checkSum byte array on tags 1 to 4. dictVersion alone is optional and
 * skipped on write when null.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PkgRspHead extends JceStruct {
    static byte[] cache_checkSum;
    public int seq = 0;
    public byte compressType = 0;
    public String dictVersion = "";
    public byte[] checkSum = null;
    public PkgRspHead() {

    }
    public PkgRspHead(int seq, byte compressType, String dictVersion, byte[] checkSum) {
        this.seq = seq;
        this.compressType = compressType;
        this.dictVersion = dictVersion;
        this.checkSum = checkSum;
    }
    public void writeTo(JceOutputStream _os) {
        _os.write(seq, 1);
        _os.write(compressType, 2);
        if (dictVersion != null) {
            _os.write(dictVersion, 3);
        }
        _os.write(checkSum, 4);
    }
    public void readFrom(JceInputStream _is) {
        this.seq = _is.read(this.seq, 1, true);
        this.compressType = _is.read(this.compressType, 2, true);
        this.dictVersion = _is.readString(3, false);
        this.checkSum = (byte[]) _is.read(cache_checkSum, 4, true);
    }
    static {
        // The one-byte array marks tag 4 as a byte array for the reader; the decoded array
        // replaces it in checkSum rather than being written into it.
        cache_checkSum = (byte[]) new byte[]{0};
    }
}
