/*
 * JCE reply to a question, with fields at tags 1 to 9. It carries the game, source and user ids,
 * the question and answer ids, the answer item and option lists, the isLikeDisplay flag and a
 * timestamp.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class AskRes extends JceStruct
{
	public String gameId = "";
	public String source = "";
	public String openId = "";
	public String questionId = "";
	public String answerId = "";
	public ArrayList<AnswerItem> answer = null;
	public ArrayList<OptionItem> option = null;
	public boolean isLikeDisplay = true;
	public int timestamp = 0;

	public AskRes()
	{
	}
	
	public AskRes(String gameId, String source, String openId, String questionId, String answerId, ArrayList<AnswerItem> answer, ArrayList<OptionItem> option, boolean isLikeDisplay, int timestamp)
	{
		this.gameId = gameId;
		this.source = source;
		this.openId = openId;
		this.questionId = questionId;
		this.answerId = answerId;
		this.answer = answer;
		this.option = option;
		this.isLikeDisplay = isLikeDisplay;
		this.timestamp = timestamp;
	}

	/**
	 * Every field is written without a null check, so all the strings and both lists must be set
	 * before writing.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(gameId, 1);
		_os.write(source, 2);
		_os.write(openId, 3);
		_os.write(questionId, 4);
		_os.write(answerId, 5);
		_os.write(answer, 6);
		_os.write(option, 7);
		_os.write(isLikeDisplay, 8);
		_os.write(timestamp, 9);
	}

	/**
	 * Each list holds one sample entry that tells the stream which struct type to build for its
	 * elements.
	 */
	static ArrayList<AnswerItem> cache_answer = new ArrayList<AnswerItem>();;
	static ArrayList<OptionItem> cache_option = new ArrayList<OptionItem>();;
	static {
		AnswerItem obj = new AnswerItem(); 
		cache_answer.add(obj);

		OptionItem obj1 = new OptionItem();
		cache_option.add(obj1);
		
	}

	public void readFrom(JceInputStream _is) {
		// Every tag except the timestamp is required, so a reply missing any of tags 1 to 8 fails
		// to decode. A missing timestamp keeps the current value, which is 0 on a fresh instance.
		gameId = _is.readString(1, true);
		source = _is.readString(2, true);
		openId = _is.readString(3, true);
		questionId = _is.readString(4, true);
		answerId = _is.readString(5, true);
		answer = (ArrayList<AnswerItem>) _is.read(
				cache_answer, 6, true);

		option = (ArrayList<OptionItem>) _is.read(
				cache_option, 7, true);
		isLikeDisplay = _is.read(isLikeDisplay, 8, true);
		timestamp = _is.read(timestamp, 9, false);
	}
}
