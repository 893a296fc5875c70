/*
 * Holds module and click ids as required ints on tags 1 and 2, plus optional content and extension
 * strings on tags 3 and 4. The two strings are written only when non-null.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LogParams extends JceStruct {
    public int moduleId = 0;
    public int clickId = 0;
    public String content = "";
    public String extension = "";
    public LogParams() {

    }
    public LogParams(int moduleId, int clickId, String content, String extension) {
        this.moduleId = moduleId;
        this.clickId = clickId;
        this.content = content;
        this.extension = extension;
    }
    public void writeTo(JceOutputStream _os) {
        _os.write(moduleId, 1);
        _os.write(clickId, 2);
        if (content != null) {
            _os.write(content, 3);
        }
        if (extension != null) {
            _os.write(extension, 4);
        }
    }
    /**
     * Both int tags are required, so their current values serve only as type hints. Either string
     * may be missing from the stream without failing the read.
     */
    public void readFrom(JceInputStream _is) {
        this.moduleId = _is.read(this.moduleId, 1, true);
        this.clickId = _is.read(this.clickId, 2, true);
        this.content = _is.readString(3, false);
        this.extension = _is.readString(4, false);
    }
}
