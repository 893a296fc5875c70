/*
 * JCE request carrying one text string at tag 1, which is always written and required on read;
 * ServerConfig maps it to the filter path.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FilterReq extends JceStruct
{
	public String text = "";
	

	public FilterReq()
	{
	}
	
	public FilterReq(String text)
	{
		this.text = text;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(text, 1);
	}

	public void readFrom(JceInputStream _is) {
		text = _is.readString(1, true);
	}
}
