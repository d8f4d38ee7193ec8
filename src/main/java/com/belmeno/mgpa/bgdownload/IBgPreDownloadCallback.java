package com.belmeno.mgpa.bgdownload;

import java.util.HashMap;

/** What the pre-download tells the game: the job's JSON, its total progress and report events. */
@Keep
public interface IBgPreDownloadCallback {
    void notifyCurrentBgDownloadInfo(String json);

    void onTotalProgressChange(int progress);

    void reportInGamePreDownload(HashMap<String, String> map);
}
