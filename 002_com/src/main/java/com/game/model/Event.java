/*
 * Plain mutable record of one statistics event. It holds the area, group and user context, client
 * versions, an event id, when the event happened, the activity it belongs to and a label. Unlike
 * ErrorLog and ClientusingLog it has no game_id field. Accessors only read or assign.
 */
package com.game.model;

/**
 * 
 * @ClassName:     Event   
 * @Description:(统计事件对象)   
 *
 */
public class Event {

	private Integer area_id;
	private Integer group_id;
	private String pt_id;
	private String mobile;
	private String user_id;
	private String channel_id;
	private String app_version;
	private String device_id;
	private String gameso_version;
	private String os_version;
	/**
	 * event_id and label are free strings, and no set of allowed ids is enforced here, so any
	 * text, an empty string or null is kept as given.
	 */
	private String event_id;
	/**
	 * time is text with no format fixed here, as in ErrorLog.
	 */
	private String time;
	private String activity;
	private String label;

	public Integer getArea_id() {
		return area_id;
	}

	public void setArea_id(Integer area_id) {
		this.area_id = area_id;
	}

	public Integer getGroup_id() {
		return group_id;
	}

	public void setGroup_id(Integer group_id) {
		this.group_id = group_id;
	}

	public String getPt_id() {
		return pt_id;
	}

	public void setPt_id(String pt_id) {
		this.pt_id = pt_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getGameso_version() {
		return gameso_version;
	}

	public void setGameso_version(String gameso_version) {
		this.gameso_version = gameso_version;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public String getEvent_id() {
		return event_id;
	}

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
