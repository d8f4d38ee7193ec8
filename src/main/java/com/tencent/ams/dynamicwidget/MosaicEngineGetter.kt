package com.tencent.ams.dynamicwidget

import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine

/**
 * Receives the engine IEngineHelper.getMosaicEngine hands out, or null with the reason.
 */
interface MosaicEngineGetter {
    fun onEngineGet(engine: DKMosaicEngine?, errorCode: Int)
}
