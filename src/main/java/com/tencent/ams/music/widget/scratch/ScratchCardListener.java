package com.tencent.ams.music.widget.scratch;

/**
 * What the scratch card tells its host, on the UI thread.
 */
public interface ScratchCardListener {
    /** How much is scratched off: the share of the cover in percent, and the stroke length in dp. */
    void onScratchUpdate(int scrapedPercent, int scrapedDp);

    /** A completion threshold is reached; the cover then opens by itself. */
    void onComplete();

    /** The cover is gone. */
    void onCompleteAnimationEnd();
}
