/*
 * Exposes the history table to other services, passing each save, load and update straight to one
 * AnswerTable, which is recreated if the field has been cleared.
 */
package com.tencent.grobot.db;

import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.core.IService;

import java.util.ArrayList;
import java.util.List;

public class DBService implements IService {
    /**
     * Package-visible, so code in this package can replace or clear it; each method checks it for
     * null first.
     */
    AnswerTable answerTable;

    public DBService(){
        answerTable = new AnswerTable();
    }

    public void saveDatasToDB(String mAccountId, List<BaseNode> dataList) {
        if(answerTable == null){
            answerTable = new AnswerTable();
        }
        answerTable.saveDatasToDB(mAccountId, dataList);
    }

    public ArrayList<BaseNode> getDatasFromDB(int offset, int limit, String mAccountId, long time) {
        if(answerTable == null){
            answerTable = new AnswerTable();
        }
        return answerTable.getDatasFromDB(offset,limit,mAccountId,time);
    }

    public int update(String indexKey, String key, String value) {
        if(answerTable == null){
            answerTable = new AnswerTable();
        }
        return answerTable.update(indexKey,key,value);
    }
}
