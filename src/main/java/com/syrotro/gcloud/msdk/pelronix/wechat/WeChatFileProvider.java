/*
 * Turns a local file path into the string WeChat is given: a content URI from this provider, with
 * read access granted to the WeChat package, when the installed WeChat reports a high enough
 * supported API and the device runs Android N or later; otherwise the plain path. A null, empty or
 * nonexistent path gives "".
 */
package com.syrotro.gcloud.msdk.pelronix.wechat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

public class WeChatFileProvider extends FileProvider {
    private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";
    /**
     * Compared with getWXAppSupportAPI(); a lower value means the raw path is returned.
     */
    private static final int MSDK_WECHAT_FILE_PROVIDER_SUPPORT_VERSION = 0x27000D00;

    public static String getFileUri(Activity activity, IWXAPI wxAPI, String filePath, String fileProviderPath) {

        if (filePath == null || filePath.length() == 0) {
            Log.e("WeChatFileProvider","filePath is null or empty");
            return "";
        }

        File file = new File(filePath);
        if (!file.exists()) {
            Log.e("WeChatFileProvider","file not exists");
            return "";
        }

        if (wxAPI.getWXAppSupportAPI() >= MSDK_WECHAT_FILE_PROVIDER_SUPPORT_VERSION
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Log.d("WeChatFileProvider"," API version match, return Uri");

            try{
                // The authority must match the provider declared in the manifest, or getUriForFile
                // throws.
                String authority = activity.getPackageName() + ".wechat.fileprovider";//保证authority的字符串是与Manifest里面定义的一致
                //通过FileProvider创建可以被分享的uri
                Uri uri = FileProvider.getUriForFile(activity, authority, file);
                activity.grantUriPermission(WECHAT_PACKAGE_NAME, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return uri.toString();
            }catch (Exception e){
                Log.e("WeChatFileProvider",e.getMessage());
            }
        }
        // Also reached when building or granting the URI threw, so failures fall back to the raw
        // path.
        Log.d("WeChatFileProvider"," API version not match, return file path");
        return file.getPath();
    }

}
