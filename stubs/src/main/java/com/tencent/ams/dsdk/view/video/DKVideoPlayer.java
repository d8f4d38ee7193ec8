// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: a host-provided part, of which nothing is called here.
package com.tencent.ams.dsdk.view.video;

public interface DKVideoPlayer {
}
