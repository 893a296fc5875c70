package com.tencent.grobot.common.model;

import com.tencent.grobot.presenter.jce.OptionItem;

import java.util.ArrayList;

/**
 * 回答后附带的选项列表
 */
public class AnsOptionNode extends BaseNode {
	public ArrayList<OptionItem> optionItems;

	@Override
	public int getType() {
		return 22;
	}
}
