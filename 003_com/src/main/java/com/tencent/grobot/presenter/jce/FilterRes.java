/*
 * JCE reply to a filter request, holding a text, a message and a float dirtyFlag at tags 1 to 3.
 * Each field is written every time and is required on read, so a reply missing any of them fails
 * to decode.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FilterRes extends JceStruct
{
	public String text = "";
	public String msg = "";
	public float dirtyFlag = 0;
	

	public FilterRes()
	{
	}
	
	public FilterRes(String text, String msg, float dirtyFlag)
	{
		this.text = text;
		this.msg = msg;
		this.dirtyFlag = dirtyFlag;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(text, 1);
		_os.write(msg, 2);
		_os.write(dirtyFlag, 3);
	}

	public void readFrom(JceInputStream _is) {
		text = _is.readString(1, true);
		msg = _is.readString(2, true);
		dirtyFlag = (float)_is.read(dirtyFlag, 3, true);
	}
}
