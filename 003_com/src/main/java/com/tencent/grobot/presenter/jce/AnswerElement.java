/*
 * A nested JCE struct of eight optional strings at tags 1 to 8. It uses the same layout as the
 * first eight tags of AnswerComponent, so each tag number means the same field in both. writeTo
 * skips null fields and readFrom treats every tag as optional. A field the sender left out
 * therefore comes back as null, not as its empty-string default.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AnswerElement extends JceStruct
{
	public String text = "";
	public String url = "";
	public String resource_id = "";
	public String name = "";
	public String card_image = "";
	public String image = "";
	public String content_type = "";
	public String content = "";
	

	public AnswerElement()
	{
	}
	
	public AnswerElement(String text, String url, String resource_id, String name, String card_image, String image, String content_type, String content)
	{
		this.text = text;
		this.url = url;
		this.resource_id = resource_id;
		this.name = name;
		this.card_image = card_image;
		this.image = image;
		this.content_type = content_type;
		this.content = content;
	}

	/**
	 * When all eight fields are null, the written struct contains no tags at all.
	 */
	public void writeTo(JceOutputStream _os) {
		if (null != text) {
			_os.write(text, 1);
		}
		if (null != url) {
			_os.write(url, 2);
		}
		if (null != resource_id) {
			_os.write(resource_id, 3);
		}
		if (null != name) {
			_os.write(name, 4);
		}
		if (null != card_image) {
			_os.write(card_image, 5);
		}
		if (null != image) {
			_os.write(image, 6);
		}
		if (null != content_type) {
			_os.write(content_type, 7);
		}
		if (null != content) {
			_os.write(content, 8);
		}
	}

	public void readFrom(JceInputStream _is) {
		text = _is.readString(1, false);
		url = _is.readString(2, false);
		resource_id = _is.readString(3, false);
		name = _is.readString(4, false);
		card_image = _is.readString(5, false);
		image = _is.readString(6, false);
		content_type = _is.readString(7, false);
		content = _is.readString(8, false);
	}
}
