/*
 * Runs download status callbacks on one background HandlerThread, built once through the holder
 * class. notifyStatus builds the task info on the caller's thread, then posts a runnable that
 * logs, tracks progress per task id, copies the listener list under its lock and calls each
 * listener with the lock released. Listeners can be added or removed from any thread; null and
 * duplicates are skipped on add.
 */
package com.tencent.tkd.downloader.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.SparseArray;

import com.tencent.tkd.downloader.DownloadListener;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.utils.DownloadLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 回调线程，在子线程统一执行回调
 */
public final class CallbackThread extends HandlerThread implements TaskStatusNotifier {
  private final List<DownloadListener> listeners = new ArrayList<>();
  private final List<DownloadListener> tempListeners = new ArrayList<>();
  private final TaskFactory taskRegistry;
  private final SparseArray<Integer> taskProgress = new SparseArray<>(); // 下载任务进度，用于进度回调过滤
  private Handler handler;

  private CallbackThread() {
    super("down_callback", Process.THREAD_PRIORITY_BACKGROUND);
    this.taskRegistry = new TaskFactoryImpl();
    // start must come before getLooper, which waits until this thread's looper exists; the Handler
    // then posts onto this thread.
    start();

    handler = new Handler(getLooper());
  }

  // 单实例获取方法
  static CallbackThread getInstance() {
    return InstanceHolder.instance;
  }

  private static void notifyListeners(DownloadStatus status, DownloadTaskInfo info,
                                      List<DownloadListener> listeners) {
    for (DownloadListener l : listeners) {
      l.onDownloadStatusChanged(status, info);
    }
  }

  @Override
  final public void addListener(DownloadListener listener) {
    synchronized (listeners) {
      if (listener != null && !listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  @Override
  final public void notifyStatus(final DownloadStatus status, final DownloadTask task) {
    final DownloadTaskInfo info = taskRegistry.getTaskInfo(task);
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        if (status == DownloadStatus.PROGRESS) {
          int progress = info.progress;
          Integer progressVal = taskProgress.get(info.taskId);
          // Progress is tracked in steps of 10: after 37 the stored value is 3, so 39 is not
          // logged and 40 is. This gate only affects the log and stored value; the listeners below
          // are called for every PROGRESS post.
          if (progressVal == null || progress / 10 > progressVal) {
            DownloadLog.debug("TKD_DOWN::CallDispatcher", "PROGRESS_CHANGE status=["+status
                +"], TASK_ID=["+info.taskId+"], name=["+info.fileName+"], progress=["+progress+"]");
            taskProgress.put(info.taskId, progress / 10);
          }
        } else {
          DownloadLog.debug("TKD_DOWN::CallDispatcher", "STATE_CHANGE status=["+status
              +"], TASK_ID=["+info.taskId+"], name=["+info.fileName+"]");
          taskProgress.remove(info.taskId); // 进度统计变量进行清理
        }
        synchronized (listeners) {
          // tempListeners is only used inside these posted runnables, which run one at a time on
          // this thread.
          tempListeners.clear();
          tempListeners.addAll(listeners);
        }
        notifyListeners(status, info, tempListeners);
      }
    };
    handler.post(runnable);
  }

  @Override
  final public void removeListener(DownloadListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  static final class InstanceHolder {
    private static CallbackThread instance = new CallbackThread();
  }
}
