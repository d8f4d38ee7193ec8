/*
 * Drives one rewarded-video ad from Unity: PlayAds registers device identifiers once, builds a
 * single shared TangramRewardAD with login parameters on first use, then calls ShowAds. ShowAds
 * either shows a loaded, unshown, unexpired ad or starts a new load. On load,
 * GDTRewardVideoListener sets AdLoaded and calls ShowAds again, so a request that needs a load
 * completes in two passes. The static AdLoaded and CanReward flags are shared with that listener,
 * which reports the outcome through the GDTCallback stored by the latest PlayAds call.
 */
package com.tencent.pocket;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.constants.LoginType;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.DeviceInfoSetting;
import com.qq.e.tg.rewardAD.TangramRewardAD;
import com.unity3d.player.UnityPlayer;

public class AdsJNI {
    public static final String adsAppId = "YOUR_GDT_APP_ID";
    public final static String adsPosId = "YOUR_GDT_POS_ID";
    /**
     * Safety margin in milliseconds: ShowAds treats an ad as expired this long before its reported
     * expiry timestamp.
     */
    public final static long detal = 1000;
    /**
     * Set only after the identifiers reach GlobalSetting, so an exception thrown before that point
     * lets a later PlayAds retry.
     */
    public static boolean IsInit = false;

    /**
     * Set by onADLoad, and cleared whenever ShowAds falls back to loading or PlayAds builds a new
     * ad object.
     */
    public static boolean AdLoaded = false;
    /**
     * Set by onReward(RewardResult) and read on close to choose success or failure.
     */
    public static boolean CanReward = false;

    /**
     * Created once and then reused, so loginType, loginAppID and loginOpenID only take effect on
     * the first PlayAds call.
     */
    private static TangramRewardAD rewardVideoAD;
    /**
     * Overwritten by each PlayAds call; the Call* methods forward to whichever callback was
     * registered last.
     */
    private static GDTCallback callback;

    /**
     * The callback is stored before any load starts, so listener events for this request reach it.
     */
    public static void PlayAds(int loginType, String loginAppID, String loginOpenID, GDTCallback cb) {
        SetDeviceInfo();
        callback = cb;
        Log.i("AdsJNI in Android", "rewardVideoAD == null ? " + (rewardVideoAD == null));
        if (rewardVideoAD == null) {

            Log.i("AdsJNI in Android", "Init rewardVideoAD");

            Log.i("AdsJNI in Android", "Use UnityPlayer.currentActivity.getApplicationContext()");
            // Needs UnityPlayer.currentActivity to be set when this runs; only its application
            // context is passed on.
            rewardVideoAD = new TangramRewardAD(UnityPlayer.currentActivity.getApplicationContext(), adsAppId, adsPosId, new GDTRewardVideoListener());

            LoadAdParams loadAdParams = new LoadAdParams();
            // loginType 2 maps to LoginType.QQ, 1 to LoginType.WeiXin, and any other value, such
            // as 0, to LoginType.Unknow.
            if (loginType == 2)
                loadAdParams.setLoginType(LoginType.QQ);
            else if (loginType == 1)
                loadAdParams.setLoginType(LoginType.WeiXin);
            else
                loadAdParams.setLoginType(LoginType.Unknow);

            loadAdParams.setLoginAppId(loginAppID);
            loadAdParams.setLoginOpenid(loginOpenID);
            rewardVideoAD.setLoadAdParams(loadAdParams);

            // A fresh ad object has nothing loaded, so the ShowAds call below takes its load path.
            AdLoaded = false;
        }
        ShowAds();
    }

    public static void SetDeviceInfo() {
        try {
            // Runs the identifier collection at most once successfully per process.
            if (!IsInit) {
                Log.i("AdsJNI in Android", "GDT SDK try GetDeviceInfo");
                DeviceInfoSetting deviceinfo = new DeviceInfoSetting();
                Context context = UnityPlayer.currentActivity.getApplicationContext();
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Each setter catches its own exceptions, so one unavailable identifier does not
                // stop the others from being stored.
                SetDeviceID(telephonyManager, deviceinfo);
                SetIMEI(telephonyManager, deviceinfo);
                SetIMsi(telephonyManager, deviceinfo);
                SetAndroidid(context, deviceinfo);
                // Pushed to the SDK's global settings before PlayAds constructs the ad object.
                GlobalSetting.setDeviceInfoSetting(deviceinfo);
                IsInit = true;
            }
        } catch (Exception e) {
            Log.i("AdsJNI in Android", "GDT SDK GetDeviceInfo error: " + e.getMessage());
        }
    }

