/*
 * Queues and runs download tasks on one background looper thread. It keeps a list of active
 * runners and a list of waiting tasks, and starts tasks from the head of the waiting list while a
 * slot is free. It also reacts to runner results and to network changes. Every callback here
 * routes its list changes through runOnSchedulerThread. HIGH priority tasks bypass the concurrency
 * limit and do not count against it. At startup, and on a switch to WiFi, unfinished tasks are
 * reloaded from the DAO and queued again; losing the network or switching to mobile pauses tasks
 * according to their network policy.
 */
package com.tencent.tkd.downloader.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.DownloadPriority;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.config.DownloadEnv;
import com.tencent.tkd.downloader.db.DownloadDao;
import com.tencent.tkd.downloader.network.NetworkMonitor;
import com.tencent.tkd.downloader.network.NetworkType;
import com.tencent.tkd.downloader.utils.DownloadLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A scheduler of download tasks, contains the crucial methods
 *
 * <p>To start download a task</p>
 *
 * <p>[start] -> START_RIGHT_NOW -> [runner running] -> on failed -> onRunnerFailed -> release runner
 *                  |                   on success-> onRunnerOk-> release runner
 *                  |                   on paused -> onRunnerPause
 *                  |                                   |- paused by pause, do release runner
 *                  |                                   |- paused by delete, do release runner
 *                  |                                   |- paused by no-network, do release runner
 *                  |- or moved to pendingList </p>
 * <p>On receiving operation commands to handle missions, main functions are including, start, pause, delete</p>
 *
 * <p>Note :: Scheduler's all methods must only be run on the scheduler thread, if post outside</p>
 */

final class DownloadScheduler extends HandlerThread implements IDownloadRunner.Callback, TaskScheduler, NetworkMonitor.NetworkChangeListener {
    private static final String TAG = "TKD_DOWN::DownScheduler";

    private final DownloadEnv config;
    private final DownloadDao taskDb;
    /**
     * Upper bound on running runners whose task is not HIGH priority; hasFreeSlot compares against
     * it, and HIGH runners never count.
     */
    private final int maxConcurrent;
    /**
     * Runners handed to startTask. Each leaves the list when it reports failure, success or pause,
     * or earlier when a pause, delete or restart request or a switch to mobile takes it out.
     */
    private final LinkedList<IDownloadRunner> runningRunners = new LinkedList<>();
    /**
     * Tasks waiting for a slot. scheduleNextDownloadTask only looks at the head, so the order left
     * by taskComparator or by enqueuePending decides which task starts next.
     */
    private final LinkedList<DownloadTask> pendingTasks = new LinkedList<>();
    private final Comparator<DownloadTask> taskComparator = new TaskComparator();
    final TaskStatusNotifier statusListener;
    final NetworkMonitor networkMonitor;
    /**
     * Assigned once in the constructor after the thread starts; runOnSchedulerThread does nothing
     * while it is null.
     */
    private Handler handler;

