package com.tencent.tkd.downloader.extension;

import com.tencent.tkd.downloader.core.DownloadTask;

/**
 * A task factory written as a processing step: create hands each task to process.
 */
public interface TaskExtension extends TaskFactory {
    DownloadTask process(DownloadTask task);

    @Override
    default DownloadTask create(DownloadTask task) {
        return process(task);
    }
}
