/*
 * JCE-serialized answer record holding two ids and optional lists of answer items and options.
 * They use tags 1 to 4 in field order, and writeTo and readFrom must keep these tags in step with
 * the server.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class Answer extends JceStruct
{
	public String question_id = "";
	public String answer_id = "";
	public ArrayList<AnswerItem> AnswerList = null;
	public ArrayList<OptionItem> OptionList = null;
	

	public Answer()
	{
	}
	
	public Answer(String question_id, String answer_id, ArrayList<AnswerItem> AnswerList, ArrayList<OptionItem> OptionList)
	{
		this.question_id = question_id;
		this.answer_id = answer_id;
		this.AnswerList = AnswerList;
		this.OptionList = OptionList;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(question_id, 1);
		_os.write(answer_id, 2);
		if (null != AnswerList) {
			_os.write(AnswerList, 3);
		}
		if (null != OptionList) {
			_os.write(OptionList, 4);
		}
	}

	/**
	 * Each cache list holds one sample element, which tells the stream's generic read which struct
	 * type to decode list entries into.
	 */
	static ArrayList<AnswerItem> cache_AnswerList = new ArrayList<AnswerItem>();;
	static ArrayList<OptionItem> cache_OptionList = new ArrayList<OptionItem>();;
	static {
		AnswerItem obj = new AnswerItem(); 
		cache_AnswerList.add(obj);

		OptionItem obj1 = new OptionItem();
		cache_OptionList.add(obj1);
		
	}
	public void readFrom(JceInputStream _is) {
		// Both ids are required, while the two lists at tags 3 and 4 may be absent.
		question_id = _is.readString(1, true);
		answer_id = _is.readString(2, true);
		
		AnswerList = (ArrayList<AnswerItem>) _is.read(
				cache_AnswerList, 3, false);

		OptionList = (ArrayList<OptionItem>) _is.read(
				cache_OptionList, 4, false);
	}
}
