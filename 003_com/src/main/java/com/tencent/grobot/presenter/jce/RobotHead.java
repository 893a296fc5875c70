/*
 * Carries a trace id and trace level as two strings under tags 1 and 2. Each is written only when
 * non-null and read back as optional.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RobotHead extends JceStruct {

    public String trace_id = "";

    public String trace_level = "";

    public RobotHead() {
    }

    public RobotHead(String trace_id, String trace_level) {
        this.trace_id = trace_id;
        this.trace_level = trace_level;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.trace_id) {
            _os.write(this.trace_id, 1);
        }
        if (null != this.trace_level) {
            _os.write(this.trace_level, 2);
        }
    }

    /**
     * Reads the same tags that writeTo uses, both optional, so a header with neither field set
     * still decodes.
     */
    public void readFrom(JceInputStream _is) {
        this.trace_id = _is.readString(1, false);
        this.trace_level = _is.readString(2, false);
    }
}
