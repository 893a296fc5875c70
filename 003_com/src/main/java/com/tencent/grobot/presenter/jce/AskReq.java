/*
 * JCE request that sends a question to the server; ServerConfig maps this class to the ask path.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AskReq extends JceStruct
{
	public String questionId = "";
	public String question = "";
	public String filter = "";
	public int robotType = 0;
	public int optionType = 0;
	public String certificate = "";
	

	public AskReq()
	{
	}
	
	public AskReq(String questionId, String question, String filter, int robotType, int optionType, String certificate)
	{
		this.questionId = questionId;
		this.question = question;
		this.filter = filter;
		this.robotType = robotType;
		this.optionType = optionType;
		this.certificate = certificate;
	}

	/**
	 * Only questionId is checked for null and may be left out, while the other five fields are
	 * always written.
	 */
	public void writeTo(JceOutputStream _os) {
		if (null != questionId)
		{
			_os.write(questionId, 1);
		}
		_os.write(question, 2);
		_os.write(filter, 3);
		_os.write(robotType, 4);
		_os.write(optionType, 5);
		_os.write(certificate, 6);
	}

	public void readFrom(JceInputStream _is) {
		// On read, question, filter and certificate are required, while questionId and the two int
		// fields are optional.
		questionId = _is.readString(1, false);
		question = _is.readString(2, true);
		filter = _is.readString(3, true);
		robotType = _is.read(robotType, 4, false);
		optionType = _is.read(optionType, 5, false);
		certificate = _is.readString(6, true);
	}
}
