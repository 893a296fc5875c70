/*
 * Holds an id string, a text string and a type byte on JCE tags 1 to 3. Every tag is optional on
 * read, and the strings are skipped on write when null, so a stream carrying none of the tags is
 * still accepted. Implementing Serializable also lets instances pass through Java serialization.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.io.Serializable;

public final class OptionItem extends JceStruct implements Serializable {
    public String option_id = "";
    public String option_text = "";
    public byte option_type = 0;
    public OptionItem() {

    }
    public OptionItem(String option_id, String option_text, byte option_type) {
        this.option_id = option_id;
        this.option_text = option_text;
        this.option_type = option_type;
    }
    public void writeTo(JceOutputStream _os) {
        if (option_id != null) {
            _os.write(option_id, 1);
        }
        if (option_text != null) {
            _os.write(option_text, 2);
        }
        _os.write(option_type, 3);
    }
    public void readFrom(JceInputStream _is) {
        this.option_id = _is.readString(1, false);
        this.option_text = _is.readString(2, false);
        this.option_type = _is.read(this.option_type, 3, false);
    }

}
