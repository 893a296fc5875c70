package com.tencent.grobot.common.model;

import com.tencent.grobot.presenter.jce.QuestionElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 热门问题卡片，每张卡片一个标题和若干问题
 */
public class HotQuNode extends BaseNode {
	public List<HotQuElement> hotQuItems = new ArrayList<HotQuElement>();

	public static class HotQuElement implements Serializable {
		public String title;
		public List<QuestionElement> contentList;
	}

	@Override
	public int getType() {
		return 7;
	}
}
