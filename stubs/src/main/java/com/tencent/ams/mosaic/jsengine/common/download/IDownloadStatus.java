// Stand-in for the ad SDK's Mosaic engine, outside code: the download states a card's script shows.
package com.tencent.ams.mosaic.jsengine.common.download;

public interface IDownloadStatus {
    /** An app-download state as the host reports it to the card. */
    @interface DownloadStatus {
    }
}
