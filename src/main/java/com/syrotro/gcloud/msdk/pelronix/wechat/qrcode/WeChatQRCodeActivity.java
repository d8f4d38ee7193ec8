/*
 * Shows a QR-code login window that is driven by intents. Each intent carries an "action" extra
 * and a sequence id. The ready and scanned actions load the image file named by "qrcode_img" and
 * set the status texts, and the auth action closes the window. Layout, view, string and drawable
 * ids are looked up by name at runtime, so those names must exist in the host package's resources.
 * The button and back both cancel with true, and onDestroy recycles the decoded bitmap and cancels
 * with false, through the WeChatNativeQRLogin instance for the current sequence id.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class WeChatQRCodeActivity extends Activity {
    private static final String TAG = "WeChatQRCodeActivity";
    /**
     * These values are compared with the "action" extra in handleIntent; an intent with any other
     * action still replaces mSeqId but changes nothing on screen.
     */
    public static final String ACTION_ON_QRCODE_READY = "com.syrotro.msdk.weixin.qrcode.QRCODE_READY";
    public static final String ACTION_ON_QRCODE_SCANNED = "com.syrotro.msdk.weixin.qrcode.QRCODE_SCANNED";
    public static final String ACTION_ON_QRCODE_AUTH = "com.syrotro.msdk.weixin.qrcode.HIDE_AUTH";

    private ImageView mQrCode;
    private TextView mQrCodeStatus;
    private TextView mQrCodePrompt;
    private Button mQrCodeButton;

    private String mQrCodeStatusReady;
    private String mQrCodeStatusScanned;
    private String mQrCodeStatusScannedPrompt;
    /**
     * Taken from the latest intent and used by cancel to pick the login instance; it is null when
     * the extra is missing.
     */
    private String mSeqId;
    /**
     * Stays 0 when no drawable of that name exists, and updateView then leaves the image as it is.
     */
    private int mQrCodeStatusScannedImage;

    /**
     * Kept so that onDestroy can recycle the most recently decoded image.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView has to run first, because updateView writes into the views and status strings
        // that it sets up.
        initView();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        String action = intent.getStringExtra("action");
        // This is read before the action is checked, so every intent, even one with an unknown
        // action, overwrites the id that cancel will use.
        mSeqId = intent.getStringExtra("mSeqId");
        if (ACTION_ON_QRCODE_READY.equals(action)) {
            // 二维码获取成功
            String qrcodeImgPath = intent.getStringExtra("qrcode_img");
            Log.d(TAG, "qrcode ready qrcodeImgPath : " + qrcodeImgPath);
            // The ready state passes a null prompt, so the prompt view keeps whatever text it
            // already had.
            updateView(qrcodeImgPath, mQrCodeStatusReady , null);
        } else if (ACTION_ON_QRCODE_SCANNED.equals(action)) {
            // 二维码被扫中，等待用户点确认
            String qrcodeImgPath = intent.getStringExtra("qrcode_img");
            Log.d(TAG, "qrcode scanned qrcodeImgPath : " + qrcodeImgPath);
            updateView(qrcodeImgPath, mQrCodeStatusScanned, mQrCodeStatusScannedPrompt);
        } else if (ACTION_ON_QRCODE_AUTH.equals(action)) {
            // 用户已确认授权，关闭页面
            Log.d(TAG, "qrcode authed");
            finish();
        }
    }

    private void initView() {
        // getIdentifier returns 0 for an unknown name, and getString(0) throws
        // Resources.NotFoundException, so all three strings must be defined.
        int statusTextId = getStringId(this,"msdkpix_wx_qrcode_status_ready");
        int statusScanedId = getStringId(this,"msdkpix_wx_qrcode_status_scanned");
        int statusScanedPromptId = getStringId(this,"msdkpix_wx_qrcode_status_scanned_prompt");

        mQrCodeStatusReady = getString(statusTextId);
        mQrCodeStatusScanned = getString(statusScanedId);
        mQrCodeStatusScannedPrompt = getString(statusScanedPromptId);
        String pkg = this.getPackageName();
        mQrCodeStatusScannedImage = this.getResources().getIdentifier("com_tencent_msdk_wxqrcode_scanned", "drawable", pkg);

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(getLayoutId(this,"com_tencent_msdkpix_qrcode_window"));
        mQrCode = (ImageView) findViewById(getId(this,"qrcode_iv"));
        mQrCodeStatus = (TextView) findViewById(getId(this,"qrcode_status_tv"));
        mQrCodePrompt = (TextView) findViewById(getId(this,"qrcode_status_tv_prompt"));
        mQrCodeButton = (Button)findViewById(getId(this,"qrcode_bt"));
        mQrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() later triggers onDestroy, which calls cancel again with false after
                // this call with true.
                cancel(true);
                finish();
            }
        });
    }

    private void updateView(String path, String status, String prompt) {
        // A given path wins over the scanned drawable; if decodeFile cannot read the file it
        // returns null, and the image view is cleared.
        if (path != null) {
            mBitmap = BitmapFactory.decodeFile(path);
            mQrCode.setImageBitmap(mBitmap);
        } else if (mQrCodeStatusScannedImage != 0) {
            mQrCode.setImageResource(mQrCodeStatusScannedImage);
        }

        // A null status or prompt leaves the current text as it is.
        if (status != null) {
            mQrCodeStatus.setText(status);
        }
        if (prompt != null) {
            mQrCodePrompt.setText(prompt);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancel runs before super, because the default back handling finishes the activity.
        cancel(true);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The isRecycled check keeps a bitmap from being recycled twice.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        cancel(false);
        super.onDestroy();
    }

    private void cancel(boolean isCancel) {
        WeChatNativeQRLogin.getInstance(mSeqId).cancel(isCancel);
    }

    /**
     * 根据布局名称获取布局ID
     * @param context 上下文
     * @param layoutName 布局文件名
     */
    private int getLayoutId(Context context,String layoutName){
        // A null context gives 0, the same value getIdentifier returns for an unknown name, so
        // callers cannot tell the two cases apart.
        if(context == null){return 0;}
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    /**
     * 根据字符串名称获取字符串ID
     * @param context 上下文
     * @param stringName 字符串名称
     */
    private int getStringId(Context context,String stringName){
        if(context == null){return 0;}
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    /**
     * 根据ID名称获取 id
     * @param context 上下文
     * @param idName ID名称
     */
    private int getId(Context context,String idName){
        if(context == null){return 0;}
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }
}
