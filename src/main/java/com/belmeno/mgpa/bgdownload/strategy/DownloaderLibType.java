/*
 * Maps each downloader library choice to the short tag string it is known by, and back again.
 */
package com.belmeno.mgpa.bgdownload.strategy;

public enum DownloaderLibType {

    KOG("kog"),
    PEACE("peace"),
    OWN("own"),
    GCLOUD("gcloud");

    /**
     * 下载器tag
     */
    private final String tag;

    private DownloaderLibType(String tag) {
        this.tag = tag;
    }

    /**
     * An unknown tag returns null, and a null tag throws NullPointerException from the string
     * switch.
     */
    public static DownloaderLibType convertFromTag(String tag) {
        switch (tag) {
            case "kog":
                return KOG;
            case "peace":
                return PEACE;
            case "own":
                return OWN;
            case "gcloud":
                return GCLOUD;
            default:
                return null;
        }
    }

    public String getTag() {
        return tag;
    }
}
