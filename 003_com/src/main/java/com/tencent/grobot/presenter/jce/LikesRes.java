/*
 * Carries an answer list, an option list and an int timestamp on JCE tags 1 to 3. Both lists are
 * read as required, using the shared static prototypes to type their elements. timestamp is
 * optional and keeps its current value when it is absent.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class LikesRes extends JceStruct {
    static ArrayList<AnswerItem> cache_answer = new ArrayList<>();
    static ArrayList<OptionItem> cache_option;
    public ArrayList<AnswerItem> answer = null;
    public ArrayList<OptionItem> option = null;
    /**
     * timestamp is an int here, as in InitRes, while MsdkTicket keeps its timestamp as a string.
     */
    public int timestamp = 0;
    public LikesRes() {

    }
    public LikesRes(ArrayList<AnswerItem> answer, ArrayList<OptionItem> option, int timestamp) {
        this.answer = answer;
        this.option = option;
        this.timestamp = timestamp;
    }
    public void writeTo(JceOutputStream _os) {
        _os.write(answer, 1);
        _os.write(option, 2);
        _os.write(timestamp, 3);
    }
    public void readFrom(JceInputStream _is) {
        this.answer = (ArrayList<AnswerItem>) _is.read(cache_answer, 1, true);
        this.option = (ArrayList<OptionItem>) _is.read(cache_option, 2, true);
        // Because tag 3 is optional, a stream holding only the two lists still decodes, and
        // timestamp stays at its prior value, which is 0 on a fresh object.
        this.timestamp = _is.read(this.timestamp, 3, false);
    }
    // Prototype elements tell the JCE reader the list element types.
    static {
        AnswerItem answerItem = new AnswerItem();
        cache_answer.add(answerItem);
        cache_option = new ArrayList<>();
        OptionItem optionItem = new OptionItem();
        cache_option.add(optionItem);
    }
}
