/*
 * Plain mutable record of one crash report. It holds the game, area, group and user it came from,
 * client versions, network type, the activity where it happened, the stack trace text, platform,
 * time and app key. Accessors only read or assign fields, and nothing is serialized or checked
 * here.
 */
package com.game.model;

/**
 * 
 * @ClassName:     ErrorLog   
 * @Description:(崩溃日志对象)   
 *
 */
public class ErrorLog {

	/**
	 * game_id is a String here, while ClientusingLog and SendUserInfo hold it as a Long, so ids
	 * moving between them need conversion.
	 */
	private String game_id;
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
	private String network_type;
	private String activity;
	/**
	 * The stack trace is stored as one string exactly as given, with no trimming or length limit,
	 * so a long trace stays whole in memory.
	 */
	private String stacktrace;
	private String platform;
	/**
	 * time is free text, and this class fixes no format for it.
	 */
	private String time;
	/**
	 * app_key appears here and in GameStaticInfo, but not in ClientusingLog or Event.
	 */
	private String app_key;

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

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

	public String getNetwork_type() {
		return network_type;
	}

	public void setNetwork_type(String network_type) {
		this.network_type = network_type;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getStacktrace() {
		return stacktrace;
	}

	public void setStacktrace(String stacktrace) {
		this.stacktrace = stacktrace;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getApp_key() {
		return app_key;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}
}
