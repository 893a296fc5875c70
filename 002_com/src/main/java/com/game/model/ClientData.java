/*
 * Plain mutable holder that describes a client device: versions, channel, hardware capability
 * flags, screen, carrier and network details, location and storage figures. All 29 fields are
 * Strings. Each accessor only reads or assigns its field, with no parsing or validation, so
 * callers must convert values themselves. Unlike the CustonData subclasses it keeps no json map,
 * so setting a field here changes nothing outside this object.
 */
package com.game.model;

/**
 * 
 * @ClassName:     ClientData   
 * @Description:(用户端信息)   
 *
 */
public class ClientData {
    /**
     * Fields start out null and stay null until their setter runs, because no constructor fills
     * them.
     */
    private String mds_version;
    private String channel_id;
    private String app_version;
    private String device_id;
    private String gameso_version;
    private String os_version;
    private String platform;
    /**
     * These capability flags are kept as text rather than booleans. Whatever string the caller
     * supplies, in any spelling, is stored and returned unchanged.
     */
    private String is_mobile_device;
    private String have_wifi;
    private String have_bluetooth;
    private String have_gps;
    private String have_gravity;
    private String resolution;
    private String device_name;
    private String manufacturer;
    private String module_name;
    private String imsi;
    private String network_type;
    private String wifi_mac;
    /**
     * Carrier and network identifiers are stored verbatim, and no format or length is checked.
     */
    private String lac;
    private String mccmnc;
    /**
     * Coordinates are strings, so the caller must parse them before doing arithmetic, and that
     * parse fails on empty or non-numeric text.
     */
    private String longitude;
    private String latitude;
    /**
     * Memory, storage, CPU and update-time values are plain strings, and this class fixes no unit
     * or format for them.
     */
    private String ram;
    private String rom;
    private String update_time;
    private String avaliablememory;
    private String cpuinfo;
    private String sdcardsize;
    /**
     * Each getter and setter pair maps one to one onto the field of the same name, so a getter
     * returns exactly the last value set, null included.
     */
    public String getMds_version() {
	return mds_version;
    }
    public void setMds_version(String mds_version) {
	this.mds_version = mds_version;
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
    public String getPlatform() {
	return platform;
    }
    public void setPlatform(String platform) {
	this.platform = platform;
    }
    public String getIs_mobile_device() {
	return is_mobile_device;
    }
    public void setIs_mobile_device(String is_mobile_device) {
	this.is_mobile_device = is_mobile_device;
    }
    public String getHave_wifi() {
	return have_wifi;
    }
    public void setHave_wifi(String have_wifi) {
	this.have_wifi = have_wifi;
    }
    public String getHave_bluetooth() {
	return have_bluetooth;
    }
    public void setHave_bluetooth(String have_bluetooth) {
	this.have_bluetooth = have_bluetooth;
    }
    public String getHave_gps() {
	return have_gps;
    }
    public void setHave_gps(String have_gps) {
	this.have_gps = have_gps;
    }
    public String getHave_gravity() {
	return have_gravity;
    }
    public void setHave_gravity(String have_gravity) {
	this.have_gravity = have_gravity;
    }
    public String getResolution() {
	return resolution;
    }
    public void setResolution(String resolution) {
	this.resolution = resolution;
    }
    public String getDevice_name() {
	return device_name;
    }
    public void setDevice_name(String device_name) {
	this.device_name = device_name;
    }
    public String getManufacturer() {
	return manufacturer;
    }
    public void setManufacturer(String manufacturer) {
	this.manufacturer = manufacturer;
    }
    public String getModule_name() {
	return module_name;
    }
    public void setModule_name(String module_name) {
	this.module_name = module_name;
    }
    public String getImsi() {
	return imsi;
    }
    public void setImsi(String imsi) {
	this.imsi = imsi;
    }
    public String getNetwork_type() {
	return network_type;
    }
    public void setNetwork_type(String network_type) {
	this.network_type = network_type;
    }
    public String getWifi_mac() {
	return wifi_mac;
    }
    public void setWifi_mac(String wifi_mac) {
	this.wifi_mac = wifi_mac;
    }
    public String getLac() {
	return lac;
    }
    public void setLac(String lac) {
	this.lac = lac;
    }
    public String getMccmnc() {
	return mccmnc;
    }
    public void setMccmnc(String mccmnc) {
	this.mccmnc = mccmnc;
    }
    public String getLongitude() {
	return longitude;
    }
    public void setLongitude(String longitude) {
	this.longitude = longitude;
    }
    public String getLatitude() {
	return latitude;
    }
    public void setLatitude(String latitude) {
	this.latitude = latitude;
    }
    public String getRam() {
	return ram;
    }
    public void setRam(String ram) {
	this.ram = ram;
    }
    public String getRom() {
	return rom;
    }
    public void setRom(String rom) {
	this.rom = rom;
    }
    public String getUpdate_time() {
	return update_time;
    }
    public void setUpdate_time(String update_time) {
	this.update_time = update_time;
    }
    /**
     * Accessor names follow the field spelling as it stands, so renaming the field's accessors
     * breaks every caller that uses these names.
     */
    public String getAvaliablememory() {
	return avaliablememory;
    }
    public void setAvaliablememory(String avaliablememory) {
	this.avaliablememory = avaliablememory;
    }
    public String getCpuinfo() {
	return cpuinfo;
    }
    public void setCpuinfo(String cpuinfo) {
	this.cpuinfo = cpuinfo;
    }
    public String getSdcardsize() {
	return sdcardsize;
    }
    public void setSdcardsize(String sdcardsize) {
	this.sdcardsize = sdcardsize;
    }	
    
    
}
