/*
 * Holds identity strings on tags 1 to 4, answer and question ids on tags 5 and 6, lists of
 * AnswerItem and OptionItem on tags 7 and 8, then a display byte and a timestamp on tags 9 and 10.
 * writeTo skips any of tags 5 to 8 whose field is null. readFrom treats those four tags plus 9 and
 * 10 as optional, so a minimal message needs only tags 1 to 4. The static cache lists are shared
 * by all instances and are consulted only during reads.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class InitRes extends JceStruct {
    /**
     * cache_answer is filled once by the static block below, so it holds a single prototype
     * element by the time readFrom runs.
     */
    static ArrayList<AnswerItem> cache_answer = new ArrayList<>();
    static ArrayList<OptionItem> cache_option;
    public String gameId = "";
    public String source = "";
    public String certificate = "";
    public String openId = "";
    /**
     * answerId and questionId default to "0". The lists default to null and are left out of the
     * output until they are set.
     */
    public String answerId = "0";
    public String questionId = "0";
    public ArrayList<AnswerItem> answer = null;
    public ArrayList<OptionItem> option = null;
    public byte isHisDisplay = 0;
    public int timestamp = 0;

    public InitRes() {
    }

    public InitRes(String gameId, String source, String certificate, String openId, String answerId, String questionId, ArrayList<AnswerItem> answer, ArrayList<OptionItem> option, byte isHisDisplay, int timestamp) {
        this.gameId = gameId;
        this.source = source;
        this.certificate = certificate;
        this.openId = openId;
        this.answerId = answerId;
        this.questionId = questionId;
        this.answer = answer;
        this.option = option;
        this.isHisDisplay = isHisDisplay;
        this.timestamp = timestamp;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.gameId, 1);
        _os.write(this.source, 2);
        _os.write(this.certificate, 3);
        _os.write(this.openId, 4);
        if (this.answerId != null) {
            _os.write(this.answerId, 5);
        }
        if (this.questionId != null) {
            _os.write(this.questionId, 6);
        }
        if (this.answer != null) {
            _os.write(this.answer, 7);
        }
        if (this.option != null) {
            _os.write(this.option, 8);
        }
        _os.write(this.isHisDisplay, 9);
        _os.write(this.timestamp, 10);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.gameId = _is.readString(1, true);
        this.source = _is.readString(2, true);
        this.certificate = _is.readString(3, true);
        this.openId = _is.readString(4, true);
        this.answerId = _is.readString(5, false);
        this.questionId = _is.readString(6, false);
        // The cache list is passed only to convey the element type; the list that read returns is
        // what gets assigned to answer.
        this.answer = (ArrayList) _is.read(cache_answer, 7, false);
        this.option = (ArrayList) _is.read(cache_option, 8, false);
        this.isHisDisplay = _is.read(this.isHisDisplay, 9, false);
        this.timestamp = _is.read(this.timestamp, 10, false);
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
