/*
 * Holds the SDK's shared settings: mutable flags and limits, fixed keys and format strings, the
 * storage keys for saved logs, and server endpoints built from one base URL.
 */
package com.game.mds.common;

public class MdsConstants {
	public static boolean ispostonlywifi=false;
	public static boolean DebugMode = true;
	public static long kContinueSessionMillis = 6000;
	public static final String REFERRENCE_STRING = "_mds_agent_reference_string";
	public static final String SESSION_REFERENCE_STRING = "_mds_agent_session_reference_string";
	public static final String NULL_VALUE = "null";
	public static final String PlatForm = "Android";
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static String preUrl = "http://stats.example";
	public static final String MDS_VERSION_STRING = "3.7.1";
	/**
	 * A single public lock object for callers to synchronize on around saving online
	 * configuration.
	 */
	public static final Object saveOnlineConfigMutex = new Object();
	public static String baseCacheURIString = "";
	public static int maxLogFileSize = 1024 * 1024;
  /**
   * Each constant's toString gives its storage name; SendUserINFO and UserInfo both give
   * "userInfoLog", so they address the same saved data.
   */
  public static enum SaveKey {
		
		ErrorLog("errorLog"),
		SendUserINFO("userInfoLog"),
		EventData("eventLog"),
		ActivityLog("activityLog"),
		ClientData("clientDataLog"),
		UserInfo("userInfoLog");

		private String value;

		SaveKey(String value) {
			this.value = value;
		}

		@Override
		public final String toString() {
			return value;
		}
		
	}

	/**
	 * Each URL is concatenated from preUrl once, when Send is first initialized, so assigning
	 * preUrl afterwards leaves these endpoints unchanged.
	 */
	public static interface Send {
		public static final String eventUrl = preUrl + "/mds/sendEvent";
		public static final String errorUrl = preUrl + "/mds/sendErrorLog";
		public static final String clientDataUrl = preUrl
				+ "/mds/sendClientData";
		public static final String updataUrl = preUrl + "/mds/refreshVersion";
		public static final String activityUrl = preUrl
				+ "/mds/sendActivityLog";
		public static final String onlineConfigUrl = preUrl
				+ "/mds/refreshConfiguration";
		public static final String uploadUrl = preUrl + "/mds/sendLog";
		public static final String getip = preUrl + "/mds/getip/ip";
		public static final String networkData = preUrl + "/mds/sendNetworkDetail";
		public static final String gameLogin=preUrl+"/mds/sendLoginData";
        public static final String UserInfo=preUrl+"/mds/sendUserInfo";
		
	}
}
