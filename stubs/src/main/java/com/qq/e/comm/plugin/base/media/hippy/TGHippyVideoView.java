// Stand-in for the ad SDK (outside code): the SDK's video view that scripts play videos in. No player runs
// here; the view shows nothing and only knows whether it was destroyed.
package com.qq.e.comm.plugin.base.media.hippy;

import android.content.Context;
import android.view.View;

import com.tencent.ams.dsdk.view.video.DKVideoPlayer;

public class TGHippyVideoView extends View implements DKVideoPlayer {
    private boolean mDestroyed;

    public TGHippyVideoView(Context context, boolean isMosaic) {
        super(context);
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }
}
