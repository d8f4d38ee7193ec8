/*
 * Immutable record of a download status with an optional detail: the constructor used decides
 * which of error detail and pause reason is set, the other stays null, and the status-only form
 * leaves both null.
 */
package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.PauseReason;

final class StatusSnapshot {
  public final DownloadStatus status;
  public final DownloadErrorDetail errorDetail;
  public final PauseReason pauseReason;

  public StatusSnapshot(DownloadStatus status) {
    this.status = status;
    this.errorDetail = null;
    this.pauseReason = null;
  }

  public StatusSnapshot(DownloadStatus status, DownloadErrorDetail error) {
    this.status = status;
    this.errorDetail = error;
    this.pauseReason = null;
  }

  public StatusSnapshot(DownloadStatus status, PauseReason reason) {
    this.status = status;
    this.errorDetail = null;
    this.pauseReason = reason;
  }

  @Override
  public String toString() {
    // The pause reason is printed under the label cancelReason.
    return "status=" + status + ", error=" + errorDetail + ", cancelReason=" + pauseReason;
  }
}
