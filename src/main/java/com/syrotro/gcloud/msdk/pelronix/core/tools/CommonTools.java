/*
 * Static helpers that turn a Map, a Bundle or a URI query string into JSON text or a Bundle, check
 * whether a package is installed, collect matching files from a document tree as Base64 strings,
 * and test whether an Activity is still usable. The methods keep no state and are independent,
 * except that getIntentExtra delegates to bundleToJson and getDatasFromUri reads each match
 * through readParcelFile.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonTools
{
	public static String convertMapToString(Map<String, String> params){
		return new JSONObject(params).toString();
	}
	
	public static Object getNull() {
		return null;
	}
	
	
	public static boolean isNull(Object obj) {
		return (obj == null);
	}
	
	/**
	 * An Intent with no extras gives a null Bundle, which bundleToJson turns into "{}".
	 */
	public static String getIntentExtra(Intent intent) {
		Bundle bundle = intent.getExtras();
		return bundleToJson(bundle);
	}
	
	public static ArrayList<String> getEmptyStringArray(){
		return new ArrayList<String>();
	}

	public static void addStringToArray(String str, ArrayList<String> array) {
		array.add(str);
	}
	/**
	 * getPackageInfo with flags 0 serves only as an existence probe: NameNotFoundException means
	 * not installed, and a null context or name also yields false.
	 */
	public static boolean isAppInstalled(Context context, String pkgName) {
		boolean installed = false;
		if (context == null || pkgName == null) {
			return installed;
		}
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		if (packageInfo == null) {
			installed = false;
		} else {
			installed = true;
		}
		return installed;
	}

	public static String bundleToJson(Bundle bundle) {
		JSONObject json = new JSONObject();
		if (bundle != null) {
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				try {
					// A value JSONObject rejects is logged and only that key is dropped; the rest
					// of the Bundle still reaches the output.
					json.put(key, bundle.get(key));
				} catch (JSONException e) {
					MSDKLog.e("","bundleToJson with error: "+e.getMessage());
				}
			}
		}
		return json.toString();
	}

	/**
	 * sUri must name a document tree, since it goes to DocumentFile.fromTreeUri, and only direct
	 * children are scanned. Example: children guest_1.dat, Guest.txt and a folder named guest give
	 * one entry, because the name match is case-sensitive and folders are skipped.
	 */
	public static ArrayList<String> getDatasFromUri(Context context, String sUri) {
		ArrayList<String> ret = new ArrayList<>();
		DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(sUri));
		DocumentFile[] files = documentFile.listFiles();
		for(DocumentFile file : files) {
			if (file.getName() == null) {
				continue;
			}
			if (!file.isFile()) {
				continue;
			}
			if (file.getName().contains("guest")) {
				MSDKLog.d("", "found guest file:"+ file.getUri().toString());
				byte[] b = readParcelFile(context, file.getUri());
				if (b != null && b.length > 0) {
					// Base64.DEFAULT wraps output lines, so each string may contain newlines;
					// empty or unreadable files add nothing.
					ret.add(Base64.encodeToString(b, Base64.DEFAULT));
				}
			}

		}
		return  ret;
	}

	public static byte[] readParcelFile(Context context, Uri uri){
		byte[] datas = null;
		ParcelFileDescriptor parFileDesc = null;
		ParcelFileDescriptor.AutoCloseInputStream inputStream = null;
		if(context == null || uri == null) return datas;
		try {
			parFileDesc = context.getContentResolver().openFileDescriptor(uri, "r");
				inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parFileDesc);
				// The buffer size comes from available() and the data is read in one call. A short
				// read is only logged and the buffer is still returned, while any exception yields
				// null.
				int bufSize = inputStream.available();
				datas = new byte[bufSize];
				if(inputStream.read(datas) != bufSize) {
					MSDKLog.e("", "read failed!");
				}
				parFileDesc.close();

		}catch (Exception e) {
			MSDKLog.e("", e.getMessage());
			datas = null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					MSDKLog.e("", e.getMessage());
				}
			}
		}
		return datas;
	}

	public static Bundle parseUriQuery2Bundle(Uri uri){
		Bundle bundle = new Bundle();
		if(uri == null) return bundle;
		String query = uri.getQuery();
		try {
			if (!TextUtils.isEmpty(query)) {
				// Splitting is on each & and = with no further decoding, and a later duplicate key
				// overwrites an earlier one. Example: a=1&b&c=x=y gives a="1", b="" and c="x",
				// since text after a second = is dropped.
				String[] values = query.split("[&]");
				for (String val : values) {
					String[] keyVal = val.split("[=]");
					if (keyVal.length > 1) {
						bundle.putString(keyVal[0], keyVal[1]);
					} else {
						bundle.putString(keyVal[0], "");
					}
				}
			} else {
				MSDKLog.e("","url has no params");
			}
		} catch (Exception e) {
			MSDKLog.e("",e.getMessage());
		}
		return bundle;
	}

	/**
	 * Parses the query the same way as parseUriQuery2Bundle but returns JSON text; a null URI, an
	 * empty query or any exception all give "{}".
	 */
	public static String parseUriQuery2Json(Uri uri){
		if(uri == null) return "{}";
		String query = uri.getQuery();
		try {
			JSONObject obj = null;
			if (!TextUtils.isEmpty(query)) {
				String[] values = query.split("[&]");
				obj = new JSONObject();
				for (String val : values) {
					String[] keyVal = val.split("[=]");
					if (keyVal.length > 1) {
						obj.put(keyVal[0], keyVal[1]);
					} else {
						obj.put(keyVal[0], "");
					}
				}
			} else {
				MSDKLog.e("","url has no params");
				return "{}";
			}
            return obj.toString();
		} catch (Exception e) {
			MSDKLog.e("",e.getMessage());
            return "{}";
		}
	}

	public static boolean checkActivityStatus(Activity activity){
		if(activity == null){
			MSDKLog.e("","activity is null");
			return false;
		}else if (activity.isFinishing()){
			MSDKLog.e("","activity is finished");
			return false;
		}
		// isDestroyed exists only from API 17, so older devices are checked for null and finishing
		// alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (activity.isDestroyed()) {
				MSDKLog.e("","activity is destroyed");
				return false;
			}
		}
		return true;
	}

}
