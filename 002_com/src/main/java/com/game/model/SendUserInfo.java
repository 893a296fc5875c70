/*
 * Holds one player's identity and profile values, both in fields and in the inherited json map.
 * Each setter and the full constructor write the value into the map under a snake_case key. The
 * map returned by getJson or getJsonByte carries every key set so far. The two appendTo overrides
 * copy only six identity values, and they take those from the fields.
 */
package com.game.model;

import com.game.mds.common.CJsonObject;
import com.game.mds.common.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName:     SendUserInfo   
 * @Description:(用户信息表)   
 *
 */
public class SendUserInfo extends CustonData{
	/**
	 * 游戏ID
	 */
	private Long gameId;
	
	public Long getGame_id() {
		return gameId;
	}

	public void setGame_id(Long game_id) {
		this.gameId = game_id;
		json.safePut("game_id", game_id);
	}

	private Integer areaId;
	
	public Integer getArea_id() {
		return areaId;
	}

	public void setArea_id(Integer area_id) {
		this.areaId = area_id;
		json.safePut("area_id", area_id);
	}

	private Integer groupId;
	
	public Integer getGroup_id() {
		return groupId;
	}

	public void setGroup_id(Integer group_id) {
		this.groupId = group_id;
		json.safePut("group_id", group_id);
	}

	private String ptId;
	
	public String getPt_id() {
		return ptId;
	}

	public void setPt_id(String pt_id) {
		this.ptId = pt_id;
		json.safePut("pt_id", pt_id);
	}

	private String mobile;
	
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
		json.safePut("mobile", mobile);
	}

	private String userId;
	
	public String getUser_id() {
		return userId;
	}

	public void setUser_id(String user_id) {
		this.userId = user_id;
		json.safePut("user_id", user_id);
	}

	private String authType;
	private String userJob;
	private String userLevel;
	private String extKey;
	private String userGender;
	
	public String getUser_gender() {
		return userGender;
	}
	
	/**
	 * The value goes into the map under "gender", not "user_gender", so readers of the JSON must
	 * use that key.
	 */
	public void setUser_gender(String user_gender) {
		this.userGender = user_gender;
		json.safePut("gender", user_gender);
	}

	public String getAuth_type() {
		return authType;
	}

	public void setAuth_type(String auth_type) {
		this.authType = auth_type;
		json.safePut("auth_type", auth_type);
	}

	public String getUser_job() {
		return userJob;
	}

	public void setUser_job(String user_job) {
		this.userJob = user_job;
		json.safePut("user_job", user_job);
	}

	public String getUser_level() {
		return userLevel;
	}

	public void setUser_level(String user_level) {
		this.userLevel = user_level;
		json.safePut("user_level", user_level);
	}

	public String getExt_key() {
		return extKey;
	}

	public void setExt_key(String ext_key) {
		this.extKey = ext_key;
		json.safePut("ext_key", ext_key);
	}
	
	private static SendUserInfo instance;
	/**
	 * Lazily creates one shared instance under the class lock. The public constructors still allow
	 * separate objects.
	 */
	public static synchronized SendUserInfo getInstance(){
		if(instance == null){
			instance = new SendUserInfo();
		}
		return instance;
	}

	public SendUserInfo() {
	}
	
	/**
	 * The superclass constructor has already created an empty json, so every argument, null
	 * included, is passed to safePut here. The eleven keys match those the single setters use.
	 */
	public SendUserInfo(
			Long game_id,
			Integer area_id,
			Integer group_id,
			String pt_id,
			String mobile,
			String user_id,
			String auth_type,
			String user_job,
			String user_level,
			String user_gender,
			String ext_key 
			) {
		this.gameId = game_id;
		this.areaId = area_id;
		this.groupId = group_id;
		this.ptId = pt_id;
		this.mobile = mobile;
		this.userId = user_id;
		this.authType = auth_type;
		this.userJob = user_job;
		this.userLevel = user_level;
		this.userGender = user_gender;
		this.extKey = ext_key;
		json.safePut("game_id",game_id);
		json.safePut("area_id",area_id);
		json.safePut("group_id",group_id);
		json.safePut("pt_id",pt_id);
		json.safePut("mobile",mobile);
		json.safePut("user_id",user_id);
		json.safePut("ext_key",ext_key);
		json.safePut("user_level",user_level);
		json.safePut("user_job",user_job);
		json.safePut("auth_type",auth_type);
		json.safePut("gender",user_gender);
	}

	/**
	 * Copies only the game, area, group, pt, mobile and user ids, taken from the fields. Auth
	 * type, job, level, gender, ext key and any values added with jsonPut stay out of the target,
	 * though the inherited appendTo(CustonData) still copies the whole map.
	 */
	@Override
	public void appendTo(CJsonObject json) {
		json.safePut("game_id", gameId);
		json.safePut("area_id", areaId);
		json.safePut("group_id", groupId);
		json.safePut("pt_id", ptId);
		json.safePut("mobile", mobile);
		json.safePut("user_id", userId);
	};
	
	/**
	 * Copies the same six keys into a plain JSONObject. If a put fails, the copy ends at that key.
	 */
	@Override
	public void appendTo(JSONObject json) {
		try {
			json.put("game_id", gameId);
			json.put("area_id", areaId);
			json.put("group_id", groupId);
			json.put("pt_id", ptId);
			json.put("mobile", mobile);
			json.put("user_id", userId);
		} catch (JSONException jse) {
		}
	};
	

	/**
	 * Adds a key to the map without touching any field, so the matching getter does not see the
	 * value.
	 */
	public void jsonPut(String key, String value){
		try{
			json.put(key, value);
		}catch(JSONException jse){
			CommonUtil.printLog("warn", jse);
		}
	}






	@Override
	public CJsonObject getJson() {
		return json;
	}




	/**
	 * Logs the JSON text, then returns its bytes in the platform default charset.
	 */
	public byte[] getJsonByte() {
		CommonUtil.printLog("info", this.getJson().toString());
		return this.getJson().toString().getBytes();
	}
}
