/*
 * Builds the JSON request for loading the "msdk" applet and sends it through one lazily created VM
 * shared by every caller. initParams should run first, since it fills the static game id, app id
 * and a fresh random device id that getHotUpdateParams copies into the request. Before that, empty
 * strings are sent. HotUpdate checks that the embedding manager has started, then gets or creates
 * the VM through getHotUpdateVM and returns the VM's reply. It returns null when the request
 * cannot be sent.
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.PxEmbedMgr;

import java.lang.reflect.Field;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPIXHotUpdateManager
{
    private static final String DEVICE_INFO = "deviceInfo";

    private static final String APPLET_NAME = "appletName";

    private static final String appletName = "msdk";

    private static final String GAME_VERSION = "gameVersion";

    private static final String PRESET_VERSION = "presetVersion";

    private static final String REQUEST_CGI = "requestCGI";

    private static final String PRESET_ASSETS_PATH = "presetAssetsPath";

    private static final String ENTRY_NAME = "entryName";

    private static final String CHANNEL = "channel";

    private static final String ENVIRONMENT = "environment";

    private static final String GAME_ID = "gameid";

    private static final String APP_ID = "appid";

    private static final String faas_hotupdate_url_subfix = "backend_polaris/?namespace=Faas&fn=MatchCGI&env=prod&lg=javascript&pdr_appid=YOUR_PDR_APPID&s=pandora";

    private static final String TYPE = "type";

    private static final String type = "LoadAppletFile";

    private static String gameID = "";

    private static String appID = "";

    private static String deviceInfo = "";

    private static final boolean isTestEnv = false;

    /**
     * Null until getHotUpdateVM gets an "ok" handshake. It is set back to null when the handshake
     * fails, so a later call retries creation.
     */
    private static MSDKPxVmWrapper gPxHotUpdateVm = null;

    public static void initParams()
    {
        MSDKPIXHotUpdateManager.deviceInfo = UUID.randomUUID().toString();
        MSDKPIXHotUpdateManager.gameID = String.valueOf(MSDKPIXINI.getGameID());
        MSDKPIXHotUpdateManager.appID = "0";
    }

    public static String getHotUpdateParams(String channel, String entryName, String assetsPath)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("type", "LoadAppletFile");
            jsonObject.put("environment", "1");
            jsonObject.put("gameid", MSDKPIXHotUpdateManager.gameID);
            jsonObject.put("appid", MSDKPIXHotUpdateManager.appID);
            jsonObject.put("deviceInfo", MSDKPIXHotUpdateManager.deviceInfo);
            jsonObject.put("appletName", "msdk");
            jsonObject.put("presetAssetsPath", assetsPath);
            jsonObject.put("entryName", entryName);
            // Fallback version, kept when the channel's build configuration cannot be read.
            String pluginVersionName = "5.38.104.6540";
            // A channel of "Google" looks up com.syrotro.gcloud.msdk.pelronix.google.BuildConfig
            // and reads its static VERSION_NAME. A null channel throws a NullPointerException
            // here, which the JSONException handler does not catch.
            String className = String.format("com.syrotro.gcloud.msdk.pelronix.%s.BuildConfig", new Object[]{ channel.toLowerCase() });
            try {
                Class buildConfigClass = Class.forName(className);
                Field field = buildConfigClass.getField("VERSION_NAME");
                pluginVersionName = (String)field.get(null);
            } catch (Exception e) {
                // Any lookup failure, such as a missing class, a missing field or a non-String
                // value, is only logged, and the fallback version stays.
                MSDKLog.e("", "get plugin version failed : " + e.toString());
            }
            // The same version string fills both gameVersion and presetVersion.
            jsonObject.put("gameVersion", pluginVersionName);
            jsonObject.put("presetVersion", pluginVersionName);
            // The host and the fixed CGI path are joined with one slash, so host H gives
            // "H/backend_polaris/?namespace=Faas...".
            jsonObject.put("requestCGI", String.format("%s/%s", new Object[]{ MSDKPIXINI.getFaasHost(), "backend_polaris/?namespace=Faas&fn=MatchCGI&env=prod&lg=javascript&pdr_appid=YOUR_PDR_APPID&s=pandora" }));
            jsonObject.put("channel", channel);
        }
        catch (JSONException e)
        {
            // A failing put leaves the object partly filled, and the fields added before the
            // failure are still returned.
            MSDKLog.e("", e.toString());
        }
        return jsonObject.toString();
    }

    public static MSDKPxVmWrapper getHotUpdateVM(IPxVmListener listener)
    {
        // Creation happens only once. On later calls the listener argument is ignored and the
        // cached VM is returned.
        if (MSDKPIXHotUpdateManager.gPxHotUpdateVm == null) {
            MSDKPIXHotUpdateManager.gPxHotUpdateVm = new MSDKPxVmWrapper();
            MSDKPIXHotUpdateManager.gPxHotUpdateVm.SetPxVmListener(listener);
            MSDKPIXHotUpdateManager.gPxHotUpdateVm.Init(false, -1);
            // The entrance script must be loaded before the handshake. The VM must answer the
            // "ready" message with exactly "ok" within 5000 ms.
            MSDKPIXHotUpdateManager.gPxHotUpdateVm.DoFile("asset://metaJs/applet_loader_entrance", -1);
            String readyText = MSDKPIXHotUpdateManager.gPxHotUpdateVm.SendMessage("ready", MSDKPIXHotUpdateManager.gPxHotUpdateVm.VmId(), 5000);
            if (!readyText.equals("ok")) {
                // The half-initialised VM is destroyed and the cache cleared, so this call returns
                // null and the next call starts over.
                MSDKPIXHotUpdateManager.gPxHotUpdateVm.Destroy(-1);
                MSDKPIXHotUpdateManager.gPxHotUpdateVm = null;
                MSDKLog.e("", "MSDKPIX HotUpdate vm init failed, return null" + readyText);
            }
        }
        return MSDKPIXHotUpdateManager.gPxHotUpdateVm;
    }

    /**
     * Returns null if the embedding manager is not started or the VM cannot be created. The
     * timeout goes unchanged to SendMessage.
     */
    public static String HotUpdate(String jsonParams, int timeout)
    {
        String response = null;
        if (PxEmbedMgr.IsStartUp()) {
            if (getHotUpdateVM((IPxVmListener)null) != null) {
                response = MSDKPIXHotUpdateManager.gPxHotUpdateVm.SendMessage(jsonParams, MSDKPIXHotUpdateManager.gPxHotUpdateVm.VmId(), timeout);
            } else {
                MSDKLog.e("", "MSDKPIX HotUpdate gPxHotUpdateVm is null");
            }
        } else {
            MSDKLog.e("", "MSDKPIX HotUpdate MSDKPxEmbedMgrWrapper is not start up");
        }
        return response;
    }
}
