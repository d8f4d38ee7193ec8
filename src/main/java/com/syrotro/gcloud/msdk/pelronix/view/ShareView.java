package com.syrotro.gcloud.msdk.pelronix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

/**
 * The web view's share menu: one button per channel of the configured list (comma-separated
 * names such as "WeChat,Moment,QQ,Qzone,Facebook,Browser"); a tap hands the name to the listener.
 */
public class ShareView {
    public interface ShareListener {
        void onShare(String media);
    }

    private final Activity mActivity;
    private final String[] mChannels;
    private ShareListener mShareListener;
    private Dialog mDialog;

    public ShareView(Activity activity, String channels) {
        mActivity = activity;
        mChannels = IT.isEmpty(channels) ? new String[0] : channels.split(",");
    }

    public void setShareListener(ShareListener listener) {
        mShareListener = listener;
    }

    /**
     * Opens the menu over the web view; with no channel configured there is nothing to show.
     */
    public void show(View parent) {
        if (mChannels.length == 0) {
            MSDKLog.d("", "no share channel configured");
            return;
        }
        LinearLayout menu = new LinearLayout(mActivity);
        menu.setOrientation(LinearLayout.VERTICAL);
        for (String channel : mChannels) {
            final String media = channel.trim();
            Button button = new Button(mActivity);
            button.setText(media);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (mShareListener != null) {
                        mShareListener.onShare(media);
                    }
                }
            });
            menu.addView(button);
        }
        mDialog = new Dialog(mActivity);
        mDialog.setContentView(menu);
        mDialog.show();
    }

    /**
     * A turned screen closes the menu; the bar that opened it may be gone in the new orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
