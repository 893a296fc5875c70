/*
 * Carries a hot-question reply for Jce transport: a game id, an open id and a list of
 * AssocQuestion entries under tags 0 to 2. writeTo and readFrom must use the same tag numbers. All
 * three fields are read as optional, so any of them may be absent on the wire.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class QueryHotQuestionRes extends JceStruct {

    public int gameId = 0;

    public String openId = "";

    public ArrayList<AssocQuestion> questionList = null;

    public QueryHotQuestionRes() {
    }

    public QueryHotQuestionRes(int gameId, String openId, ArrayList<AssocQuestion> questionList) {
        this.gameId = gameId;
        this.openId = openId;
        this.questionList = questionList;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.gameId, 0);
        if (null != this.openId) {
            _os.write(this.openId, 1);
        }
        // A null list is left out of the stream entirely rather than written as an empty list.
        if (null != this.questionList) {
            _os.write(this.questionList, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.gameId = _is.read(this.gameId, 0, false);
        this.openId = _is.readString(1, false);
        this.questionList = (ArrayList<AssocQuestion>) _is.read(questionListCache, 2, false);
    }

    /**
     * Static template passed to the list read; its single AssocQuestion entry tells the reader
     * which element type to build.
     */
    static ArrayList<AssocQuestion> questionListCache = new ArrayList();

    static {
        // 初始化缓存数据
        AssocQuestion data = new AssocQuestion();
        questionListCache.add(data);
    }
}