    public static void SetDeviceID(TelephonyManager telephonyManager, DeviceInfoSetting deviceInfoSetting) {
        try {
            String deviceid = "";
            // getDeviceId is read only below Android Q; from Q on the value stays empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                deviceid = telephonyManager.getDeviceId();
            }
            if (deviceid == null)
                deviceid = "";
            // The same identifier is written under two keys, and an empty string under a third.
            deviceInfoSetting.setDeviceInfoValue(110, deviceid);
            deviceInfoSetting.setDeviceInfoValue(111, deviceid);
            deviceInfoSetting.setDeviceInfoValue(112, "");
            Log.i("AdsJNI in Android", "GDT SDK SetDeviceID. deviceid: " + deviceid);
        } catch (Exception e) {
            Log.i("AdsJNI in Android", "GDT SDK SetDeviceID error: " + e.getMessage());
        }
    }

    public static void SetIMEI(TelephonyManager tm, DeviceInfoSetting deviceInfoSetting) {
        try {
            String imei = "";
            // getImei is only called from Android O on; older devices send an empty value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.getImei();
            }
            if (imei == null)
                imei = "";
            // As in SetDeviceID, one value goes under two keys and an empty string under a third.
            deviceInfoSetting.setDeviceInfoValue(101, imei);
            deviceInfoSetting.setDeviceInfoValue(102, imei);
            deviceInfoSetting.setDeviceInfoValue(103, "");
            Log.i("AdsJNI in Android", "GDT SDK SetIMEI. iMei: " + imei);
        } catch (Exception e) {
            Log.i("AdsJNI in Android", "GDT SDK SetIMEI error: " + e.getMessage());
        }
    }

    public static void SetAndroidid(Context context, DeviceInfoSetting deviceInfoSetting) {
        try {
            // A null ANDROID_ID is replaced with an empty string before storing.
            String androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidid == null)
                androidid = "";
            deviceInfoSetting.setDeviceInfoValue(115, androidid);
            Log.i("AdsJNI in Android", "GDT SDK SetAndroidid. androidID:" + androidid);
        } catch (Exception e) {
            Log.i("AdsJNI in Android", "GDT SDK SetAndroidid error: " + e.getMessage());
        }
    }

    public static void SetIMsi(TelephonyManager tm, DeviceInfoSetting deviceInfoSetting) {
        try {
            // Read on every API level; any exception here is caught below and leaves key 104
            // unset.
            String imsi = tm.getSubscriberId();
            if (imsi == null)
                imsi = "";
            deviceInfoSetting.setDeviceInfoValue(104, imsi);
            Log.i("AdsJNI in Android", "GDT SDK SetIMsi.  imsi: " + imsi);
        } catch (Exception e) {
            Log.i("AdsJNI in Android", "GDT SDK SetIMsi error: " + e.getMessage());
        }

    }

    public static void ShowAds() {

        // Cleared on every attempt so that a reward from an earlier display cannot count for this
        // one.
        CanReward = false;

        Log.i("AdsJNI in Android", "ShowAds, AdLoaded is : " + AdLoaded);
        // Every show condition must hold: loaded, not yet shown, and not within detal of expiry.
        if (AdLoaded) {
            // 广告成功加载后，可进行广告展示
            boolean hasShown = rewardVideoAD.hasShown();
            Log.i("AdsJNI in Android", "hasShown is : " + hasShown);
            if (!hasShown) { // 此条广告未被展示过
                long curTime = SystemClock.elapsedRealtime();
                long expireTimestamp = rewardVideoAD.getExpireTimestamp();
                Log.i("AdsJNI in Android", "elapsedRealtime : " + curTime);
                Log.i("AdsJNI in Android", "expireTimestamp : " + expireTimestamp);
                // Example: with expireTimestamp 60000 and curTime 59500, the test is 59500 <
                // 59000, which is false, so the ad is reloaded instead of shown.
                boolean isInTime = curTime < (rewardVideoAD.getExpireTimestamp() - AdsJNI.detal); // 展示时广告未过期
                Log.i("AdsJNI in Android", "isInTime is : " + isInTime);
                if (isInTime) { // 广告没有过期
                    // 此处展示广告
                    Log.i("AdsJNI in Android", "call showAD()");
                    rewardVideoAD.showAD();
                    // Returns so the reload below is skipped; the outcome arrives later through
                    // onADClose or onError.
                    return;
                }
                // 广告已经过期，需要重新加载广告
            }
        }

        // 重新拉取广告
        AdLoaded = false;
        // Reached when nothing is loaded, the ad was already shown, or it expires within detal.
        // AdLoaded is cleared first, so only the next onADLoad re-enables display.
        Log.i("AdsJNI in Android", "call loadAD()");
        rewardVideoAD.loadAD();
    }

    /**
     * These forwarders are called by the listener and do nothing while no callback has been
     * registered.
     */
    public static void CallSuccess() {
        if (callback != null)
            callback.CallSuccess();
    }

    public static void CallFail() {
        if (callback != null)
            callback.CallFail();
    }

    public static void CallError() {
        if (callback != null)
            callback.CallError();
    }
}
