package com.minomex.tdm;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.minomex.tdm.device.DeviceInfo;
import com.minomex.tdm.system.TDMLog;

import java.util.Map;

/**
 * Java face of the MinoMex data-report library (libMinoMex, loaded by the game activity). Events,
 * binaries and the report switch go to the native reporter. Device values that Android gives are
 * read here, the others (such as QIMEI) come from the native library; none is read while device
 * info is switched off, which it is at every start until enableDeviceInfo(true).
 */
public class MinoMex {

	/** The value was read. */
	public static final int STATUS_OK = 0;
	/** Device info is switched off (enableDeviceInfo(false), or not yet switched on). */
	public static final int STATUS_DISABLED = 2;
	/** The value cannot be had: unknown key, no context yet, no permission or no value. */
	public static final int STATUS_UNAVAILABLE = 3;

	private static final String TAG = "TDM";
	private static volatile MinoMex mInstance;

	private Context mContext;
	private volatile boolean mDeviceInfoEnabled = false;

	private MinoMex(){

	}

	public static MinoMex getInstance(){
		if (mInstance == null){
			synchronized (MinoMex.class){
				if (mInstance == null){
					mInstance = new MinoMex();
				}
			}
		}
		return mInstance;
	}

	/** Keeps the app context for the device values, then initializes the reporter. */
	public void initialize(Context context){
		if (context != null){
			mContext = context.getApplicationContext();
		}
		initialize();
	}

	public void initialize(){
		TDMInit(mContext);
	}

	public void enableDeviceInfo(boolean enable){
		mDeviceInfoEnabled = enable;
		TDMEnableDeviceInfo(enable);
	}

	public DeviceInfo<String> getStringDeviceInfo(String key){
		if (!mDeviceInfoEnabled){
			return new DeviceInfo<>(STATUS_DISABLED, "");
		}
		String value = null;
		try {
			value = readStringInfo(key);
		} catch (RuntimeException ex){
			TDMLog.Warning(TAG, "device info " + key + ": " + ex);
		}
		return value == null ? new DeviceInfo<>(STATUS_UNAVAILABLE, "") : new DeviceInfo<>(STATUS_OK, value);
	}

	public DeviceInfo<Long> getLongDeviceInfo(String key){
		if (!mDeviceInfoEnabled){
			return new DeviceInfo<>(STATUS_DISABLED, 0L);
		}
		if ("TotalSpace".equals(key)){
			return new DeviceInfo<>(STATUS_OK, new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
		}
		return new DeviceInfo<>(STATUS_UNAVAILABLE, 0L);
	}

	private String readStringInfo(String key){
		if ("Model".equals(key)){
			return Build.MODEL;
		}
		if (!"AndroidID".equals(key) && !"DeviceID".equals(key) && !"MacAddr".equals(key)){
			return TDMGetDeviceInfo(key);
		}
		if (mContext == null){
			return null;
		}
		if ("AndroidID".equals(key)){
			return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if ("DeviceID".equals(key)){
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceId();
		}
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	public native void enableReport(boolean enable);

	public native void reportEvent(int srcID, String eventName, Map<String, String> eventInfo);

	public native void realTimeReportEvent(int srcID, String eventName, Map<String, String> eventInfo, boolean realTime);

	public native void reportBinary(int srcID, String eventName, byte[] data, int len);

	/** The id the native reporter registered for this install, or null before it has one. */
	public native String getTDMUID();

	private native void TDMInit(Context context);

	private native void TDMEnableDeviceInfo(boolean enable);

	private native String TDMGetDeviceInfo(String key);
}
