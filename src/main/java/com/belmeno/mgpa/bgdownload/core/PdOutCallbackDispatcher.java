/*
 * Forwards pre-download notifications to one static callback shared by all instances, so
 * setCallback on the class affects the singleton from getInstance. Each forward is skipped while
 * no callback is set; setting null turns them all into no-ops.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.IBgPreDownloadCallback;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

/**
 * PreDownloadService 对外通知
 */
public class PdOutCallbackDispatcher implements IBgPreDownloadCallback {

    private static IBgPreDownloadCallback callback;
    private static volatile PdOutCallbackDispatcher instance;


    @Override
    public void notifyCurrentBgDownloadInfo(String json) {
        LogUtil.debug("MGPA-PDOutCallback[notifyCurrentBgDownloadInfo]: %s", json);
        if (hasCallback()) {
            try {
                callback.notifyCurrentBgDownloadInfo(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTotalProgressChange(final int progress) {
        LogUtil.debug("MGPA-PDOutCallback[onTotalProgressChange]: %s", String.valueOf(progress));
        if (hasCallback()) {
            try {
                callback.onTotalProgressChange(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reportInGamePreDownload(final HashMap<String, String> map) {
        if (hasCallback()) {
            // Unlike the other two forwards, exceptions thrown by the callback are not caught here
            // and reach the caller.
            callback.reportInGamePreDownload(map);
        }
    }

    public static void setCallback(IBgPreDownloadCallback callback) {
        PdOutCallbackDispatcher.callback = callback;
    }


    public static PdOutCallbackDispatcher getInstance() {
        // Double-checked locking on the volatile field creates at most one instance.
        if (instance == null) {
            synchronized (PdOutCallbackDispatcher.class) {
                if (instance == null) {
                    instance = new PdOutCallbackDispatcher();
                }
            }
        }
        return instance;
    }

    public static boolean hasCallback() {
        return callback != null;
    }
}
