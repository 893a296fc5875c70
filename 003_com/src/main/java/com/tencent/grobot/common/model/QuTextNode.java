package com.tencent.grobot.common.model;

/**
 * 用户的提问。quSendingState：0发送中，1成功，2失败
 */
public class QuTextNode extends BaseNode {
	public String questionId;
	public String text;
	public int position;
	public int robotType;
	public int quSendingState = 0;
	public int questionOrderId;
	public long showTimestamp = 0;

	@Override
	public int getType() {
		return 21;
	}
}
