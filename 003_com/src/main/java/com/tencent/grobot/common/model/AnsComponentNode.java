/*
 * Answer node holding picture-style elements, with a type code that can be overridden.
 */
package com.tencent.grobot.common.model;

import java.util.ArrayList;
import java.util.List;

public class AnsComponentNode extends BaseNode{
	private int nodeType = -1;
	
	public List<PicStyleElement> nodeItemList = new ArrayList();
	
	public void setNodeType(int nodeType) {
		this.nodeType = nodeType;
	}

	@Override
	public int getType(){
		// -1 means no type was set, so the node falls back to type 6.
		return nodeType != -1 ? nodeType : 6;
	}
	
}
