package com.game.mds.objects;

import java.util.Date;

/**
 * Outcome of one request: flag is true for HTTP 200, msg holds the decoded reply or the error.
 */
public class HttpReturnStatus {
	private boolean flag;
	private String msg;
	private final Date createDate = new Date();

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Date getCreateDate() {
		return createDate;
	}
}
