/*
 * Holds a start Date, an end Date and a session id for one timed span, and derives the span's
 * length from the two dates.
 */
package com.game.model;

import java.util.Date;

public class ActivityUsingTime {

	private Date startTime;
	private Date endTime;
	private String sessionId;
	public String getSession_id() {
		return sessionId;
	}
	public void setSession_id(String session_id) {
		this.sessionId = session_id;
	}
	public Date getStart_time() {
		return startTime;
	}
	public void setStart_time(Date start_time) {
		this.startTime = start_time;
	}
	public Date getEnd_Time() {
		return endTime;
	}
	public void setEnd_Time(Date end_time) {
		this.endTime = end_time;
	}
	/**
	 * Returns endTime minus startTime in milliseconds, or 0 if either date is unset. For example,
	 * a start at 1000 and an end at 4500 gives 3500.
	 */
	public Long getDurationTime() {
		if(startTime != null && endTime != null)
		return endTime.getTime() - startTime.getTime();
		else
		return new Long(0);
	}
	
}
