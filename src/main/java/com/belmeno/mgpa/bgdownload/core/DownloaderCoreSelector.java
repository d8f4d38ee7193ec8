package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;

import java.util.List;

/** Builds the core for the first downloader of the cloud config's list. */
public class DownloaderCoreSelector {

    /** The core for the first type, or null for an empty list (the current core stays). */
    public static BaseDownloadCore select(List<DownloaderLibType> types) {
        if (types == null || types.isEmpty()) {
            return null;
        }
        switch (types.get(0)) {
            case KOG:
                return new DolphinDownloader();
            case PEACE:
                return new AbsDownloadCore();
            case GCLOUD:
                return new PeaceDownloadCore();
            case OWN:
            default:
                return PreDownloadCoreImpl.getInstance();
        }
    }
}
