package com.syrotro.gcloud.msdk.pelronix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import com.syrotro.gcloud.msdk.pelronix.wechat.WeChatFileProvider;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The manifest's WeChat, QQ and system file providers hand out content URIs for the app's files,
 * through which other apps then find them.
 */
@RunWith(RobolectricTestRunner.class)
public class FileProvidersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    private File write(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("shot".getBytes("UTF-8"));
        }
        return file;
    }

    /** What the provider tells a reader of the URI: the file's name and size. */
    private String read(Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " " + cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    private IWXAPI weChat(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = WXAPIFactory.WECHAT_PACKAGE_NAME;
        info.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(info);
        return WXAPIFactory.createWXAPI(activity, "wx-test", false);
    }

    @Test
    public void weChatGetsAContentUriWhenItCanReadOne() throws Exception {
        File shot = write(activity.getFilesDir(), "share.png");

        String uri = WeChatFileProvider.getFileUri(activity, weChat(0x27000D00), shot.getPath(), null);
        assertEquals("content://com.tencent.pocket.wechat.fileprovider/files/share.png", uri);
        assertEquals("share.png 4", read(Uri.parse(uri)));

        assertEquals("older WeChat gets the path", shot.getPath(), WeChatFileProvider.getFileUri(activity, weChat(0x27000CFF), shot.getPath(), null));
        assertEquals("", WeChatFileProvider.getFileUri(activity, weChat(0x27000D00), new File(activity.getFilesDir(), "gone.png").getPath(), null));
    }

    @Test
    public void qqAndSystemProvidersServeCachedFiles() throws Exception {
        File shot = write(activity.getCacheDir(), "qq.png");
        Uri qq = FileProvider.getUriForFile(activity, "com.tencent.pocket.qq.fileprovider", shot);
        Uri system = FileProvider.getUriForFile(activity, "com.tencent.pocket.system.fileprovider", shot);

        assertEquals("content://com.tencent.pocket.qq.fileprovider/cache/qq.png", qq.toString());
        assertEquals("qq.png 4", read(qq));
        assertEquals("qq.png 4", read(system));
    }
}
