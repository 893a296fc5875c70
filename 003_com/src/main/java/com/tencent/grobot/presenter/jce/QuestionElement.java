/*
 * Holds one question option: a type code, a follow-up question id and display text, serialized
 * under tags 1 to 3. Each string is written only when non-null and read back as optional, so any
 * subset of the three may be absent on the wire.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QuestionElement extends JceStruct {

    /**
     * 返回类型L 文本 S 纯问题，问答到下一轮
     */
    public String type = "";

    /**
     * 下一轮对话的问题Id，S 类型专用
     */
    public String question_id = "";

    /**
     * 问题文本
     */
    public String question_display_text = "";

    public QuestionElement() {
    }

    public QuestionElement(String type, String question_id, String question_display_text) {
        this.type = type;
        this.question_id = question_id;
        this.question_display_text = question_display_text;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.type) {
            _os.write(this.type, 1);
        }
        if (null != this.question_id) {
            _os.write(this.question_id, 2);
        }
        if (null != this.question_display_text) {
            _os.write(this.question_display_text, 3);
        }
    }

    /**
     * Reads the tags in the same 1-2-3 order that writeTo emits them, so changing a tag number
     * here without also changing writeTo breaks round trips.
     */
    public void readFrom(JceInputStream _is) {
        this.type = _is.readString(1, false);
        this.question_id = _is.readString(2, false);
        this.question_display_text = _is.readString(3, false);
    }
}
