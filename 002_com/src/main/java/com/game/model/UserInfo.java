/*
 * Plain mutable holder of a user's game, area, group and account ids, plus the client channel, app
 * version, device and version details. Its eleven fields are only read and assigned by their
 * accessors, with no json map or validation.
 */
package com.game.model;

/**
 * 
 * @ClassName:     UserInfo   
 * @Description:(用户信息)   
 *
 */
public class UserInfo {
	/**
	 * game_id is a String here but a Long in SendUserInfo and ClientusingLog, so copying between
	 * them needs explicit conversion, and a non-numeric id cannot become a Long.
	 */
	private String game_id;
	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	private Integer area_id;

	public Integer getArea_id() {
		return area_id;
	}

	public void setArea_id(Integer area_id) {
		this.area_id = area_id;
	}

	private Integer group_id;

	public Integer getGroup_id() {
		return group_id;
	}

	public void setGroup_id(Integer group_id) {
		this.group_id = group_id;
	}

	private String pt_id;

	public String getPt_id() {
		return pt_id;
	}

	public void setPt_id(String pt_id) {
		this.pt_id = pt_id;
	}

	private String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	private String user_id;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	private String channel_id;

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	private String app_version;

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	private String device_id;

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	private String gameso_version;

	public String getGameso_version() {
		return gameso_version;
	}

	public void setGameso_version(String gameso_version) {
		this.gameso_version = gameso_version;
	}

	private String os_version;

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}
}
