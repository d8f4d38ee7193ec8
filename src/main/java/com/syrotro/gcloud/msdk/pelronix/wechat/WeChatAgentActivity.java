/*
 * Serves as the activity WeChat returns to and relays what arrives back to the game. On creation
 * or a new intent it first checks for a companion-app transaction and hands off to that app.
 * Otherwise it registers the configured app id and passes the intent to the WeChat API, which
 * reports it through onReq or onResp. Requests go to the static listener when set and always
 * relaunch the game's main activity with wake-up extras (platform, openid, result code). Responses
 * relaunch the game for mini program results, or for login results when no listener is set, with
 * the login code cached as JSON in a static field.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;

import com.syrotro.gcloud.msdk.pelronix.core.tools.ConfigManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAgentActivity extends Activity implements IWXAPIEventHandler {
	
	/**
	 * Exact string the ignore-empty-openid config value must equal to take effect.
	 */
	private static final String INI_VAL_ENABLE = "1";
	private static final String CUSTOM_MAIN_ACTIVITY = "MSDK_GAME_ACTIVITY_CLASS_NAME"; // 业务层自定义启动入口activity类名
	private static final String MSDK_WECHAT_IGNORE_EMPTY_CHANNEL_OPENID = "WECHAT_IGNORE_EMPTY_CHANNEL_OPENID";
	/**
	 * Written as the THIRD_REQ_RESULT extra on the relaunch intent.
	 */
	private static int MSDK_ERRORCODE_SUCCESS = 0;
	private static int MSDK_ERRORCODE_UNKNOWN = -1;
	
	public static final String MSDK_WAKEUP_OPENID = "openid";
    public static final String MSDK_WAKEUP_PLATFORM = "platform";
    
    private static final String MSDK_WECHAT_CHANNEL = "WeChat";
	
	private IWXAPI api;
	/**
	 * Holds the JSON with the auth code from the last login response that arrived while no
	 * listener was set; static, so it outlives this activity and each such response overwrites it.
	 */
	public static String pluginDataCache = "";
	
	/**
	 * Static, so one listener is shared by every instance; while it is null, onReq still
	 * relaunches the game and onResp falls back to caching login data.
	 */
	private static WeChatListener listener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("WeChatAgentActivity","onCreate");
		// Checked before the WeChat API is created, so a companion-app hand-off returns early and
		// api is never set for this instance.
		boolean isHandled = handleGameStickIntent(this.getIntent());
		if(isHandled)
			return;
			
		String appid = ConfigManager.getInstance(this).readProperties(WeChatConst.MSDK_WECHAT_CONFIG_SECTION, WeChatConst.MSDK_WECHAT_APP_ID);
		api = WXAPIFactory.createWXAPI(this, appid, false);
		if (!api.registerApp(appid) && !this.isFinishing()) {
			Log.e("WeChatAgentActivity", "register WeChat error , current app id is " + appid);
			finish();
		}

		Intent intent = getIntent();
		// The SDK reports a recognized intent through onReq or onResp on this activity; false
		// means it did not take the intent.
		boolean handled = api.handleIntent(intent, this);
		Log.d("WeChatAgentActivity","onCreate ishanled: "+ handled);
		// intent not consumed by the WeChat SDK: return to the game activity
		if(handled == false)
		{
			goBackToMainActivity(this,null);
		}
		
	}
	
	@Override
	public void onReq(BaseReq req) 
	{
		Log.d("WeChatAgentActivity","onReq");
		if(listener != null)
		{
			listener.onReqListener(req);
		}
		
		goBackToMainActivity(this,getWakeupIntent(req));
	}

	@Override
	public void onResp(BaseResp resp) 
	{
		Log.d("WeChatAgentActivity","onResp");
		// 19: launch mini program response
		if(resp.getType() == 19 )
		{
			// Mini program responses relaunch the game whether or not a listener is set, carrying
			// extMsg through getWakeupIntent.
			goBackToMainActivity(this,getWakeupIntent(resp));
		}else if(listener == null && resp instanceof SendAuth.Resp) 
		{
			Log.d("WeChatAgentActivity","launch from WeChat, wake up with login info");
			// This activity's own intent is the carrier, so the extras added here are copied into
			// the launch intent by goBackToMainActivity.
			Intent intent = getIntent();
			intent.putExtra(MSDK_WAKEUP_PLATFORM, MSDK_WECHAT_CHANNEL);

			SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;

			JSONObject jsonRes = new JSONObject();
			try {
				jsonRes.put("code", sendAuthResp.code);
			} catch (JSONException e) {
				Log.e("WeChatAgentActivity",e.getMessage());
			}
			pluginDataCache = jsonRes.toString();

			// A null openid is sent as an empty string so the extra is always present.
			String openId = resp.openId == null ? "" : resp.openId;
			intent.putExtra(MSDK_WAKEUP_OPENID, openId);

			goBackToMainActivity(this,intent);
		}
		
		// Runs after any relaunch above, so a listener also sees mini program responses; login
		// responses only take the caching branch when no listener is set.
		if( listener != null)
		{
			listener.onRespListener(resp);
		}
		// goBackToMainActivity may already have finished this activity, so finish is only called
		// if it has not.
		if (!this.isFinishing()) 
    	{
             finish();  
        }   
	}
	
	@Override
    protected void onNewIntent(Intent intent) 
	{
		Log.d("WeChatAgentActivity","onNewIntent start");
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which the wake-up helpers use as their
        // extras carrier.
        setIntent(intent);
        boolean isHandled = handleGameStickIntent(this.getIntent());
		if(isHandled)
			return;
        boolean handled = api.handleIntent(intent, this);
        if(handled == false)
		{
			goBackToMainActivity(this,null);
		}
    }
	
	/**
	 * Stays in place until replaced; passing null restores the fallback behavior in onResp.
	 */
	public static void setListener(WeChatListener listener)
	{
		WeChatAgentActivity.listener = listener;
	} 
	
	/**
	 * Platform is always WeChat and the result code always success; the extension message comes
	 * from a mini program response and is "" for any other response type.
	 */
	private Intent getWakeupIntent(BaseResp resp)
    {
        Log.d("WeChatAgentActivity","getWakeupIntent start");
        Intent nextIntent = getIntent();

        String responseData = "";

        if(resp instanceof WXLaunchMiniProgram.Resp) 
        {
        	responseData = ((WXLaunchMiniProgram.Resp)resp).extMsg;
        }

        int resultCode = MSDK_ERRORCODE_SUCCESS;
        nextIntent.putExtra(MSDK_WAKEUP_PLATFORM, MSDK_WECHAT_CHANNEL);
        nextIntent.putExtra("_wxobject_message_ext", responseData); 
        nextIntent.putExtra("THIRD_REQ_RESULT", resultCode);
        return nextIntent;
    }
    
	/**
	 * Success only when a ShowMessageFromWX or LaunchFromWX request carries a non-empty openid;
	 * e.g. a LaunchFromWX.Req with openId "" yields -1 and no openid or platform extra.
	 */
	private Intent getWakeupIntent(BaseReq req)
    {
        Log.d("WeChatAgentActivity","getWakeupIntent start");
        Intent nextIntent = getIntent();

        String openId = "";
        if(req instanceof ShowMessageFromWX.Req)
        {
            openId = ((ShowMessageFromWX.Req) req).openId;
        }
        else if(req instanceof LaunchFromWX.Req)
        {
            openId = ((LaunchFromWX.Req) req).openId;
        }

        int resultCode = MSDK_ERRORCODE_UNKNOWN; //weixin 检测失败
        // A null openId from the SDK for the two matched request types is treated like an empty
        // one.
        if(openId != null && !openId.isEmpty())
        {
        	resultCode = MSDK_ERRORCODE_SUCCESS; //weixin 检测成功
            nextIntent.putExtra(MSDK_WAKEUP_OPENID, req.openId); // 唤醒常规登陆信息
            nextIntent.putExtra(MSDK_WAKEUP_PLATFORM, MSDK_WECHAT_CHANNEL);
        }

       	try {
           	// When this config value is "1", the platform extra is set even if the openid check
           	// failed, so the game sees a WeChat wake-up with result -1; any error reading config
           	// leaves the intent as it was.
           	String isIgnore = ConfigManager.getInstance(this).readProperties(WeChatConst.MSDK_WECHAT_CONFIG_SECTION, MSDK_WECHAT_IGNORE_EMPTY_CHANNEL_OPENID);
			if(INI_VAL_ENABLE.equals(isIgnore))
			{
				nextIntent.putExtra(MSDK_WAKEUP_PLATFORM, MSDK_WECHAT_CHANNEL);
			}
       	}catch(Exception e){
			// config read failure is ignored
        }
        nextIntent.putExtra("THIRD_REQ_RESULT", resultCode);
        return nextIntent;
    }
	
	/**
	 * Target is the class named in manifest meta-data when that is non-empty, else the package's
	 * launch intent; if neither exists it returns without starting or finishing anything.
	 */
	private void goBackToMainActivity(Activity activity,Intent intent)
    {
        String customMainActivity = this.readFromAppLN(activity,CUSTOM_MAIN_ACTIVITY,"");
        Log.d("WeChatAgentActivity", "custom main activity : " + customMainActivity);

        Intent launchIntent = null;
        if(!customMainActivity.isEmpty())
        {
            launchIntent = new Intent();
            launchIntent.setClassName(activity, customMainActivity);
        }
        else
        {
            PackageManager packageManager = activity.getPackageManager();
            // 设置一个启动页面  默认的
            launchIntent = packageManager.getLaunchIntentForPackage(activity.getPackageName());
            if(launchIntent == null)
            {
                Log.e("WeChatAgentActivity", "getLaunchIntentForPackage return null, please check AndroidManifest.xml!");
                return;
            }
        }
        // setFlags replaces whatever flags the launch intent already had before reset-task is
        // added.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if(intent!=null) {
            // Copies every extra of the given intent, including those the activity's original
            // intent already carried.
            launchIntent.putExtras(intent);
        }
        activity.startActivity(launchIntent);
        activity.finish();
    }

    /**
     * A missing package, missing meta-data bundle, absent key or non-string value all give
     * defaultValue.
     */
    private String readFromAppLN(Context context,String key,String defaultValue)

    {
        PackageManager packageManager = context.getPackageManager();
        if (null != packageManager) {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);

                if(appInfo != null && appInfo.metaData != null)
                {
                    String value = appInfo.metaData.getString(key);
                    if(value != null)
                    {
                        return value;
                    }
                    else
                    {
                        return defaultValue;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("WeChatAgentActivity",e.getMessage());
            } catch (ClassCastException e) {
                Log.d("WeChatAgentActivity",e.getMessage());
            }
        }
        return defaultValue;
    }

    /**
     * Returns true only when the transaction extra has the expected prefix and the named package's
     * first signing certificate hashes to one of two fixed MD5 values; it then forwards to that
     * package and finishes. Any exception, such as the package not being installed, is logged and
     * gives false.
     */
    private boolean handleGameStickIntent(Intent intent)
	{
		Log.d("WeChatAgentActivity","handleGameStickIntent start");
		boolean isOK = false;
		try
		{
			if(intent != null && intent.getExtras() != null )
			{
				String transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
				Log.d("WeChatAgentActivity","WXEntryActivity _wxapi_baseresp_transaction:"+ transaction);
				if(transaction != null && transaction.startsWith("gamestick_launch"))
				{
					PackageInfo packageinfo = getPackageManager().getPackageInfo("com.syrotro.gamestick", PackageManager.GET_SIGNATURES|PackageManager.GET_PERMISSIONS);
					if(packageinfo == null || packageinfo.signatures.length <= 0)
	                    return isOK;
					
				    // only the first signature is checked
				    Signature signature = packageinfo.signatures[0];
				    byte[] signByte = signature.toByteArray();
				    MessageDigest md = MessageDigest.getInstance("MD5");
				    md.reset();
				    md.update(signByte);
				    final byte[] digest =  md.digest();
				    final StringBuilder md5signstr = new StringBuilder();
				    // Each byte is masked to 0..255 and written as two lowercase hex digits: byte
				    // -1 gives 0xff, "ff"; byte 5 gives "5", padded to "05"; the 16-byte digest
				    // becomes 32 characters.
				    for( int aDigest : digest )
				    {
				      int t = aDigest;
				      t &= 0xff;
				      if( Integer.toHexString(t).length() == 1)
				      {
				          md5signstr.append("0").append(Integer.toHexString(t));
				      }
				      else
				      {
				          md5signstr.append(Integer.toHexString(t));
				      }
				    }
				    String certMd5 = md5signstr.toString();
				    Log.d("WeChatAgentActivity","certMd5 : "+ certMd5);
				    // equalsIgnoreCase lets the lowercase string built above match the uppercase
				    // constants.
				    if( "7CC749CFC0FB5677E6ABA342EDBDBA5A".equalsIgnoreCase(certMd5) || "00B1208638DE0FCD3E920886D658DAF6".equalsIgnoreCase(certMd5))
				    {
				    	Log.d("WeChatAgentActivity","certMd5 is match");
						Intent intentForTrans = new Intent();
						intentForTrans.setComponent(null);
						intentForTrans.setAction("com.syrotro.gamestick.wxtransactionac");
						intentForTrans.putExtra("AuthPackageName", this.getPackageName());
						intentForTrans.setPackage("com.syrotro.gamestick");
						// A result is requested with code 1, but this activity finishes right
						// after starting it.
						this.startActivityForResult(intentForTrans, 1);
				    	this.finish();
				    	isOK = true;
				    }
				}
				else
				{
					Log.d("WeChatAgentActivity","transaction error");
				}
			}
			else
			{
				Log.d("WeChatAgentActivity","intent is null");
			}
		}catch(Exception e)
		{
			Log.e("WeChatAgentActivity",e.getMessage());
		}
		return isOK;
	}
	
}
