/*
 * Carries one piece of an answer as a single flat JCE struct whose fields cover several kinds of
 * content, and each component fills only the fields its kind uses. writeTo and readFrom map every
 * field to a fixed tag from 1 to 25 in declaration order. The first eight tags use the same layout
 * as AnswerElement, which also appears nested at tag 13. Every field is optional on the wire, so a
 * sender may leave out any of them and a reader must handle each one being absent.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class AnswerComponent extends JceStruct
{
	public String text = "";
	public String url = "";
	public String resource_id = "";
	public String name = "";
	public String card_image = "";
	public String image = "";
	public String content_type = "";
	public String content = "";
	
	//游戏攻略字段
	/** id, 唯一编号 */
	public String id = "";

	/** 资讯标题 */
	public String title = "";

	/** 资资讯副标题 */
	public String desc = "";

	/** 红点展示ON OFF */
	public String red_switch = "";

	/** 代表文字的资源 */
	public AnswerElement element = null;
    
    //美食菜谱字段
    /** id, 唯一编号 */
    public String question_id = "";
    
    /** 问题列表 */
    public ArrayList<QuestionElement> question = null;
    
    //小悦安装包字段
    ///安装包名称
    public String package_name = "";
    //AMSID
    public String ams_id = "";
    //组ID
    public String group_id = "";
    
    //小悦助手工具名称
    public String tool_name = "";
    //小悦助手工具描述
    public String tool_desc = "";
    //小悦助手有效期
    public int time_period = 0;
    //小悦助手Android应用索引
    public String app_index = "";
    //小悦助手Android应用数据
    public String tool_data = "";
    //小悦助手错误描述信息
    public String err_msg = "";
    
    //联想词
    public String link_word = "";

	public AnswerComponent()
	{
	}
	
	/**
	 * Arguments are assigned exactly as given, with no null replacement, and writeTo later skips
	 * any string that is null.
	 */
	public AnswerComponent(String text, String url, String resource_id, String name, String card_image, String image, 
			String content_type, String content, 
			String id, String title, String desc, String red_switch, AnswerElement element,
			String question_id, ArrayList<QuestionElement> question, String package_name, String ams_id, String group_id, 
			String tool_name, String tool_desc, int time_period, String app_index, String tool_data, String err_msg, String link_word)
	{
		this.text = text;
		this.url = url;
		this.resource_id = resource_id;
		this.name = name;
		this.card_image = card_image;
		this.image = image;
		this.content_type = content_type;
		this.content = content;

		this.id = id;
		this.title = title;
		this.desc = desc;
		this.red_switch = red_switch;
		this.element = element;
		
		this.question_id = question_id;
		this.question = question;
		
		this.package_name = package_name;
		this.ams_id = ams_id;
		this.group_id = group_id;
		this.tool_name = tool_name;
		this.tool_desc = tool_desc;
		this.time_period = time_period;
		this.app_index = app_index;
		this.tool_data = tool_data;
		this.err_msg = err_msg;
		
		this.link_word = link_word;
	}

	/**
	 * Each object field is written only when non-null, so a component built with nulls produces a
	 * message containing just the tags that were set.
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
		
		if (null != id) {
			_os.write(id, 9);
		}
		if (null != title) {
			_os.write(title, 10);
		}
		if (null != desc) {
			_os.write(desc, 11);
		}
		if (null != red_switch) {
			_os.write(red_switch, 12);
		}
		if (null != element) {
			_os.write(element, 13);
		}
		
		if (null != question_id) {
            _os.write(question_id, 14);
        }
        if (null != question) {
            _os.write(question, 15);
        }
        
        if (null != package_name) {
            _os.write(package_name, 16);
        }
        if (null != ams_id) {
            _os.write(ams_id, 17);
        }
        if (null != group_id) {
            _os.write(group_id, 18);
        }
        if (null != tool_name) {
            _os.write(tool_name, 19);
        }
        if (null != tool_desc) {
            _os.write(tool_desc, 20);
        }
        // time_period is a primitive, so it is always written, even when it is 0.
        _os.write(time_period, 21);
        if (null != app_index) {
            _os.write(app_index, 22);
        }
        if (null != tool_data) {
            _os.write(tool_data, 23);
        }
        if (null != err_msg) {
            _os.write(err_msg, 24);
        }
        if (null != link_word) {
            _os.write(link_word, 25);
        }
	}

	/**
	 * These shared instances are type templates for the stream's generic read. cache_element tells
	 * it to build an AnswerElement, and cache_question, with its one sample entry, tells it to
	 * build a list of QuestionElement.
	 */
	static AnswerElement cache_element = new AnswerElement();
	static ArrayList<QuestionElement> cache_question = new ArrayList<QuestionElement>();
	static {
        QuestionElement obj = new QuestionElement(); 
        cache_question.add(obj);
        
    }
	/**
	 * Every read here is optional. A missing string tag comes back as null rather than the
	 * empty-string default, so code that reads these fields after decoding must allow for null.
	 */
	public void readFrom(JceInputStream _is) {
		text = _is.readString(1, false);
		url = _is.readString(2, false);
		resource_id = _is.readString(3, false);
		name = _is.readString(4, false);
		card_image = _is.readString(5, false);
		image = _is.readString(6, false);
		content_type = _is.readString(7, false);
		content = _is.readString(8, false);
		id = _is.readString(9, false);
		title = _is.readString(10, false);
		desc = _is.readString(11, false);
		red_switch = _is.readString(12, false);
		element = (AnswerElement) _is.read(cache_element, 13, false);
		
		// Tags 14 and 15 hold the question fields, and tags 16 onward follow the field
		// declarations in order. A new field needs the next free tag, 26, in both writeTo and
		// readFrom.
		question_id = _is.readString(14, false);
        question = (ArrayList<QuestionElement>) _is.read(
                cache_question, 15, false);
        
        package_name = _is.readString(16, false);
        ams_id = _is.readString(17, false);
        group_id = _is.readString(18, false);
        
        tool_name = _is.readString(19, false);
        tool_desc = _is.readString(20, false);
        // When tag 21 is absent, read returns the current value of time_period, which is 0 on a
        // fresh instance.
        time_period = _is.read(time_period, 21, false);
        app_index = _is.readString(22, false);
        tool_data = _is.readString(23, false);
        err_msg = _is.readString(24, false);
        
        link_word = _is.readString(25, false);
	}
}
