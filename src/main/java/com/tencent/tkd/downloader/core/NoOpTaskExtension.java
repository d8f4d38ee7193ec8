/*
 * TaskExtension that changes nothing: process returns the same task it was given.
 */
package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.extension.TaskExtension;

final class NoOpTaskExtension implements TaskExtension {
    @Override
    public final DownloadTask process(DownloadTask task) {
        return task;
    }
}
