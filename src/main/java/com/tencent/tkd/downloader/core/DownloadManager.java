/*
 * Public downloader entry point: it checks arguments and the URL on the caller's thread, returns
 * an error code at once, and queues the real work on the scheduler. Tasks are looked up by URL in
 * the database, and a start only inserts a task when none exists for that URL; the queued job then
 * decides whether to start, restart, resume or leave the task alone. Listener calls go to the
 * shared callback thread, while list queries read the database directly on the caller's thread.
 */
package com.tencent.tkd.downloader.core;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tkd.downloader.DownloadErrorCode;
import com.tencent.tkd.downloader.DownloadInfo;
import com.tencent.tkd.downloader.DownloadListener;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.ITkdDownloader;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.TkdDownloaderConfig;
import com.tencent.tkd.downloader.config.DownloadEnv;
import com.tencent.tkd.downloader.db.DownloadDao;
import com.tencent.tkd.downloader.db.DownloadDatabase;
import com.tencent.tkd.downloader.network.NetworkType;
import com.tencent.tkd.downloader.utils.DownloadLog;
import com.tencent.tkd.downloader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

public final class DownloadManager implements ITkdDownloader {
  private final DownloadEnv env;
  private final DownloadDao taskDb;
  private final TaskScheduler scheduler;
  private final TaskFactory taskRegistry;

  public DownloadManager(Context context, TkdDownloaderConfig config) {
    // The environment must exist before the scheduler, which takes it along with the database.
    this.env = new DownloadEnvImpl(context, config);
    this.taskRegistry = new TaskFactoryImpl();
    // The database receives this manager's task factory, built just before it, and a no-op
    // extension.
    this.taskDb = DownloadDatabase.getInstance(context, taskRegistry,new NoOpTaskExtension());
    this.scheduler = new DownloadScheduler(env, taskDb);
  }

