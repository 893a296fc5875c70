/*
 * Plain holder of five client identity values also found in GameStaticInfo: channel, app version,
 * device id, gameso version and OS version. It has no app_key, no shared instance and no json map,
 * and its setters only assign fields.
 */
package com.game.model;

/**
 * 
 * @ClassName:     GameInfo   
 * @Description:(游戏信息)   
 *
 */
public class GameInfo {
	private String channel_id;
	private String app_version;
	private String device_id;
	private String gameso_version;
	private String os_version;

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
}