    DownloadScheduler(DownloadEnv conf, DownloadDao taskDb) {
        super("down_sdl", -1);

        this.config = conf;
        this.taskDb = taskDb;
        // Read once here, so the limit stays fixed for the life of the scheduler.
        this.maxConcurrent = conf.getMaxDownloadCountSameTime();
        this.statusListener = conf.getDispatcher();
        this.networkMonitor = conf.getNetworkMonitor();
        networkMonitor.addListener(this);

        DownloadLog.debug(TAG, "DownloadScheduler() init");

        // The thread must be started before getLooper(), and the handler must be created before
        // runOnSchedulerThread, otherwise runOnSchedulerThread would drop the startup load.
        start();
        handler = new Handler(getLooper());

        runOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                DownloadLog.debug(TAG, "loadAllNonFinishList ...");
                // get unfinished list
                List<DownloadTask> list = taskDb.getUnfinishedTasks();
                DownloadLog.debug(TAG, "loadAllNonFinishList size:[" + (list == null ? 0 : list.size()) + "]");
                // A null list leaves both lists empty and schedules nothing.
                if (null == list) {
                    return;
                }

                NetworkType type = networkMonitor.getNetworkType();
                boolean isMobile = type == NetworkType.MOBILE;
                // QUEEN is treated like WiFi, both here and in onNetworkChanged.
                boolean isWiFi = type == NetworkType.WIFI || type == NetworkType.QUEEN;

                List<DownloadTask> highPriorityTasks = new ArrayList<DownloadTask>();
                // On WiFi every task is queued, and HIGH ones are set aside to start directly. On
                // mobile only ALL_NETWORK tasks are queued. On any other type, including
                // NO_NETWORK, tasks are skipped and their status is left as loaded.
                for (DownloadTask task : list) {
                    NetworkPolicy policy = task.getNetworkPolicy();
                    if (isWiFi) {
                        if (task.getPriority() == DownloadPriority.HIGH) {
                            highPriorityTasks.add(task);
                        } else {
                            pendingTasks.add(task);
                        }
                    } else if (isMobile) {
                        if (policy != NetworkPolicy.ALL_NETWORK) {

                            // The status changes in memory only; no notification is sent for it,
                            // and the task stays out of both lists.
                            task.setDownloadStatus(DownloadStatus.PAUSE);
                        } else {
                            if (task.getPriority() == DownloadPriority.HIGH) {
                                highPriorityTasks.add(task);
                            } else {
                                pendingTasks.add(task);
                            }
                        }
                    }
                }

                // Sorted before scheduling, so the head is the lowest priority value, then the
                // oldest create time.
                Collections.sort(pendingTasks, taskComparator);

                DownloadLog.debug(TAG, "loadAllNonFinishList [HIGH] = " + highPriorityTasks);
                DownloadLog.debug(TAG, "loadAllNonFinishList [NORMAL] =" + pendingTasks);
                if (!highPriorityTasks.isEmpty()) {
                    // HIGH tasks start at once without a slot check and never enter pendingTasks
                    // on this path.
                    for (DownloadTask task : highPriorityTasks) {
                        startTask(task);
                    }
                }
                // Fills the free slots from the sorted pending list.
                scheduleNextDownloadTask();
            }
        });
    }

    // The network counts as usable unless there is none, or the connection is mobile and the task
    // policy is WIFI or ONLY_WIFI.
    private boolean isNetworkUsable(NetworkPolicy policy) {
        NetworkType type = networkMonitor.getNetworkType();
        // For example, MOBILE with ALL_NETWORK gives true, MOBILE with ONLY_WIFI gives false, and
        // WIFI gives true for any policy.
        return !(type == NetworkType.NO_NETWORK || (type == NetworkType.MOBILE && (policy == NetworkPolicy.WIFI || policy == NetworkPolicy.ONLY_WIFI)));
    }

    /**
     * Starts tasks from the head of pendingTasks until the head is neither HIGH nor fits a free
     * slot. The list is not re-sorted here, so a HIGH task behind a blocked head waits. With
     * maxConcurrent 2, one NORMAL runner and pending [a, b], both NORMAL: a starts because 1 < 2,
     * then b stops the loop because 2 < 2 is false.
     */
    final void scheduleNextDownloadTask() {

        NetworkType type = networkMonitor.getNetworkType();
        DownloadLog.debug(TAG, "scheduleNextDownloadTask: network=[" + type + "], running=[" + runningRunners.size() + "], pending=[" + pendingTasks.size() + "]");
        // Nothing starts without a network; the pending list is kept for a later call.
        if (type == NetworkType.NO_NETWORK) {
            return;
        }

        while (true) {

            // peekFirst returns null on an empty list, which ends the loop.
            DownloadTask task = pendingTasks.peekFirst();
            if ((task != null) &&
                    (task.getPriority() == DownloadPriority.HIGH || hasFreeSlot())) {
                // Removed before starting, so a startTask that fails cannot make the loop pick the
                // same task again.
                pendingTasks.remove(task);
                startTask(task);
            } else {
                break;
            }
        }
    }

    /**
     * Runs the runnable at once when already on the scheduler looper, so nested calls made from
     * callbacks complete in order. From any other thread it is posted to the end of the queue.
     * With no handler the runnable is dropped silently.
     */
    private void runOnSchedulerThread(Runnable runnable) {
        Handler handler1 = this.handler;
        if (handler1 != null) {
            if (handler1.getLooper() == Looper.myLooper()) {
                runnable.run();
            } else {
                handler1.post(runnable);
            }
        }
    }

    /**
     * Counts the running tasks that are not HIGH. Null runners and runners without a task are
     * skipped. With maxConcurrent 3 and runners [HIGH, NORMAL, NORMAL] the count is 2, so a slot
     * is free. A limit of 0 leaves room only for HIGH tasks, which never call this check.
     */
    final boolean hasFreeSlot() {
        // Iterates a copy rather than the live list.
        LinkedList<IDownloadRunner> list = new LinkedList<>(runningRunners);
        int count = 0;
        for (IDownloadRunner runner : list) {
            if (null != runner) {
                DownloadTask task = runner.getDownloadTask();
                if (task != null && task.getPriority() != DownloadPriority.HIGH) {
                    count++;
                }
            }
        }
        return count < maxConcurrent;
    }

    /**
     * Starts the task now without checking slots or network; callers make those checks first. A
     * task without a runner gets a DefaultDownloadRunner built from its stored slices, and one
     * that already has a runner reuses it.
     */
    final void startTask(DownloadTask task) {
        IDownloadRunner runner = task.getDownloadRunner();
        if (runner == null) {
            List sliceList = taskDb.getSlices(task.getTaskId());

            DownloadLog.debug(TAG, "[START_RIGHT_NOW] called with: task = [" + task + "], sliceList = [" + sliceList + "]");
            try {
                // If construction throws, the exception is only printed and the task ends up in
                // neither list.
                runner = new DefaultDownloadRunner(task, sliceList, config, taskDb);
                // Listed and wired to this callback before start, so a result reported from inside
                // start already finds both in place.
                runningRunners.addLast(runner);
                runner.setCallback(this);
                runner.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        runningRunners.addLast(runner);
        runner.setCallback(this);
        runner.start();
    }

    /**
     * Moves the task to the tail. Any earlier copy is removed first, so it is never queued twice.
     * The tail position holds until the next sort.
     */
    final void enqueuePending(DownloadTask task) {
        pendingTasks.remove(task);
        pendingTasks.addLast(task);
    }

    /**
     * CREATE is notified on the caller's thread before the decision is posted. On the scheduler
     * thread, the task starts if the network suits its policy and the task is HIGH or a slot is
     * free. Otherwise it is marked WAITING and queued at the tail, or paused with NO_NETWORK when
     * the network is unusable.
     */
    @Override
    public void onTaskStarted(final DownloadTask task) {
        DownloadLog.debug(TAG, "startDownloadTask: " + task);

        statusListener.notifyStatus(DownloadStatus.CREATE, task);
        runOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                // check network type
                DownloadPriority priority = task.getPriority();
                boolean network = isNetworkUsable(task.getNetworkPolicy());
                if (network) {
                    boolean isOpDownLoad = priority == DownloadPriority.HIGH;
                    if (isOpDownLoad || hasFreeSlot()) {
                        startTask(task);
                    } else {
                        // set pause reason, and wait to schedule
                        task.setPauseReason(PauseReason.NONE);

                        task.setDownloadStatus(DownloadStatus.WAITING);
                        statusListener.notifyStatus(DownloadStatus.WAITING, task);

                        enqueuePending(task);
                        // try schedule
                        scheduleNextDownloadTask();
                    }
                } else {
                    // No runner is created; the task stays out of both lists until it is resumed
                    // or reloaded.
                    task.setPauseReason(PauseReason.NO_NETWORK);
                    task.setDownloadStatus(DownloadStatus.PAUSE);
                    statusListener.notifyStatus(DownloadStatus.PAUSE, task);
                }
            }
        });
    }

    /**
     * Pause requests for COMPLETE tasks are dropped on the caller's thread. Otherwise a running
     * task's runner leaves runningRunners at once, which frees its slot before the runner reports
     * back, and is then told to pause. A task that is only pending is dequeued and notified here.
     */
    @Override
    public void onTaskPaused(final DownloadTask task, final PauseReason pauseReason) {
        DownloadLog.debug(TAG, "pauseDownloadTask() called with: task = [" + task + "], reason = [" + pauseReason + "]");
        if (task.getDownloadStatus() == DownloadStatus.COMPLETE) {
            DownloadLog.debug(TAG, "pauseDownloadTask() [ignore reason: COMPLETE] called with: task = [" + task + "] ");
            return;
        }
        runOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                IDownloadRunner runner = null;
                Iterator<IDownloadRunner> iterator = runningRunners.iterator();
                while (iterator.hasNext()) {
                    IDownloadRunner next = iterator.next();
                    // Runners are matched to the request by task id.
                    if (next.getDownloadTask().getTaskId() == task.getTaskId()) {
                        iterator.remove();
                        runner = next;
                        break;
                    }
                }
                task.setPauseReason(pauseReason);
                if (runner != null) {
                    // No PAUSE notification is sent from here for a running task. The runner's
                    // onRunnerPause follows, and for reasons other than REMOVE, RESTART or
                    // NO_NETWORK it only triggers scheduling.
                    runner.pause(pauseReason);
                    task.setDownloadStatus(DownloadStatus.PAUSE);
                } else {
                    // Also reached when the task is in neither list; the PAUSE notification is
                    // sent either way.
                    pendingTasks.remove(task);

                    task.setDownloadStatus(DownloadStatus.PAUSE);
                    statusListener.notifyStatus(DownloadStatus.PAUSE, task);
                }

                // try schedule
                scheduleNextDownloadTask();
            }
        });
    }

    /**
     * Handles a network switch on the scheduler thread; types other than NO_NETWORK, WIFI, QUEEN
     * and MOBILE change nothing.
     */
    @Override
    public void onNetworkChanged(final NetworkType networkType) {
        runOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                DownloadLog.debug(TAG, "onNetworkSwitch: [" + networkType + "]");
                if (networkType == NetworkType.NO_NETWORK) {
                    DownloadLog.debug(TAG, "pauseAllTasksCauseByNoNetwork() called");

                    PauseReason pauseReason = PauseReason.NO_NETWORK;

                    // pause all running
                    for (IDownloadRunner runner : runningRunners) {
                        if (runner != null) {
                            // Runners stay in runningRunners until their onRunnerPause, which for
                            // NO_NETWORK removes them without scheduling.
                            runner.pause(pauseReason);
                        }
                    }

                    for (DownloadTask task : pendingTasks) {
                        if (task != null) {
                            // Pending tasks get the reason and a PAUSE notification, but their
                            // status field is not set here. Once the list is cleared, only a later
                            // reload brings them back.
                            task.setPauseReason(pauseReason);
                            statusListener.notifyStatus(DownloadStatus.PAUSE, task);
                        }
                    }
                    pendingTasks.clear();
                } else if (networkType == NetworkType.WIFI || networkType == NetworkType.QUEEN) {
                    // With auto resume off, a WiFi switch leaves tasks paused earlier as they are.
                    if (config.isAutoResumeByWiFi()) {
                        // The pending list is rebuilt from the DAO, so earlier entries and their
                        // order are discarded.
                        pendingTasks.clear();

                        // Keyed by task id, so reloaded copies of tasks that are already running
                        // are not queued a second time.
                        Map<Object, DownloadTask> skipMaps = new HashMap<Object, DownloadTask>();
                        for (IDownloadRunner runner : runningRunners) {
                            if (runner != null) {
                                DownloadTask task = runner.getDownloadTask();
                                if (task != null) {
                                    skipMaps.put(task.getTaskId(), task);
                                }
                            }
                        }

                        // Example: with runners for ids 1 and 2 and the DAO returning 1, 2 and 3,
                        // only 3 is queued.
                        List<DownloadTask> recoverList = taskDb.getUnfinishedTasks();
                        if (null != recoverList) {
                            if (!skipMaps.isEmpty()) {
                                // skip busy tasks
                                Iterator<DownloadTask> iterator = recoverList.iterator();
                                while (iterator.hasNext()) {
                                    DownloadTask task = iterator.next();
                                    if (task != null && skipMaps.containsKey(task.getTaskId())) {
                                        iterator.remove();
                                        DownloadLog.debug(TAG, "resumeAllTasksCauseByWifi() skip task:" + task);
                                    }
                                }
                            }
                            pendingTasks.addAll(recoverList);
                        }
                        DownloadLog.debug(TAG, "resumeAllTasksCauseByWifi() list:" + recoverList);

                        // sort
                        Collections.sort(pendingTasks, taskComparator);
                        scheduleNextDownloadTask();
                    } else {
                        DownloadLog.debug(TAG, "onNetworkSwitch(): do not allow auto resume by WiFi.");
                    }
                } else if (networkType == NetworkType.MOBILE) {
                    DownloadLog.debug(TAG, "pauseTaskListCauseByMobileNetwork() called");
                    // pause all running tasks
                    Iterator<IDownloadRunner> iterator = runningRunners.iterator();
                    List<DownloadTask> skipList = new LinkedList<DownloadTask>();
                    List<DownloadTask> wifiList = new LinkedList<DownloadTask>();
                    List<DownloadTask> wifiOnlyList = new LinkedList<DownloadTask>();
                    while (iterator.hasNext()) {
                        IDownloadRunner runner = iterator.next();
                        if (runner != null) {
                            // AUTO_PAUSE reaches onRunnerPause, which only destroys the runner and
                            // schedules again.
                            runner.pause(PauseReason.AUTO_PAUSE);
                            DownloadTask task = runner.getDownloadTask();
                            // ALL_NETWORK tasks are kept so they can start again on mobile.
                            if (task != null && task.getNetworkPolicy() == NetworkPolicy.ALL_NETWORK) {
                                skipList.add(task);
                            }
                        }
                        iterator.remove();
                    }

                    for (DownloadTask task : pendingTasks) {
                        // Other policies get AUTO_PAUSE and a notification; their status field is
                        // left unchanged.
                        if (task.getNetworkPolicy() != NetworkPolicy.ALL_NETWORK) {
                            task.setPauseReason(PauseReason.AUTO_PAUSE);
                            statusListener.notifyStatus(DownloadStatus.PAUSE, task);
                        } else {
                            // keep policy = all
                            skipList.add(task);
                        }
                    }

                    // Stored ALL_NETWORK tasks are added unless already kept. contains uses
                    // equals, so a fresh DAO copy of a kept task is skipped only if DownloadTask
                    // equality says it matches.
                    List<DownloadTask> list = taskDb.getUnfinishedTasks();
                    if (null != list) {
                        for (DownloadTask t : list) {
                            NetworkPolicy policy = t.getNetworkPolicy();
                            if (policy == NetworkPolicy.ALL_NETWORK && !skipList.contains(t)) {
                                // keep policy = all
                                skipList.add(t);
                           } else if (policy == NetworkPolicy.WIFI) {
                                wifiList.add(t);
                            } else if (policy == NetworkPolicy.ONLY_WIFI) {
                                wifiOnlyList.add(t);
                            }
                        }
                    }
                    // The pending list becomes exactly the kept ALL_NETWORK tasks, which are then
                    // sorted and scheduled.
                    pendingTasks.clear();
                    pendingTasks.addAll(skipList);
                    // sort
                    Collections.sort(pendingTasks, taskComparator);

                    // try schedule
                    scheduleNextDownloadTask();
                }
            }
        });
    }

    /**
     * TaskScheduler entry point that lets other code run work on the scheduler thread, inline if
     * already there.
     */
    @Override
    public void execute(Runnable runnable) {
        runOnSchedulerThread(runnable);
    }

    /**
     * Same decision as onTaskStarted, without the CREATE notification.
     */
    @Override
    public void onTaskResumed(final DownloadTask task) {
        DownloadLog.debug(TAG, "resumeDownloadTask() called with: task = [" + task + "]");
        runOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                // check network type
                DownloadPriority priority = task.getPriority();
                boolean network = isNetworkUsable(task.getNetworkPolicy());

                if (network) {
                    boolean isOpDownLoad = priority == DownloadPriority.HIGH;
                    if (isOpDownLoad || hasFreeSlot()) {
                        startTask(task);
                    } else {

                        // set pause reason, and wait to schedule
                        task.setPauseReason(PauseReason.NONE);

                        task.setDownloadStatus(DownloadStatus.WAITING);
                        statusListener.notifyStatus(DownloadStatus.WAITING, task);

                        enqueuePending(task);
                        // try schedule
                        scheduleNextDownloadTask();
                    }
                } else {
                    task.setPauseReason(PauseReason.NO_NETWORK);
                    task.setDownloadStatus(DownloadStatus.PAUSE);
                    statusListener.notifyStatus(DownloadStatus.PAUSE, task);
                }
            }
        });
    }

    /**
     * A running task is paused with REMOVE, and its record and file are deleted later in
     * onRunnerPause. A task that is not running, whether pending or idle, is deleted here at once.
     */
    @Override
    public void onTaskDeleted(final DownloadTask task) {
        DownloadLog.debug(TAG, "removeDownloadTask() called with: task = [" + task + "]");
        runOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                IDownloadRunner runner = null;
                Iterator<IDownloadRunner> iterator = runningRunners.iterator();
                while (iterator.hasNext()) {
                    IDownloadRunner next = iterator.next();
                    if (next.getDownloadTask().getTaskId() == task.getTaskId()) {
                        iterator.remove();
                        runner = next;
                        break;
                    }
                }

                if (runner != null) {
                    runner.pause(PauseReason.REMOVE);
                } else {
                    pendingTasks.remove(task);

                    task.setDownloadStatus(DownloadStatus.DELETE);
                    statusListener.notifyStatus(DownloadStatus.DELETE, task);

                    taskDb.deleteTask(task.getTaskId());
                    task.removeTaskFile();
                }
                // try schedule
                scheduleNextDownloadTask();
            }
        });
    }

    /**
     * Restart deletes the stored slices, resets the task, removes its file and queues it at the
     * tail. For a running task these steps wait for onRunnerPause with RESTART.
     */
    @Override
    public void onTaskRestarted(final DownloadTask task) {
        DownloadLog.debug(TAG, "restartDownloadTask() called with: task = [" + task + "]");
        runOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                IDownloadRunner runner = null;
                Iterator<IDownloadRunner> iterator = runningRunners.iterator();
                while (iterator.hasNext()) {
                    IDownloadRunner next = iterator.next();
                    if (next.getDownloadTask().getTaskId() == task.getTaskId()) {
                        iterator.remove();
                        runner = next;
                        break;
                    }
                }

                if (runner != null) {
                    runner.pause(PauseReason.RESTART);
                } else {
                    pendingTasks.remove(task);

                    task.setDownloadStatus(DownloadStatus.RESTART);
                    statusListener.notifyStatus(DownloadStatus.RESTART, task);

                    // Slices go first so the next startTask loads none of the old ones for this
                    // task.
                    taskDb.deleteSlices(task.getTaskId());
                    task.resetTask();
                    task.removeTaskFile();

                    // Queued rather than started; the scheduling call below applies the slot rule.
                    enqueuePending(task);
                }
                // try schedule
                scheduleNextDownloadTask();
            }
        });
    }

    /**
     * The runner is destroyed, dropped from the list and its slot refilled; no status is notified
     * from here.
     */
    @Override
    public void onRunnerFailed(final IDownloadRunner runner, final DownloadTask task, final DownloadErrorDetail error) {
        DownloadLog.debug(TAG, "onRunnerFailed() called task = [" + task + "], error = [" + error + "]");
        runOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                // remove does nothing if a pause, delete or restart request already took the
                // runner out.
                runner.destroy();
                runningRunners.remove(runner);
                scheduleNextDownloadTask();
            }
        });
    }

    /**
     * Same cleanup as onRunnerFailed.
     */
    @Override
    public void onRunnerOk(final IDownloadRunner runner, final DownloadTask task) {
        DownloadLog.debug(TAG, "onRunnerOk() called task = [" + task + "]");
        runOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                runner.destroy();
                runningRunners.remove(runner);
                scheduleNextDownloadTask();
            }
        });
    }

    /**
     * Every reason destroys the runner and drops it from the list. REMOVE and RESTART then finish
     * the delete or restart that onTaskDeleted or onTaskRestarted began.
     */
    @Override
    public void onRunnerPause(final IDownloadRunner runner, final DownloadTask task, final PauseReason pauseReason) {
        DownloadLog.debug(TAG, "onRunnerPause() called task = [" + task + "], reason = [" + pauseReason + "]");

        runOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                runner.destroy();
                runningRunners.remove(runner);

                // NO_NETWORK returns without scheduling anything.
                if (pauseReason == PauseReason.NO_NETWORK) {
                    return;
                } else if (pauseReason == PauseReason.REMOVE) {
                    task.setDownloadStatus(DownloadStatus.DELETE);
                    statusListener.notifyStatus(DownloadStatus.DELETE, task);

                    taskDb.deleteTask(task.getTaskId());
                    task.removeTaskFile();
                } else if (pauseReason == PauseReason.RESTART) {
                    task.setDownloadStatus(DownloadStatus.RESTART);
                    statusListener.notifyStatus(DownloadStatus.RESTART, task);

                    taskDb.deleteSlices(task.getTaskId());
                    task.resetTask();
                    task.removeTaskFile();

                    // The restarted task rejoins the tail of pendingTasks and may start in the
                    // call below.
                    enqueuePending(task);
                }
                // try schedule
                scheduleNextDownloadTask();
            }
        });
    }
    /**
     * @class TaskComparator
     * @brief Compare with priority and create-time
     */

    static final class TaskComparator implements Comparator {
        /**
         * Only the outer class creates it, for taskComparator.
         */
        private TaskComparator() {
        }

        /**
         * Sorts in ascending order: a lower priority value comes first, then an earlier create
         * time. For create times 100 and 200 at equal priority the result is -1, so the older task
         * leads. Arguments are cast to DownloadTask, so any other type throws ClassCastException.
         */
        @Override
        public final int compare(Object obj, Object obj2) {
            DownloadTask taskInfo = (DownloadTask) obj;
            DownloadTask taskInfo2 = (DownloadTask) obj2;
            // Starts at -1 and becomes 0 only on a tie.
            int value = -1;
            if (taskInfo.getPriority() == taskInfo2.getPriority()) {
                if (taskInfo.getCreateTime() > taskInfo2.getCreateTime()) {
                    return 1;
                }
                if (taskInfo.getCreateTime() == taskInfo2.getCreateTime()) {
                    value = 0;
                }
                return value;
            } else if (taskInfo.getPriority().getValue() > taskInfo2.getPriority().getValue()) {
                return 1;
            } else {
                // Priorities that differ as objects but share a value compare as 0 here.
                if (taskInfo.getPriority().getValue() == taskInfo2.getPriority().getValue()) {
                    value = 0;
                }
                return value;
            }
        }
    }
}
