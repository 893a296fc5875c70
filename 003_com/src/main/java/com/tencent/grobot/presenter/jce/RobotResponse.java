/*
 * Carries the robot's reply: an error code, an error message and a nested Answer, under tags 1 to
 * 3. All three are written unconditionally and read as required, so both sides expect every tag to
 * be present. result defaults to null and is written without a check.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RobotResponse extends JceStruct {

    public String err_code = "";

    public String err_msg = "";

    public Answer result = null;

    public RobotResponse() {
    }

    public RobotResponse(String err_code, String err_msg, Answer result) {
        this.err_code = err_code;
        this.err_msg = err_msg;
        this.result = result;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.err_code, 1);
        _os.write(this.err_msg, 2);
        _os.write(this.result, 3);
    }

    public void readFrom(JceInputStream _is) {
        this.err_code = _is.readString(1, true);
        this.err_msg = _is.readString(2, true);
        this.result = (Answer) _is.read(resultCache, 3, true);
    }

    /**
     * Empty Answer used as the type template for the required tag 3 read.
     */
    static Answer resultCache;

    static {
        resultCache = new Answer();
    }
}
