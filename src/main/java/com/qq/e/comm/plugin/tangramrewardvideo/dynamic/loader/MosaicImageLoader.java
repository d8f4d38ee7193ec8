package com.qq.e.comm.plugin.tangramrewardvideo.dynamic.loader;

import com.tencent.ams.mosaic.MosaicConfig;

/**
 * The image loader the reward ad lends its Mosaic engine; the engine asks it for the images its scripts show.
 */
public class MosaicImageLoader implements MosaicConfig.ImageLoader {
}
