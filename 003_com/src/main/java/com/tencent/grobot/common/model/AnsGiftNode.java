/*
 * Gift answer node of type 8. Its claimed status round-trips through the extra string, and its ids
 * are taken from the first gift element.
 */
package com.tencent.grobot.common.model;

import com.tencent.grobot.common.DataConvert;

import java.util.ArrayList;
import java.util.List;

public class AnsGiftNode extends BaseNode {
	public long timestamp = -1;
	
	
	public int status = 0; //1:该礼包已领取
	public String imageUrl = "";//礼包图片
	
	public List<PicStyleElement> gifList = new ArrayList();
	
	
	/**
	 * Sets the timestamp to seconds since the epoch; until this is called it stays -1.
	 */
	public void initGiftParam() {
		timestamp = System.currentTimeMillis()/1000;
	}

	@Override
	public int getType(){
		return 8;
	}
	
	@Override
	public long getTimestamp(){
		return timestamp;
	}

	@Override
	public String getExtra() {
		return String.valueOf(status); //1:该礼包已领取
	}

	@Override
	public void parseExtra(String dataString) {
		// Reverses getExtra, turning the stored status string back into an int.
		status = DataConvert.stringToInt(dataString);
	}
	
	/**
	 * Returns "" when the list is null or empty or its first item is null; only the first
	 * element's amsId is used.
	 */
	public String getAmsId(){
		String amsId = "";
		if(gifList != null && gifList.size()>0 ){
			PicStyleElement gifItem = gifList.get(0);
			if(gifItem!=null){
				amsId = gifItem.amsId;
			}
		}
		return amsId;
	}
	
	public String getGroupId(){
		String gruopId = "";
		if(gifList != null && gifList.size()>0 ){
			PicStyleElement gifItem = gifList.get(0);
			if(gifItem!=null){
				gruopId = gifItem.groupId;
			}
		}
		return gruopId;
	}
}
