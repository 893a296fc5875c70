/*
 * Collects battery level, charging state and network type from system broadcasts and passes them
 * to a Lua function as one string. onReceive updates the static fields energy, chargeType and
 * netInfo, then calls handlerSysFun, which calls into Lua only once a function id is set and both
 * battery and network data are known. Since those fields are static they carry over to a new
 * receiver instance, while the semaphore belongs to each instance. setSysInfoCallback stores the
 * Lua function id and pushes the state gathered so far straight away.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import java.util.concurrent.Semaphore;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SysInfoReceiver extends BroadcastReceiver {
	/**
	 * Lua function id; 0 means none yet, and handlerSysFun then sends nothing.
	 */
	static private int sysInfoChangeFun = 0;
	/**
	 * Battery level from the last ACTION_BATTERY_CHANGED; stays 0 until one arrives, and
	 * handlerSysFun sends nothing while it is 0.
	 */
	static private int energy = 0;
	/**
	 * Empty until the first network broadcast; handlerSysFun waits for it.
	 */
	static private String netInfo = "";
	/**
	 * Holds codes 1 to 7 as mapped in onReceive; starts at 5, the unknown code.
	 */
	static private int chargeType = 5;
	
	/**
	 * Three permits; onReceive and handlerSysFun each take one at a time.
	 */
	final Semaphore semp = new Semaphore(3);
	Context context;
	/**
	 * The context is kept for the network queries in getNetData; Utils compares it to decide
	 * whether to build a new receiver.
	 */
	public SysInfoReceiver(Context con) {
		context = con;

	}

	// 接收广播:
	@Override
	public void onReceive(Context context, Intent intent) {	
        try {
			semp.acquire();
			
			// All four network actions just refresh netInfo from the current active network, not
			// from the intent's extras.
			if ( (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) ) {
				getNetData();
			} else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){			
				getNetData();
			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				getNetData();
			}
			
	    	if ( (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) ) {
	    		getNetData();
	    	}
	    	if ( (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) ) {
	    		//获取当前电量
	    		
			    energy = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0); 
			    		    	
	    		//手机电池充电状态 BatteryManager.EXTRA_STATUS -> chargeType：
		    	//BatteryManager.BATTERY_STATUS_UNKNOWN -> 5 未知充电状态
		    	//BatteryManager.BATTERY_STATUS_CHARGING -> 1 正在充电
		    	//BatteryManager.BATTERY_STATUS_DISCHARGING -> 2 正在放电
		    	//BatteryManager.BATTERY_STATUS_NOT_CHARGING -> 3 没有处于充电状态
		    	//BatteryManager.BATTERY_STATUS_FULL -> 4 已经充满电
	    		int chargerStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
	    		// The status gives a first value that the plugged switch below can overwrite.
	    		switch (chargerStatus) {
	    		case BatteryManager.BATTERY_STATUS_UNKNOWN:
	    			chargeType = 5;
	    			break;
	    		case BatteryManager.BATTERY_STATUS_CHARGING:
	    			chargeType = 1;
	    			break;
	    		case BatteryManager.BATTERY_STATUS_DISCHARGING:
	    			chargeType = 2;
	    			break;
	    		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
	    			chargeType = 3;
	    			break;
	    		case BatteryManager.BATTERY_STATUS_FULL:
	    			chargeType = 4;
	    			break;
	    		default:
	    			break;
	    		}
	    			
	    		//充电连接状态 BatteryManager.EXTRA_PLUGGED -> chargeType：
	    		//BatteryManager.BATTERY_PLUGGED_AC -> 6 当前手机正在使用AC充电器供电
	    		//BatteryManager.BATTERY_PLUGGED_USB -> 7 当前手机正在使用USB供电
	    		switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)) {
	    		// A plug type wins over the status: charging over USB sets 1 and then 7; with no
	    		// plugged extra the AC default gives 6, and other plug values, such as 0 when
	    		// unplugged, keep the status code.
	    		case BatteryManager.BATTERY_PLUGGED_AC: 		
	    			chargeType = 6;
	    			break;
	    		case BatteryManager.BATTERY_PLUGGED_USB: 			
	    			chargeType = 7;
	    			break;
	    		}
	    	}
	    	
	    	// The permit goes back before handlerSysFun, which takes one of its own.
	    	semp.release();
	    	// Lua hears of every change.
	    	handlerSysFun();
	    	
        } catch ( InterruptedException e) {
		    e.printStackTrace();
        }
	}
	
	private void getNetData() {
		
        // Builds netInfo as "netType:N****net_level:L", where L is 100 for every type but 5, which
        // uses getStrength, e.g. "netType:5****net_level:55".
        int netType = getNetWorkType(context);
        switch (netType) {
        case 0:
        	netInfo = "netType:0****net_level:100";
        	break;
        	
        case 1:
        	netInfo = "netType:1****net_level:100";
        	break;
        	
        case 2:
          	netInfo = "netType:2****net_level:100";
          	break;
          	
        case 3:
        	netInfo = "netType:3****net_level:100";
        	break;

        case 4:
        	netInfo = "netType:4****net_level:100";
        	break;

        case 5:
        	
        	netInfo = "netType:5****net_level:" + Integer.toString(getStrength(context));
        	break;
        }
        
        return ;
	}
	
    // 0: 无网络, 2: 2G, 3: 3G, 4: 4G, 5: WIFI
    private int getNetWorkType(Context context) {
    	int mNetWorkType = 0;
    	ConnectivityManager connectivityManager = (ConnectivityManager) context
    			.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    	// No active network, or one not connected, gives 0; a connected type other than Wi-Fi or
    	// mobile also stays 0.
    	if (networkInfo != null && networkInfo.isConnected()) {
    		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
    			mNetWorkType = 5;
    		else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
    			String subtypeName = networkInfo.getSubtypeName();
    			// 2G subtypes and LTE return at once; the 3G group and any other subtype set 3 and
    			// fall through to the end.
    			switch (networkInfo.getSubtype()) {
    			case TelephonyManager.NETWORK_TYPE_GPRS:
    			case TelephonyManager.NETWORK_TYPE_EDGE:
    			case TelephonyManager.NETWORK_TYPE_CDMA:
    			case TelephonyManager.NETWORK_TYPE_1xRTT:
    			case TelephonyManager.NETWORK_TYPE_IDEN:
    				return 2;
    			case TelephonyManager.NETWORK_TYPE_UMTS:
    			case TelephonyManager.NETWORK_TYPE_EVDO_0:
    			case TelephonyManager.NETWORK_TYPE_EVDO_A:
    			case TelephonyManager.NETWORK_TYPE_HSDPA:
    			case TelephonyManager.NETWORK_TYPE_HSUPA:
    			case TelephonyManager.NETWORK_TYPE_HSPA:
    			case TelephonyManager.NETWORK_TYPE_EVDO_B:
    			case TelephonyManager.NETWORK_TYPE_EHRPD:
    			case TelephonyManager.NETWORK_TYPE_HSPAP:
    				mNetWorkType = 3;
    				break;
    			case TelephonyManager.NETWORK_TYPE_LTE:
    				return 4;
    			default:
    				// 其余移动网络都按3G处理
    				if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA")
    						|| subtypeName.equalsIgnoreCase("CDMA2000")) {
    					mNetWorkType = 3;
    				} else {
    					mNetWorkType = 3;
    				}
    				break;
    			}
    		}
    	} else {
    		mNetWorkType = 0;
    	}
    	return mNetWorkType;
    }
    
    public int getStrength(Context pContext) {       
          WifiManager wifiManager = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE); 
          // A null BSSID means no Wi-Fi association, which gives 0.
          if (wifiManager.getConnectionInfo().getBSSID() != null) {   
             // RSSI is negative dBm, so -55 becomes 55; a larger number here means a weaker
             // signal.
             int strength = Math.abs(wifiManager.getConnectionInfo().getRssi());
             return strength;
         }
          
        return 0;
    }
    
    public void handlerSysFun()
    {
    	try {
    		semp.acquire();
    		
    		// Each early exit gives its permit back, so none is lost while data is still missing.
    		if( 0 == sysInfoChangeFun ) {
    			semp.release();
    			return ;
    		}
    		
    		if ( netInfo.equals("")) {
    			semp.release();
    			return ;
    		}
    		
    		if ( 0 == energy ) {
    			semp.release();
    			return ;
    		}
    		
			// Sends e.g. "energy:80****chargeType:7****netType:5****net_level:55" to the Lua
			// function.
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sysInfoChangeFun, "energy:" + Integer.toString(energy) + "****chargeType:" + Integer.toString(chargeType)+"****" + netInfo);
			
			semp.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    public void setSysInfoCallback(final int luaFun) {
    	
    	sysInfoChangeFun = luaFun;
    	
    	// Passes any state already gathered to the new function, provided battery and network data
    	// are both in.
    	handlerSysFun();
    	
    }
}
