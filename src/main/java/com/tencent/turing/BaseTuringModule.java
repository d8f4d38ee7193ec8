/*
 * Base for a worker that records touches. It looks up the task stored under id 10 in the host's
 * task map. When that task is a TouchTask, it gives the task a single- or multi-touch handler
 * chosen from the start configuration, and registers the configured activity, view or touch
 * wrapper with the shared TouchDispatcher. Frame lists and segments that arrive through the
 * data-listener methods are passed on with sendMessageArg, and master data goes to the
 * StartCallback bound by attachListener. The registration methods share monitorConfig, so
 * subclasses set it before registering, and unregisterMonitor clears its targets afterwards.
 */
package com.tencent.turing;

import com.tencent.turingsmi.sdk.GestureType;
import com.tencent.turingsmi.sdk.StartConfig;
import com.tencent.turingsmi.sdk.StopConfig;

import java.util.List;

public abstract class BaseTuringModule extends BaseWorker implements BuilderHolder, TouchConfig,
    ResponseCallback, ListenerMarker, DataListener {

  /**
   * Set only by bindListener, and only when the given marker is a StartCallback; any other marker
   * leaves the previous callback in place.
   */
  private StartCallback listener;
  /**
   * Start configuration read by the registration methods and returned by getBuilder; while it is
   * null, registerMonitor returns false and unregisterMonitor does nothing.
   */
  protected StartConfig.Builder monitorConfig;
  protected TuringEnvironment mModuleContext;
  protected TaskHost moduleHost;

  public BaseTuringModule(String moduleName, TuringEnvironment moduleContext, TaskHost taskHost) {
    super(moduleName);
    mModuleContext = moduleContext;
    moduleHost = taskHost;
  }

  /**
   * Inner class, so each instance keeps a reference to its module; the varargs array is stored as
   * passed, so passing an existing Object[] shares that array rather than copying it.
   */
  public class ArgsHolder {

    public Object[] args;

    public ArgsHolder(Object... args) {
      this.args = args;
    }
  }

  /**
   * Calls getBuilder() without a null check, so monitorConfig has to be set first; a gesture type
   * other than single or multi leaves the task's handler unchanged.
   */
  protected void registerGestureListener() {
    TuringTask task = moduleHost.getTaskHolder().getTasks().get(10);
    if (task instanceof TouchTask) {
      AbstractTouchHandler handler = null;
      if (getBuilder().getGestureType() == GestureType.GESTURETYPE_SINGLE) {
        handler = new SingleTouchHandler(mModuleContext, this);
      } else if (getBuilder().getGestureType() == GestureType.GESTURETYPE_MULTI) {
        handler = new TouchHandler(mModuleContext, this);
      }

      if (handler != null) {
        ((TouchTask) task).setHandler(handler);
      }
    }
  }

  /**
   * Registers at most one target, checked in the order activity, view, wrapper, and returns the
   * dispatcher's result; it returns false when there is no config, no TouchTask under id 10, or no
   * target set.
   */
  protected boolean registerMonitor() {
    if (monitorConfig == null) {
      return false;
    }
    TuringTask task = moduleHost.getTaskHolder().getTasks().get(10);
    if (task instanceof TouchTask) {
      TouchTask touchTask = (TouchTask) task;
      if (monitorConfig.getMonitorActivity() != null) {
        // Only activity registration gets a MonitorStopCallback, which calls canStop on this
        // module when an activity event arrives.
        return TouchDispatcher.getInstance().registerActivity(monitorConfig.getMonitorActivity(),
            touchTask, new MonitorStopCallback(this));
      }
      if (monitorConfig.getMonitorView() != null) {
        return TouchDispatcher.getInstance().registerView(monitorConfig.getMonitorView(), touchTask);
      }
      if (monitorConfig.getMonitorTouchWrapper() != null) {
        return TouchDispatcher.getInstance().registerWrapper(monitorConfig.getMonitorTouchWrapper(),
            touchTask);
      }
    }
    return false;
  }

  protected void unregisterMonitor() {
    if (monitorConfig == null) {
      return;
    }
    // Uses the same priority as registerMonitor, so the target removed is the one that was
    // registered.
    if (monitorConfig.getMonitorActivity() != null) {
      TouchDispatcher.getInstance().unregisterActivity(monitorConfig.getMonitorActivity());
    } else if (monitorConfig.getMonitorView() != null) {
      TouchDispatcher.getInstance().unregisterView(monitorConfig.getMonitorView());
    } else if (monitorConfig.getMonitorTouchWrapper() != null) {
      TouchDispatcher.getInstance().unregisterWrapper(monitorConfig.getMonitorTouchWrapper());
    }
    // All three targets are cleared, including ones that were never registered, so a later
    // registerMonitor registers nothing until the config is filled again.
    monitorConfig.setMonitorActivity(null);
    monitorConfig.setMonitorView(null);
    monitorConfig.setMonitorTouchWrapper(null);
  }

  public abstract boolean canStart();

  /**
   * Returns false and stops nothing in this base version.
   */
  public boolean stopWithTimeout(StopConfig.Builder builder, long timeout) {
    return false;
  }

  @Override
  public abstract boolean canStop();

  @Override
  public void onMasterData(int error, TrackReport report) {
    if (listener != null) {
      listener.onMasterDataCallBack(error, report);
    }
  }

  @Override
  public void onFrameList(List<Sample> list) {
    // Frame lists use codes 3 and 1 and segments use 3 and 11, so the receiver tells them apart by
    // the second code.
    sendMessageArg(3, 1, list);
  }

  @Override
  public void onSegment(TouchEventInfo segmentInfo) {
    sendMessageArg(3, 11, segmentInfo);
  }

  public void destroy() {

  }

  @Override
  public void dispatchError(Throwable throwable) {
    // Errors are dropped when there is no environment or no exception handler; otherwise they are
    // reported under the tag turing_engine.
    if (mModuleContext == null || mModuleContext.getExceptionHandler() == null) {
      return;
    }
    mModuleContext.getExceptionHandler()
        .handleCatchException(throwable, "turing_engine");
  }

  @Override
  public StartConfig.Builder getBuilder() {
    return monitorConfig;
  }

  /**
   * The builder is not used here, and the result is false in every case.
   */
  public boolean attachListener(StartConfig.Builder builder, MarkerInterface listener) {
    bindListener(listener);
    return false;
  }

  private void bindListener(MarkerInterface listener) {
    if (listener instanceof StartCallback) {
      this.listener = (StartCallback) listener;
    }
  }

  protected void executeTask(TuringTask task) {
    if (task == null) {
      return;
    }
    task.execute();
  }

  protected void toggleRunning(TuringTask task) {
    if (task == null) {
      return;
    }
    // Running is set to the negation of stop()'s result: a stop that returns true marks the task
    // not running, and one that returns false keeps it marked running.
    task.setRunning(!task.stop());
  }

  protected void startTaskWithArgs(TuringTask task, Object... args) {
    // Only stores the args built by createArgs, and only when the task isn't running, so a running
    // task keeps its current args; executeTask is what actually runs a task.
    if (task != null && !task.isRunning()) {
      task.setArgs(task.createArgs(args));
    }
  }
}
