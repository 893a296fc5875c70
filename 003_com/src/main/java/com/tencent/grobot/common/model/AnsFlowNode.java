/*
 * Answer node holding a list of flow elements, each a list of strings, together with its title,
 * date and time-period fields. It always reports type 5.
 */
package com.tencent.grobot.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnsFlowNode extends BaseNode{
	public List<FlowElement> flowList = new ArrayList();
	public String history;//日期信息
	public String name;//标题
	public int timePeriod;//流量调查时间段
	public String flowListAction;
	public String appIndex;
	
	public static class FlowElement implements Serializable{
		public List<String> itemList;
	}

	@Override
	public int getType(){
		return 5;
	}
}
