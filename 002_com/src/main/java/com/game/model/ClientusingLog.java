/*
 * Plain mutable record of one client usage entry. It holds the game, area and group the entry
 * belongs to, the user and device that produced it, the session and activity, and when it ran.
 * Accessors only read or assign their field. Nothing is checked or derived, so duration is not
 * computed from start_time and end_time here.
 */
package com.game.model;

/**
 * 
 * @ClassName:     ClientusingLog   
 * @Description:(用户操作日志)   
 *
 */
public class ClientusingLog {
    /**
     * game_id is a Long and area_id and group_id are Integers, so a String id such as the ones
     * ErrorLog and UserInfo hold must be converted first.
     */
    private Long game_id;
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
    private String session_id;
    private String activity;
    /**
     * Times and duration are kept as text. ActivityUsingTime holds Dates and Cocox2dActivity holds
     * a Long duration, so values moving between these types need explicit formatting or parsing.
     */
    private String start_time;
    private String end_time;
    private String duration;

    public Long getGame_id() {
        return game_id;
    }

    public void setGame_id(Long game_id) {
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

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * Returns whatever string was set, or null, so an empty or non-numeric duration passes through
     * unchanged.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

}