  /**
   * Returns 0 when the URL is non-empty, passes the http or https check and a network is present;
   * otherwise the code of the first failed check, in that order.
   */
  private int validateUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      DownloadLog.error("TKD_DOWN::Manager", "START_DOWNLOAD ERR code=[" + DownloadErrorCode.ERR_URL_IS_EMPTY + "]");
      return DownloadErrorCode.ERR_URL_IS_EMPTY;
    }

    if (!DownloadUtils.isHttpUrl(url) && !DownloadUtils.isHttpsUrl(url)) {
      DownloadLog.error("TKD_DOWN::Manager", "START_DOWNLOAD ERR code=[" + DownloadErrorCode.ERR_URL_IS_ILLEGAL + "]");
      return DownloadErrorCode.ERR_URL_IS_ILLEGAL;
    }

    NetworkType networkType = env.getNetworkMonitor().getNetworkType();
    if (networkType == NetworkType.NO_NETWORK) {
      DownloadLog.error("TKD_DOWN::Manager", "START_DOWNLOAD ERR code=[" + DownloadErrorCode.ERR_NO_NETWORK + "]");
      return DownloadErrorCode.ERR_NO_NETWORK;
    }
    return 0;
  }

  private void scheduleDownload(final DownloadInfo info) {
    scheduler.execute(new Runnable() {
      @Override
      public final void run() {
        DownloadLog.debug("TKD_DOWN::Manager", "DO_START_DOWNLOAD downloadInfo = [" + info + "]");
        // Lookup and insert run inside the queued job, not on the caller's thread.
        DownloadTask task = taskDb.getTaskByUrl(info.url);
        DownloadLog.debug("TKD_DOWN::Manager", "DO_START_DOWNLOAD find_task = [" + (task == null ? "IS_NULL" : task) + "]");

        if (task == null) {
          task = taskDb.insertTask(info);
          DownloadLog.debug("TKD_DOWN::Manager", "DO_START_DOWNLOAD START new_task = [" + task + "]");
          // The task is inserted first so the scheduler receives the stored task object.
          scheduler.onTaskStarted(task);
          return ;
        }

        DownloadStatus status = task.getDownloadStatus();
        if (status == DownloadStatus.COMPLETE) {
          // A completed task whose file is gone is restarted.
          if (!task.isDownloadFileExisted()) {
            scheduler.onTaskRestarted(task);
            DownloadLog.debug("TKD_DOWN::Manager", "DO_START_DOWNLOAD RESTART task = [" + task + "]");
          } else {
            DownloadLog.debug("TKD_DOWN::Manager", "DO_START_DOWNLOAD ALREADY_FIN task = [" + task + "]");
          }
          return ;
        }

        // A task in CREATE, START or PROGRESS is left as is, so repeated start calls do not
        // restart it.
        if (status == DownloadStatus.CREATE || status == DownloadStatus.PROGRESS || status == DownloadStatus.START) {
          DownloadLog.debug("TKD_DOWN::Manager", "DO_START_DOWNLOAD DO_NOTHING task = [" + task + "]");
          return ;
        }

        // Any status not handled above is passed to onTaskResumed.
        DownloadLog.debug("TKD_DOWN::Manager", "DO_START_DOWNLOAD RESUME task = [" + task + "]");
        scheduler.onTaskResumed(task);
      }
    });
  }

  @Override
  public void addDownloadListener(DownloadListener listener) {
    DownloadLog.debug("TKD_DOWN::Manager", "ADD_LISTENER called with: listener = [" + listener + "]");

    env.getDispatcher().addListener(listener);
  }

  @Override
  public void deleteDownload(final String url) {
    DownloadLog.debug("TKD_DOWN::Manager", "DELETE_DOWNLOAD called with: url = [" + url + "]");
    // An empty or null URL is dropped without a log of failure or any return code.
    if (!TextUtils.isEmpty(url)) {
      scheduler.execute(new Runnable() {
        @Override
        public final void run() {
          DownloadTask task = taskDb.getTaskByUrl(url);
          if (task != null) {
            DownloadLog.debug("TKD_DOWN::Manager", "DELETE_DOWNLOAD find_task = [" + task + "]");
            scheduler.onTaskDeleted(task);
          } else {
            DownloadLog.warn("TKD_DOWN::Manager", "DELETE_DOWNLOAD NO_TASK url= [" + url + "]");
          }
        }
      });
    }
  }

  /**
   * Runs synchronously on the caller's thread; a null list from the database gives an empty
   * result, and each task is converted to its info through the task factory.
   */
  @Override
  public List<DownloadTaskInfo> getAllDownloadList() {
    List<DownloadTaskInfo> ret = new ArrayList<>();
    List<DownloadTask> taskList = taskDb.getNotDeletedTasks();
    if (taskList != null) {
      for (DownloadTask rec : taskList) {
        ret.add(taskRegistry.getTaskInfo(rec));
      }
    }

    return ret;
  }

  @Override
  public DownloadTaskInfo getDownload(String url) {
    // No empty-URL check here; the URL goes straight to the database lookup, and null comes back
    // when no task matches.
    DownloadTask task = taskDb.getTaskByUrl(url);
    if (task != null) {
      return taskRegistry.getTaskInfo(task);
    } else {
      return null;
    }
  }

  @Override
  public String getSdkVersion() {
    return "0.0.14";
  }

  @Override
  public void pauseDownload(final String url) {
    DownloadLog.debug("TKD_DOWN::Manager", "PAUSE_DOWNLOAD called with: url = [" + url + "]");
    // As with delete, an empty URL is dropped silently; the pause is marked MANUAL.
    if (!TextUtils.isEmpty(url)) {
      scheduler.execute(new Runnable() {
        @Override
        public final void run() {
          DownloadTask task = taskDb.getTaskByUrl(url);
          if (task != null) {
            DownloadLog.debug("TKD_DOWN::Manager", "PAUSE_DOWNLOAD find_task = [" + task + "]");
            scheduler.onTaskPaused(task, PauseReason.MANUAL);
          } else {
            DownloadLog.warn("TKD_DOWN::Manager", "PAUSE_DOWNLOAD NO_TASK url= [" + url + "]");
          }
        }});
    }
  }

  @Override
  public void removeDownloadListener(DownloadListener listener) {
    DownloadLog.debug("TKD_DOWN::Manager", "REMOVE_LISTENER called with: listener = [" + listener + "]");

    env.getDispatcher().removeListener(listener);
  }

  @Override
  public int startDownload(final DownloadInfo info) {
    DownloadLog.debug("TKD_DOWN::Manager", "START_DOWNLOAD called with: downloadInfo = [" + info + "]");
    // Null info gets ERR_ARGUMENT_IS_ILLEGAL before any URL check.
    if (info == null) {
      DownloadLog.error("TKD_DOWN::Manager", "START_DOWNLOAD ERR code=[" + DownloadErrorCode.ERR_ARGUMENT_IS_ILLEGAL + "]");
      return DownloadErrorCode.ERR_ARGUMENT_IS_ILLEGAL;
    }

    int errorCode = validateUrl(info.url);
    if (errorCode != 0) {
      return errorCode;
    }

    scheduleDownload(info);

    // 0 only means validation passed and the job was queued, not that the download started.
    return 0;
  }

  @Override
  public int startDownload(final String url) {
    DownloadLog.debug("TKD_DOWN::Manager", "START_DOWNLOAD called with: url = [" + url + "]");

    int errorCode = validateUrl(url);
    if (errorCode != 0) {
      return errorCode;
    }

    // A DownloadInfo is built from the URL alone and then follows the same path as the other
    // overload.
    DownloadInfo info = new DownloadInfo.Builder(url).build();
    scheduleDownload(info);

    return 0;
  }
}
