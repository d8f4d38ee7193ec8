/*
 * Keeps the popup module's login values in one process-wide singleton and gives each installation
 * a lasting id. init must be called with a Context before getInstallId can read or create that id.
 */
package com.syrotro.gcloud.msdk.popup.base;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.network.MSDKPopupUriUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupSpUtils;

import java.util.UUID;

public class MSDKPopupLoginState {
    private static final String SP_KEY_INSTALL_ID = "install_id";
    private static volatile MSDKPopupLoginState loginState;
    public int channelID;
    public String gameID = "";
    public String sdkKey = "";
    public String gOpenID = "";
    public String token = "";
    public String jwtToken = "";
    private String installId = "";
    private Context applicationContext;

    public static MSDKPopupLoginState getInstance() {
        if (loginState == null) {
            synchronized (MSDKPopupUriUtils.class) {
                if (loginState == null) {
                    loginState = new MSDKPopupLoginState();
                }
            }
        }
        return loginState;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton does not hold an Activity.
        applicationContext = context.getApplicationContext();
    }

    public String getInstallId() {
        // The first successful call reads the "MSDKPopupCommon" preferences and, if no id is
        // stored, saves a new random UUID, so later launches return the same id. Before init it
        // returns the empty field and tries again on the next call.
        if(TextUtils.isEmpty(installId)) {
            if(applicationContext != null) {
                String id = MSDKPopupSpUtils.getString(applicationContext, "MSDKPopupCommon", SP_KEY_INSTALL_ID, "");
                if(TextUtils.isEmpty(id)) {
                    id = UUID.randomUUID().toString();
                    MSDKPopupSpUtils.putString(applicationContext, "MSDKPopupCommon", SP_KEY_INSTALL_ID, id);
                }

                installId = id;
            }
        }

        return installId;
    }

}
