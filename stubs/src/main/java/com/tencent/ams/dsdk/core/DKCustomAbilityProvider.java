// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: what the host lends the engine's views.
package com.tencent.ams.dsdk.core;

import android.content.Context;

import com.tencent.ams.dsdk.download.DKDownloadManager;
import com.tencent.ams.dsdk.view.video.DKVideoPlayer;
import com.tencent.ams.dsdk.view.video.glvideo.DKGLVideoPlayer;
import com.tencent.ams.dsdk.view.webview.DKWebView;

public interface DKCustomAbilityProvider {
    DKVideoPlayer getDKVideoPlayer(Context context);

    DKGLVideoPlayer getDKGLVideoPlayer(Context context);

    DKWebView getDKWebView(Context context);

    DKDownloadManager getDownloadManager(Context context);
}
