// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: a video player the host lends the engine.
package com.tencent.ams.dsdk.view.video;

public interface DKVideoPlayer {
    void onDestroy();
}
