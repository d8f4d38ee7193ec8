/*
 * Lets a subclass supply its own start and pause logic by wrapping a copied DownloadTask in an
 * inner runner that the scheduler drives. The runner records the pause reason before calling
 * doRealStart or doRealPause, and setting its callback or destroying it runs the bind hooks.
 * Status changes flow back the other way: setDownloadStatus forwards pause, delete, failed and
 * complete states to whatever callback the runner holds, so reports stop once destroy clears it.
 */
package com.tencent.tkd.downloader.extension;

import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.NotProguard;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.core.DownloadTask;
import com.tencent.tkd.downloader.core.IDownloadRunner;

/**
 * Customized DownloadTask
 * Base for tasks that run with their own download logic.
 *
 */
@NotProguard
public abstract class CustomizedDownloadTask extends DownloadTask {

  private static final String TAG = "TKD_DOWN::CDownTask";

  private final IDownloadRunner mRunner;

  public CustomizedDownloadTask(DownloadTask task) {
    super(task);
    // A single runner is created per task and returned by getDownloadRunner, so the callback set
    // on it is the one setDownloadStatus reads.
    mRunner = new TaskRunner();
  }

  @Override
  public IDownloadRunner getDownloadRunner() {
    return mRunner;
  }

  final class TaskRunner implements IDownloadRunner {

    Callback callback;

    @Override
    public final void setCallback(Callback callback) {
      this.callback = callback;
      onBindToScheduler();
    }

    @Override
    public final void start() {
      // The reason is cleared before the real start so that a later PAUSE or DELETE status does
      // not report a stale reason from an earlier pause.
      setPauseReason(PauseReason.NONE);
      doRealStart();
    }

    @Override
    public final void pause(PauseReason reason) {
      setPauseReason(reason);
      doRealPause(reason);
    }

    @Override
    public final DownloadTask getDownloadTask() {
      return CustomizedDownloadTask.this;
    }

    @Override
    public final void destroy() {
      this.callback = null;
      unBindToScheduler();
    }
  }

  @Override
  public void setDownloadStatus(DownloadStatus newValue) {
    super.setDownloadStatus(newValue);

    // Only these four statuses have a matching callback. Other values, and any status set while no
    // callback is bound, update the task without notifying the scheduler.
    if (mRunner instanceof TaskRunner && ((TaskRunner) mRunner).callback != null) {
      if (newValue == DownloadStatus.PAUSE || newValue == DownloadStatus.DELETE) {
        ((TaskRunner) mRunner).callback.onRunnerPause(mRunner, this, getPauseReason());
      } else if (newValue == DownloadStatus.FAILED) {
        ((TaskRunner) mRunner).callback.onRunnerFailed(mRunner, this, getErrorDetail());
      } else if (newValue == DownloadStatus.COMPLETE) {
        ((TaskRunner) mRunner).callback.onRunnerOk(mRunner, this);
      }
    }
  }

  /** Called when the runner's callback is set. */
  protected void onBindToScheduler() {}

  /** Called when the runner is destroyed. */
  protected void unBindToScheduler() {}

  public abstract void doRealStart();

  public abstract void doRealPause(PauseReason reason);
}
