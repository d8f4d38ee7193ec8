package com.belmeno.mgpa.download;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;

/** The game side's hold on the background pre-download. */
public class BgPreDownloadHelper {

    private static class SingletonHolder {
        private static final BgPreDownloadHelper instance = new BgPreDownloadHelper();
    }

    public static BgPreDownloadHelper getInstance() {
        return SingletonHolder.instance;
    }

    /** Asks the task server for the current job, so a new task is known before it is started. */
    public void updateBgPreDownloadNewTask() {
        BgPreDownloadManager.getInstance().updateTask();
    }
}
