package com.qq.e.comm.plugin.tangramrewardvideo.dynamic.loader;

import com.tencent.ams.dsdk.view.video.VideoLoader;

/**
 * The video loader the reward ad lends its Mosaic engine; the engine asks it for the videos its scripts play.
 */
public class MosaicVideoLoader implements VideoLoader {
}
