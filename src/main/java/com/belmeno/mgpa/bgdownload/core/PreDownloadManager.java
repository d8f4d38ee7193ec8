package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud config's pre-download part: whether the service may download for outside callers, and
 * the downloaders to use, by tag, in order of preference.
 */
public class PreDownloadManager {
    private final boolean enabled;
    private final List<String> libTags;

    public PreDownloadManager(boolean enabled, List<String> libTags) {
        this.enabled = enabled;
        this.libTags = libTags == null ? new ArrayList<String>() : libTags;
    }

    private static class SingletonHolder {
        private static final PreDownloadManager instance = new PreDownloadManager(false, null);
    }

    /** Before any cloud config: switched off, no downloader named. */
    public static PreDownloadManager getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The named downloaders this build knows, unknown tags left out. */
    public List<DownloaderLibType> getDownloaderTypes() {
        List<DownloaderLibType> types = new ArrayList<>();
        for (String tag : libTags) {
            DownloaderLibType type = tag == null ? null : DownloaderLibType.convertFromTag(tag);
            if (type != null) {
                types.add(type);
            }
        }
        return types;
    }
}
