package com.tencent.grobot.common.model;

/**
 * 机器人的文本回答。存储时文本存入data列，链接存入extra列，联想词存入linkWord列
 */
public class AnsTextNode extends BaseNode {
	public String questionId;
	public String answerId;
	public int status = 0;
	public String text;
	public String actionUrl;
	public String linkWord;
	public long timestamp = 0;

	public void parseRichText(String text, String url, String linkWord) {
		this.text = text;
		this.actionUrl = url;
		this.linkWord = linkWord;
	}

	public void initTime() {
		timestamp = System.currentTimeMillis() / 1000;
	}

	public String getLinkWord() {
		return linkWord;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public String getRawContent() {
		return text != null ? text : "";
	}

	@Override
	public String getExtra() {
		return actionUrl;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}
}
