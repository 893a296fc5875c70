/*
 * Describes one timed activity inside a session and keeps each value twice: in a field read by the
 * getter, and in the inherited json map under a snake_case key. Each setter updates both copies,
 * so the map holds only the keys whose setters have run.
 */
package com.game.model;

/**
 * 
 * @ClassName:     Cocox2dActivity   
 * @Description:(CocoX2d模式)   
 *
 */
public class Cocox2dActivity extends CustonData{

	/**
	 * session ID
	 */
	private String sessionId;
	
	/**
	 * The getter reads only the field, so if json is replaced through setJson the getters keep
	 * returning the old values.
	 */
	public String getSession_id() {
		return sessionId;
	}

	public void setSession_id(String session_id) {
		this.sessionId = session_id;
		json.safePut("session_id", session_id);
	}

	/**
	 * activity名字
	 */
	private String activity;
	
	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
		json.safePut("activity", activity);
	}

	/**
	 * Activity的持续时间
	 */
	private Long duration;
	
	public Long getDuration() {
		return duration;
	}

	/**
	 * Duration enters the map as a Long, while start and end times enter as strings.
	 */
	public void setDuration(Long duration) {
		this.duration = duration;
		json.safePut("duration", duration);
	}

	/**
	 * 启动时间
	 */
	private String startTime;
	
	public String getStart_time() {
		return startTime;
	}

	public void setStart_time(String start_time) {
		this.startTime = start_time;
		json.safePut("start_time", start_time);
	}

	/**
	 * 结束时间
	 */
	private String endTime;
	
	public String getEnd_time() {
		return endTime;
	}

	public void setEnd_time(String end_time) {
		this.endTime = end_time;
		json.safePut("end_time", end_time);
	}
}
