/*
 * Timestamp marker node that always reports type 31.
 */
package com.tencent.grobot.common.model;

public class TimestampNode extends BaseNode{
	public long timestamp = 0;
	public boolean isShowLatestTime = false;
	
	@Override
	public int getType(){
		return 31;
	}
	
	@Override
	public String getExtra(){
		return String.valueOf(isShowLatestTime);
	}
	
	@Override
	public void parseExtra(String str){
		// Ignores the given string, so a true flag written by getExtra comes back as false.
		isShowLatestTime = false;
	}
	
}
