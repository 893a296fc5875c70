/*
 * Pairs a one-byte template type at tag 1 with an optional list of AnswerComponent at tag 2.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class AnswerItem extends JceStruct
{
	public byte tpl_type = 0;
	public ArrayList<AnswerComponent> content = null;
	

	public AnswerItem()
	{
	}
	
	public AnswerItem(byte tpl_type, ArrayList<AnswerComponent> content)
	{
		this.tpl_type = tpl_type;
		this.content = content;
	}

	public void writeTo(JceOutputStream _os) {
		// The byte is always written. On read, a missing tag 1 leaves tpl_type at its current
		// value.
		_os.write(tpl_type, 1);
		if (null != content) {
			_os.write(content, 2);
		}
	}

	/**
	 * Holds one sample AnswerComponent so the stream knows the element type of the list.
	 */
	static ArrayList<AnswerComponent> cache_content = new ArrayList<AnswerComponent>();
	static {
		AnswerComponent obj = new AnswerComponent(); 
		cache_content.add(obj);
	}
	
	public void readFrom(JceInputStream _is) {
		tpl_type = _is.read(tpl_type, 1, false);
		content = (ArrayList<AnswerComponent>) _is.read(
				cache_content, 2, false);
	}
}
