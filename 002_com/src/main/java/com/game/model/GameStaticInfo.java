/*
 * Client launch identity (channel, app key, versions and device id), kept both in fields and in
 * the inherited json map. Each setter also writes its value into the map under the snake_case key
 * of the same name.
 */
package com.game.model;

/**
 * 
 * @ClassName:     GameStaticInfo   
 * @Description:(最主要的启动信息)   
 *
 */
public class GameStaticInfo extends CustonData {
	private String channel_id;
	private String app_key;
	private String app_version;
	private String device_id;
	private String gameso_version;
	private String os_version;
	/**
	 * getInstance creates one shared object lazily, and because it is synchronized, concurrent
	 * first calls still get the same instance. The implicit public constructor remains available,
	 * so other instances can exist alongside it.
	 */
	private static GameStaticInfo instance;
	public static synchronized GameStaticInfo getInstance(){
		if(instance == null){
			instance = new GameStaticInfo();
		}
		return instance;
	}

	public String getChannel_id() {
		return channel_id;
	}

	/**
	 * The map gains a key only once its setter runs, so appendTo on a fresh instance adds nothing.
	 */
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
		json.safePut("channel_id", channel_id);
	}
	
	public String getApp_key() {
		return app_key;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
		json.safePut("app_key", app_key);
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
		json.safePut("app_version", app_version);
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
		json.safePut("device_id", device_id);
	}

	public String getGameso_version() {
		return gameso_version;
	}

	public void setGameso_version(String gameso_version) {
		this.gameso_version = gameso_version;
		json.safePut("gameso_version", gameso_version);
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
		json.safePut("os_version", os_version);
	}
}
