/*
 * Holds per-launch session identity and app metadata in a lazily created singleton and hands it to
 * native code. initSessionState creates a fresh session id, boot time and random seed on every
 * call. It then loads or creates a device-wide identifier persisted in SharedPreferences and
 * passes everything to GPMNativeHelper.initNativeSession. Until initSessionState runs, both
 * getters return empty strings.
 */
package com.tencent.gcloud.gpm.portal;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.Random;
import java.util.UUID;

public class SessionState {
	 private long mBootTime = 0;
	 private long mUUIDHigh = 0;
	 private long mUUIDLow  = 0;
	 private String mSessionId = "";
	 private String mUniversalSessionId = "";
	 private String mAppId = "";
	 private String mBundleId = "";
	 private String mAppDistVersion = "";
	 private int mAppBuildVersion = 0;
	 private int mEngineType = 0;
	 private int mRandSeed = 0;
	 private boolean mDisableDomCDNURL = false;
	
	 /**
	  * Starts from "NA" and zeros, so if the tri_cfg preferences object is null those placeholders
	  * are what the session reports.
	  */
	 private void initUUids(Context ctx) {
         mUniversalSessionId = "NA";
         mUUIDHigh = 0;
         mUUIDLow = 0;
         SharedPreferences sp = ctx.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE);
         if (sp == null) {
             return;
         }
         
         mUUIDHigh = sp.getLong("tri_uuid_high", 0);
         mUUIDLow = sp.getLong("tri_uuid_low", 0);

         mUniversalSessionId = sp.getString("tri_uuid_str", "NA");
         // A stored identifier is reused only when both halves are non-zero and the string is not
         // "NA". Otherwise a random UUID is generated and saved with a synchronous commit, so
         // later launches read back the same value.
         if (mUUIDHigh == 0 || mUUIDLow == 0 || "NA".equals(mUniversalSessionId)) {
             UUID uuid = UUID.randomUUID();
             mUUIDHigh = uuid.getMostSignificantBits();
             mUUIDLow = uuid.getLeastSignificantBits();
             mUniversalSessionId = uuid.toString();
             
             GPMLogger.d("perfsight did: " + mUniversalSessionId);
             SharedPreferences.Editor edit = sp.edit();

             if (edit != null) {
                 edit.putLong("tri_uuid_high", mUUIDHigh);
                 edit.putLong("tri_uuid_low", mUUIDLow);
                 edit.putString("tri_uuid_str", mUniversalSessionId);
                 edit.commit();
             }  
         } 
     }

	 /**
	  * Must run before the getters return real ids. Calling it again replaces the session id, boot
	  * time and seed but keeps the persisted universal id.
	  */
	 public void initSessionState(Context ctx, String appId, 
			 					  String bundleId, String appVersion, 
			 					  int appBuildNumber, String engineType,
			 					  boolean  autoNOHELLO) {
		 mAppId = appId;
		 mBootTime = System.currentTimeMillis();
		 mRandSeed = (new Random()).nextInt();
	     mSessionId = UUID.randomUUID().toString();
	     initUUids(ctx);
	     mBundleId = bundleId;
	     mAppDistVersion = appVersion;
	     mAppBuildVersion = appBuildNumber;
	     
	     // 0 for unity, 8 for any other engine
	     mEngineType = 8;
	     if ("unity".equalsIgnoreCase(engineType)) {
	       mEngineType = 0;
	     }
	     
	     // Boot time is passed in whole seconds, milliseconds divided by 1000 and cast to int; for
	     // example, 1700000000123 ms becomes 1700000000.
	     GPMNativeHelper.initNativeSession(mAppId, 833, "8.3.2.2.2.20",
	 									   mAppDistVersion, mAppBuildVersion, mEngineType,
	 									   (int)(mBootTime/1000), mRandSeed,
	 									   mBundleId, mSessionId, mUniversalSessionId, mUUIDHigh, mUUIDLow, 20250421, autoNOHELLO);	  
	 }
	  
	 public String getSessionId() {
		 return mSessionId;
	 }
	 
	 public String getUniversalSessionId()
     {
         return mUniversalSessionId;
     }
	 
	 
	 private static volatile SessionState sInstance;
	 
	 /**
	  * Double-checked locking: the volatile field makes the fully constructed instance visible to
	  * threads that skip the synchronized block.
	  */
	 public static SessionState getInstance() {
        if (sInstance == null) {
        	synchronized (SessionState.class) {
        		if (sInstance == null) {
        			sInstance = new SessionState();
        		}
			}
        }
        
        return sInstance;
	 }
	 
	 public void disableDomCDNURL() {
		 mDisableDomCDNURL = true;
	 }
	 
	 public boolean isDomCDNURLDiabled() {
		 return mDisableDomCDNURL;
	 }
}
