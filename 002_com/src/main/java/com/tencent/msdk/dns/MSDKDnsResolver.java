/*
 * Resolves a host name by racing an HTTP-based lookup against the system resolver on two worker
 * threads, while the calling thread blocks on mLock. Each worker posts its result to a handler
 * thread. The handler notifies the caller once both have answered, or once a timeout message
 * fires, and then sends an analytics report on another thread. Results are kept per domain in the
 * static dnsMap. A successful HTTP answer also schedules a cache refresh at three quarters of its
 * TTL. init(Context) must run before getAddrByName; until then dnsMap is null and every lookup
 * returns null.
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.tencent.beacon.event.UserAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MSDKDns resolver
 */
public class MSDKDnsResolver {
	
	/**
	 * One entry per domain, put in place before the network lookup starts so the worker threads
	 * write into the cached object; a later call returns the entry when its getDNS() is non-null.
	 */
	public static ConcurrentHashMap<String, DNSRequest> dnsMap; // cache result
	public HttpDnsCache mHttpDnsCache;

	/**
	 * volatile so the double-checked locking in getInstance never publishes a half-built instance.
	 */
	private static volatile MSDKDnsResolver instance = null;
	private Context mContext = null; // context
	/**
	 * getAddrByName waits on this monitor; the handler thread calls notifyAll on it when a request
	 * finishes or times out.
	 */
	private Object mLock; // thread lock
	private String keyString, keyID, isCooperator;
	private Thread mHDNSThread, mLDNSThread; // http dns thread, local dns
												// thread
	private boolean mHttpResponse = false; // http dns response flag
	private boolean mLocalResponse = false; // local dns response flag
	private boolean mTimeOutResponse = false; // timeout flag
	private HandlerThread handlerThread = new HandlerThread("HandlerThread");
	private Handler mHandler; // handler

	/**
	 * Milliseconds, used as connect and read timeout and as the delay of the timeout message;
	 * initData sets 3000 when TIME_OUT is not configured.
	 */
	private int mTimeOut; // timeout

	private Runnable mHDNSRunnable, mLDNSRunnable;

	private static final int MSG_HTTP_DNS = 1;
	private static final int MSG_LOCAL_DNS = 2;
	private static final int MSG_TIMEOUT = 3;
	private static final int MSG_REFRESH_TTL = 4;

	// singleton
	public static MSDKDnsResolver getInstance() {
		if (instance == null) {
			synchronized (MSDKDnsResolver.class) {
				if (instance == null) {
					instance = new MSDKDnsResolver();
				}
			}
		}
		return instance;
	}

	private MSDKDnsResolver() {
		// The thread must be started first, because HandlerThread.getLooper returns null for a
		// thread that is not alive.
		handlerThread.start();
		mLock = new Object();
		mHandler = new MainHandler(handlerThread.getLooper());
	}

	class MainHandler extends Handler {

		public MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Logger.i("MainHandler receive message " + msg.what);

			// Every message sent in this class carries the DNSRequest; a message with no request
			// or no domain is ignored.
			DNSRequest mRequest = (DNSRequest) msg.obj;

			if (mRequest == null || mRequest.domain == null) {
				return;
			}

			switch (msg.what) {
			case MSG_HTTP_DNS:
				processHttpDnsResult(mRequest);
				break;
			case MSG_LOCAL_DNS:
				processLocalDnsResult(mRequest);
				break;
			case MSG_TIMEOUT:
				processTimeout(mRequest);
				break;
			case MSG_REFRESH_TTL:
				HttpDnsCache.httpDNSRefreshDelay(mRequest.domain);
				break;
			}

