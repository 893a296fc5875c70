/*
 * One suggested question with its id and an integer weight. These are the entries of the
 * hot-question list that QueryHotEngine passes to its listeners.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssocQuestion extends JceStruct {
    public String question = "";
    public String question_id = "";
    public int weight = 0;

    public AssocQuestion() {
    }

    public AssocQuestion(String question, String question_id, int weight) {
        this.question = question;
        this.question_id = question_id;
        this.weight = weight;
    }

    /**
     * Tags here start at 0, not at 1 as in the other structs, and the numbers must match the
     * server's layout.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != question) {
            _os.write(question, 0);
        }
        if (null != question_id) {
            _os.write(question_id, 1);
        }
        _os.write(weight, 2);
    }

    public void readFrom(JceInputStream _is) {
        question = _is.readString(0, false);
        question_id = _is.readString(1, false);
        weight = _is.read(weight, 2, false);
    }
}
