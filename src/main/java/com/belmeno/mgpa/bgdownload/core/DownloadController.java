package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

/** A download core that follows the life of the service hosting it. */
public interface DownloadController {
    void onCreate(Service hostService, String params);

    void onDestroy(Service hostService);
}