			// Runs after each message: only when both lookups have reported and no timeout has
			// fired. It falls back to the local result if HTTP gave nothing, drops the pending
			// timeout (code 3), wakes the waiting caller and clears the flags for the next
			// request.
			if (mHttpResponse && mLocalResponse && !mTimeOutResponse) {
				if (mRequest.mHttpDns == null) {
					Logger.d("report at hdns is null and ldns back lock notify");
					mRequest.setDNS(mRequest.mLocalDns);
					tryStopThread();
				}

				mHandler.removeMessages(3);
				synchronized (mLock) {
					mLock.notifyAll();
					Logger.i("handler mLock notify");
				}

				new Thread(new ThreadReport(mRequest, false)).start();
				mHttpResponse = false;
				mLocalResponse = false;
			}
		}

	}

	// get http dns
	public String doHttpDns(DNSRequest request) {
		String msg = null;
		try {
			msg = getHttpDns(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	// get dns from dns server
	public String getHttpDns(DNSRequest msg) {
		String dns = null;
		String ips = null;
		long ttl = 0;
		String clientIP = null;

		isCooperator = ConfigManager.readValueByKey(mContext,
				ConfigManager.dnsConfigFile, "IS_COOPERATOR");
		keyString = ConfigManager.readValueByKey(mContext,
				ConfigManager.dnsConfigFile, "DNS_KEY");
		keyID = ConfigManager.readValueByKey(mContext,
				ConfigManager.dnsConfigFile, "DNS_ID");

		// decrypt string
		String decKey = HttpDns.decrypt(keyString, HttpDns.decKey);
		String decID = HttpDns.decrypt(keyID, HttpDns.decKey);

		String inputName = "ttl=1";
		String inputClientIp = "clientip=1";
		String inputID = "&id=" + decID;
		String inputContent;
		if (isCooperator != null && isCooperator.length() != 0) {
			// append id at the end
			if (isCooperator.equals("true")) {
				inputContent = "&" + inputName + inputID;
				inputName = ConfigManager.readValueByKey(mContext,
						ConfigManager.dnsConfigFile, "HTTP_DNS_COOPERATOR");
			} else {
				inputContent = "&" + inputClientIp + "&" + inputName + inputID;
				inputName = ConfigManager.readValueByKey(mContext,
						ConfigManager.dnsConfigFile, "HTTP_DNS");
			}

			// encrypt dns string
			String encName = HttpDns.encrypt(msg.domain, decKey);
			// A missing host name returns null before network type, client IP or TTL are written
			// to the request.
			if (inputName == null || inputName.length() == 0) {
				return dns;
			}
			// get current network type
			String type = HttpDnsCache.getCurrentNetworkType(mContext);
			BufferedReader reader = null;
			URLConnection con = null;
			try {

				URL url = new URL("http://" + inputName + "/d?dn=" + encName
						+ inputContent);
				Logger.i("HttpDns URL: " + url);
				con = url.openConnection();
				con.setConnectTimeout(mTimeOut);
				con.setReadTimeout(mTimeOut);
				reader = new BufferedReader(new InputStreamReader(
						con.getInputStream()));

				// each line is either "ips|clientip,ttl" or "ips,ttl"
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}

					ips = HttpDns.decrypt(line, decKey);
					Logger.i("HttpDnsServer response ips are " + ips);

					if (ips.contains("|")) {
						String[] iplists = null;
						String iplist = ips.substring(0, ips.indexOf("|"));
						String result = ips.substring(ips.indexOf("|") + 1,
								ips.length());
						boolean mFlag = false;
						if (iplist == null || iplist.length() == 0)
							continue;
						// Each entry of a ';'-separated list must pass isIPValidity; the first
						// invalid entry rejects the whole line.
						if (iplist.contains(";")) {
							iplists = iplist.split(";");
							for (int i = 0; i < iplists.length; i++) {
								mFlag = HttpDns.isIPValidity(iplists[i]);
								if (mFlag == false) {
									break;
								}
							}
						} else {
							mFlag = HttpDns.isIPValidity(iplist);
						}
						if (mFlag) {
							if (result != null && result.contains(",")) {
								clientIP = result.substring(0,
										result.indexOf(","));
								String ttls = result.substring(
										result.indexOf(",") + 1,
										result.length());
								if (ttls != null) {
									// A non-numeric TTL throws NumberFormatException, which the
									// IOException handler does not catch; it reaches doHttpDns,
									// which returns null.
									ttl = Long.valueOf(ttls);
								}
							}
							dns = iplist;
						}
					} else if (ips.contains(",")) {
						boolean mFlag = false;
						String iplist = ips.substring(0, ips.indexOf(","));
						String ttls = ips.substring(ips.indexOf(",") + 1,
								ips.length());
						if (iplist == null || iplist.length() == 0)
							continue;
						if (iplist.contains(";")) {
							String[] iplists = iplist.split(";");
							for (int i = 0; i < iplists.length; i++) {
								mFlag = HttpDns.isIPValidity(iplists[i]);
								if (mFlag == false) {
									break;
								}
							}
						} else {
							mFlag = HttpDns.isIPValidity(iplist);
						}
						if (mFlag) {
							if (ttls != null) {
								ttl = Long.valueOf(ttls);
							}
							dns = iplist;
						}
					}
				}
				reader.close(); // close reader
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Written even when no line was accepted, in which case ttl is 0 and clientIP is null.
			msg.setType(type);
			msg.mClientIP = clientIP;
			msg.setTTL(ttl);
			Logger.i("GetHttpDns network type is " + type + ",ttl is " + ttl
					+ ",clientip is " + clientIP + ",dns is " + dns);
		}
		return dns;
	}

	// get dns from local dns
	public String doLocalDns(String domain) {
		String msg = null;
		try {
			// Returns only the first address found; an unresolvable name yields null.
			msg = InetAddress.getByName(domain).getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return msg;
	}

	// process HttpDns result
	private void processHttpDnsResult(DNSRequest mRequest) {
		Logger.i("processHttpDnsResult");
		mHttpResponse = true;
		if(mRequest.mHttpDns != null){
			Logger.i("processHttpDnsResult lock notify");
			long ttl = mRequest.getTTL();
			Logger.i("httpDNSRefreshDelay clean cache, ttl is "
					+ ttl);
	
			mHandler.removeMessages(MSG_REFRESH_TTL, mRequest);
			
			if(ttl != 0){
				Message msg = Message.obtain();
				msg.what = MSG_REFRESH_TTL;
				msg.obj = mRequest;
				mHandler.sendMessageDelayed(msg, (long) (ttl*0.75*1000));			
			}
		}
		mHDNSThread = null;
	}

	// process local dns result
	private void processLocalDnsResult(DNSRequest mRequest) {
		Logger.i("processLocalDnsResult");
		mLocalResponse = true;
		mLDNSThread = null;
	}

	// process timeout
	private void processTimeout(DNSRequest mRequest) {
		Logger.i("processTimeout mTimeOut is " + mTimeOut + " lock notify");
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		mTimeOutResponse = true;
		mHttpResponse = false;
		mLocalResponse = false;

		if (mRequest.mHttpDns == null) {
			mRequest.setHttpDnsTime(mTimeOut);
		}
		if (mRequest.mLocalDns == null) {
			mRequest.setLocalDnsTime(mTimeOut);
		}

		if (mRequest.mHttpDns != null) {
			
			mRequest.setDNS(mRequest.mHttpDns);
		} else {
			mRequest.setDNS(mRequest.mLocalDns);
		}
		tryStopThread();
		synchronized (mLock) {
			Logger.i("process timeout mLock notify");
			mLock.notifyAll();
		}
		new Thread(new ThreadReport(mRequest, false)).start();
	}

	/**
	 * Does not interrupt running threads. It drops the references and clears each runnable's flag,
	 * so a lookup still in progress discards its result instead of posting it.
	 */
	private void tryStopThread() {
		if (mHDNSThread != null) {
			mHDNSThread = null;
		}
		if (mLDNSThread != null) {
			mLDNSThread = null;
		}
		if (mHDNSRunnable != null) {
			((ThreadHttpDns) mHDNSRunnable).setFlag(false);
		}
		if (mLDNSRunnable != null) {
			((ThreadLocalDns) mLDNSRunnable).setFlag(false);
		}
	}

	// Thread HttpDns
	class ThreadHttpDns implements Runnable {
		/**
		 * volatile because tryStopThread sets it from another thread while run() reads it.
		 */
		private volatile boolean flag = true;

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		private DNSRequest mHttpDnsRequest;

		public ThreadHttpDns(DNSRequest mHttpDnsRequest) {
			this.mHttpDnsRequest = mHttpDnsRequest;
		}

		@Override
		public void run() {
			if (flag == false) {
				return;
			}

			mHttpDnsRequest.mHttpDnsStart = System.currentTimeMillis();
			try {
				mHttpDnsRequest.mHttpDns = doHttpDns(mHttpDnsRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Checked again after the blocking lookup: a stopped runnable posts no message,
			// although the raw answer is already stored in mHttpDns.
			if (flag == false) {
				return;
			}
			// Only a non-null answer sets the final DNS, leaving the field free for the local
			// fallback.
			if(mHttpDnsRequest.mHttpDns != null){
				mHttpDnsRequest.setDNS(mHttpDnsRequest.mHttpDns);
			}
			long costtime = System.currentTimeMillis()
					- mHttpDnsRequest.mHttpDnsStart;
			mHttpDnsRequest.setHttpDnsTime(costtime);
			Message msg = new Message();
			msg.what = MSG_HTTP_DNS;
			msg.obj = mHttpDnsRequest;
			mHandler.sendMessage(msg);
		}
	}

	// Thread LocalDns
	class ThreadLocalDns implements Runnable {
		private volatile boolean flag = true;

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		private DNSRequest mLocalDnsRequest;

		public ThreadLocalDns(DNSRequest mLocalDnsRequest) {
			this.mLocalDnsRequest = mLocalDnsRequest;
		}

		@Override
		public void run() {
			if (flag == false) {
				return;
			}

			mLocalDnsRequest.mLocalDnsStart = System.currentTimeMillis();
			try {
				mLocalDnsRequest.mLocalDns = doLocalDns(mLocalDnsRequest
						.getDomain());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (flag == false) {
				return;
			}
			long costtime = System.currentTimeMillis()
					- mLocalDnsRequest.mLocalDnsStart;
			mLocalDnsRequest.setLocalDnsTime(costtime);
			Logger.i("LocalDns is " + mLocalDnsRequest.mLocalDns
					+ ", LocalDns cost time is " + costtime);

			// Posts to the handler thread; processing there happens in message order, one message
			// at a time.
			mHandler.obtainMessage(MSG_LOCAL_DNS, mLocalDnsRequest)
					.sendToTarget();
		}
	}

	// resolve domain, from cache first, otherwise from network
	public synchronized String getAddrByName(String domain) {
		Logger.i("getAddrByName start domain is " + domain);
		// Stops runnables left over from an earlier call that timed out, so their late results are
		// not posted.
		tryStopThread();
		DNSRequest request = new DNSRequest();
		if (domain == null || dnsMap == null) {
			return null;
		}

		// dns cache first
		if (dnsMap.get(domain) != null) {
			if (dnsMap.get(domain).getDNS() != null) {
				Logger.d("Get dns from cache are "
						+ dnsMap.get(domain).getDNS());

				new Thread(new ThreadReport(dnsMap.get(domain), true)).start();
				return dnsMap.get(domain).getDNS();
			}
		}
		dnsMap.put(domain, request);
		dnsMap.get(domain).setDomain(domain);

		// synchronize
		synchronized (mLock) {
			Logger.i("getAddrByName mLock");
			mTimeOutResponse = false;
			mHDNSRunnable = new ThreadHttpDns(request);
			mHDNSThread = new Thread(mHDNSRunnable);
			mHDNSThread.start();

			mLDNSRunnable = new ThreadLocalDns(request);
			mLDNSThread = new Thread(mLDNSRunnable);
			mLDNSThread.start();
			Logger.i("getAddrByName start4");
			// Removes any timeout still queued from a previous request before posting this one's.
			mHandler.removeMessages(MSG_TIMEOUT);
			Message msg = new Message();
			msg.what = MSG_TIMEOUT;
			msg.obj = request;
			mHandler.sendMessageDelayed(msg, mTimeOut);
			try {
				mLock.wait();
				Logger.i("getAddrByName start5");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// return dns
		Logger.d("Get dns from network are " + dnsMap.get(domain).getDNS()
				+ ",hdns is " + dnsMap.get(domain).mHttpDns + ",localDns is "
				+ dnsMap.get(domain).mLocalDns + ",domain is "
				+ dnsMap.get(domain).getDomain());
		// May be null when neither lookup produced an address.
		return dnsMap.get(domain).getDNS();
	}

	class ThreadReport implements Runnable {
		private DNSRequest mReportRequest;
		private boolean isCache = false;

		/**
		 * The Boolean argument is unboxed into the primitive field, so passing null would throw.
		 */
		public ThreadReport(DNSRequest mReportRequest, Boolean curCache) {
			this.mReportRequest = mReportRequest;
			this.isCache = curCache;
		}

		@Override
		public void run() {
			if (mReportRequest == null) {
				return;
			}

			// Device ID, SDK version and, for cooperator mode, the app ID from config are filled
			// in before the parameter map is built.
			mReportRequest.imei = getIMEI();
			mReportRequest.version = ConfigManager.readValueByKey(mContext,
					ConfigManager.dnsConfigFile, "VERSION");
			if (isCooperator != null && isCooperator.equals("true")) {
				mReportRequest.appID = ConfigManager.readValueByKey(mContext,
						ConfigManager.dnsConfigFile, "COOPERATOR_APPID");
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("appID", mReportRequest.appID);
			params.put("openID", mReportRequest.openID);
			params.put("isCache", String.valueOf(isCache));
			params.put("dns", mReportRequest.getDNS());
			params.put("userID", mReportRequest.imei);
			params.put("sdk_Version", mReportRequest.version);
			params.put("netType", mReportRequest.getType());
			params.put("ttl", mReportRequest.getTTL()+"");
			params.put("domain", mReportRequest.getDomain());
			params.put("hdns_ip", mReportRequest.mHttpDns);
			params.put("ldns_ip", mReportRequest.mLocalDns);
			params.put("clientIP", mReportRequest.mClientIP);
			params.put("hdns_time", mReportRequest.getHttpDnsTime() + "");
			params.put("ldns_time", mReportRequest.getLocalDnsTime() + "");

			for (Object s : params.keySet()) {
				Logger.i(s + " : " + params.get(s));
			}
			// Cost is measured from the HTTP start time; for a cache hit that is the start time of
			// the original network lookup.
			reportDNSEvent(mReportRequest.mHttpDnsStart, true, params);
		}
	}

	public void init(Context mContext) {
		this.mContext = mContext;
		initData(this.mContext);
	}

	/**
	 * Creates a new, empty dnsMap, so calling init again drops all cached entries. IS_DEBUG counts
	 * as on only when its trimmed value equals "true".
	 */
	private void initData(Context context) {
		mHttpDnsCache = new HttpDnsCache();
		dnsMap = new ConcurrentHashMap<String, DNSRequest>();
		String timeOut = ConfigManager.readValueByKey(mContext,
				ConfigManager.dnsConfigFile, "TIME_OUT");
		String isDebug = ConfigManager.readValueByKey(mContext,
				ConfigManager.dnsConfigFile, "IS_DEBUG");
		if (timeOut != null && timeOut.length() != 0) {
			// A non-numeric TIME_OUT value throws NumberFormatException out of init.
			mTimeOut = Integer.valueOf(timeOut);
		} else {
			mTimeOut = 3000;
		}
		if (isDebug != null && "true".equals(isDebug.trim())) {
			Logger.isDebug = true;
		} else {
			Logger.isDebug = false;
		}
	}

	/**
	 * Uses mContext, so it needs init to have run; the value comes straight from
	 * TelephonyManager.getDeviceId.
	 */
	public String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = telephonyManager.getDeviceId();
		return deviceID;
	}

	/**
	 * Sends the event with the elapsed milliseconds since httpDnsStart and -1 as the fourth
	 * argument; bSuccess is passed through unchanged.
	 */
	public void reportDNSEvent(long httpDnsStart, boolean bSuccess,
			Map<String, String> reportParams) {
		long defaultParam = -1;
		long costtime = System.currentTimeMillis() - httpDnsStart;
		Logger.i("WGGetHostByName reportDNSEvent to beacon begin");
		UserAction.onUserAction("WGGetHostByName", bSuccess, costtime,
				defaultParam, reportParams, false);
	}

}
