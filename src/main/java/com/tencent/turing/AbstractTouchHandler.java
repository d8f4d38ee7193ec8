/*
 * Filters touch events down to those that belong to a monitored view and hands them to a
 * subclass's handleTouchEvent. onTouch stores the latest callback and asks isTouchInMonitorArea
 * whether the event counts. Only then does it call the subclass, sending any Throwable to the
 * environment's exception handler. isTouchInMonitorArea keeps a set of pointer ids across calls,
 * so it must see events in order: a pointer enters on down, is checked on move and leaves on up or
 * any other action. Subclasses build records with createTouchEvent and may convert values with
 * scaleToScreen.
 */
package com.tencent.turing;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AbstractTouchHandler
  implements TouchDispatcher.TouchListener
{
  /**
   * Ids of pointers that went down inside the view and have not yet had a non-move action. It is a
   * copy-on-write set, so concurrent readers never see it mid-change.
   */
  private Set<Integer> activePointerIds = new CopyOnWriteArraySet<>();
  /**
   * Replaced on every onTouch call before the area check, so a subclass always sees the provider
   * passed with the current event.
   */
  protected HandlerProvider touchCallback;
  private TuringEnvironment mModuleContext;
  /**
   * Screen-space bounds of the monitor view. It starts with zero size, which is what triggers the
   * lookup in isPointInView.
   */
  private Rect monitorRect = new Rect();
  private TouchConfig touchConfig;

  public AbstractTouchHandler(TuringEnvironment mModuleContext, TouchConfig paramTouchConfig)
  {
    this.mModuleContext = mModuleContext;
    this.touchConfig = paramTouchConfig;
  }

  /**
   * Uses the action pointer's coordinates, shifted by the getRawX/getRawY offset so that they are
   * in screen coordinates like the rect.
   */
  private boolean isPointInView(MotionEvent paramMotionEvent, int paramInt, View paramView)
  {
    // the view bounds are resolved once, on first use
    if ((this.monitorRect.right - this.monitorRect.left <= 0) || (this.monitorRect.bottom - this.monitorRect.top <= 0))
    {
      int[] arrayOfInt = new int[2];
      paramView.getLocationOnScreen(arrayOfInt);
      this.monitorRect.left = arrayOfInt[0];
      this.monitorRect.top = arrayOfInt[1];
      this.monitorRect.right = (this.monitorRect.left + paramView.getWidth());
      this.monitorRect.bottom = (this.monitorRect.top + paramView.getHeight());
    }
    float rawX = paramMotionEvent.getRawX();
    float rawY = paramMotionEvent.getRawY();
    MotionEvent.PointerCoords localPointerCoords = new MotionEvent.PointerCoords();
    paramMotionEvent.getPointerCoords(paramInt, localPointerCoords);
    // The raw-minus-local difference maps a pointer's local position to the screen. Example:
    // getRawX 500 and getX 300 give an offset of 200, so a pointer at local x 120 maps to screen x
    // 320, truncated to int.
    int screenX = (int)(localPointerCoords.x + (rawX - paramMotionEvent.getX()));
    int screenY = (int)(localPointerCoords.y + (rawY - paramMotionEvent.getY()));
    // Rect.contains excludes the right and bottom edges, and a zero-size view never contains any
    // point.
    return this.monitorRect.contains(screenX, screenY);
  }

  // tracks pointers that went down inside the monitored view
  private boolean isTouchInMonitorArea(MotionEvent paramMotionEvent)
  {
    boolean bool1 = false;
    if (paramMotionEvent == null)
      return false;
    // Without a config or builder there is nothing to filter against, so every event passes
    // through the final return true. A builder with no monitor view passes everything too.
    if ((getTouchConfig() != null) && (getTouchConfig().getBuilder() != null))
    {
      View localView = getTouchConfig().getBuilder().getMonitorView();
      if (localView == null)
        return true;
      // The action index identifies the pointer that caused a down or up. For a move Android
      // reports index 0, so only that pointer's id is tested.
      int i = paramMotionEvent.getActionIndex();
      int j = paramMotionEvent.getPointerId(i);
      int k = paramMotionEvent.getActionMasked();
      switch (k)
      {
      // 2 is ACTION_MOVE, which passes only while its pointer is tracked.
      case 2:
        return (!this.activePointerIds.isEmpty()) && (this.activePointerIds.contains(Integer.valueOf(j)));
      // 0 and 5 are ACTION_DOWN and ACTION_POINTER_DOWN; the pointer is tracked only if it lands
      // inside the view.
      case 0:
      case 5:
        boolean bool3 = isPointInView(paramMotionEvent, i, localView);
        if (bool3)
          this.activePointerIds.add(j);
        return bool3;
      // Every other action, such as up, pointer up or cancel, passes once for a tracked pointer
      // and removes it, so its later moves are dropped. Untracked pointers are rejected.
      default:
        if ((!this.activePointerIds.isEmpty()) && (this.activePointerIds.contains(j)))
        {
          this.activePointerIds.remove(j);
          bool1 = true;
        }
        return bool1;
      }
    }
    return true;
  }

  @Override
  public void onTouch(View paramView, MotionEvent paramMotionEvent, TouchDispatcher.TouchInfo paramTouchInfo, HandlerProvider paramTouchCallback)
  {
    this.touchCallback = paramTouchCallback;
    if (isTouchInMonitorArea(paramMotionEvent))
    {
      // Exceptions from the subclass stop here and do not reach the dispatcher; they go to the
      // environment's handler tagged handleTouch.
      try
      {
        handleTouchEvent(paramMotionEvent, paramTouchInfo);
      }
      catch (Throwable localThrowable)
      {
        getModuleContext().getExceptionHandler().handleCatchException(localThrowable, "handleTouch");
      }
    }
  }

  /**
   * Does nothing, so tracked pointers and cached bounds persist across a reset.
   */
  @Override
  public void reset()
  {
  }

  protected abstract void handleTouchEvent(MotionEvent paramMotionEvent, TouchDispatcher.TouchInfo paramTouchInfo);

  /**
   * Builds a record from the given action, position, time, pressure and size; flags stays 0. The
   * position is kept only when the config's builder reports isNeedPstn.
   */
  protected TouchEventInfo createTouchEvent(int paramInt, float paramFloat1, float paramFloat2, long paramLong, float paramFloat3, float paramFloat4)
  {
    float f1 = paramFloat1;
    float f2 = paramFloat2;
    TouchEventInfo localTouchEventInfo = new TouchEventInfo();
    localTouchEventInfo.action = paramInt;
    if ((this.touchConfig != null) && (this.touchConfig.getBuilder().isNeedPstn()))
    {
      localTouchEventInfo.rawX = f1;
      localTouchEventInfo.rawY = f2;
    }
    else
    {
      // 0/0 is NaN, which marks the position as withheld instead of reporting a real 0,0.
      localTouchEventInfo.rawX = (0.0F / 0.0F);
      localTouchEventInfo.rawY = (0.0F / 0.0F);
    }
    localTouchEventInfo.eventTime = paramLong;
    localTouchEventInfo.pressure = paramFloat3;
    localTouchEventInfo.size = paramFloat4;
    return localTouchEventInfo;
  }

  protected TuringEnvironment getModuleContext()
  {
    return this.mModuleContext;
  }

  protected TouchConfig getTouchConfig()
  {
    return this.touchConfig;
  }

  /**
   * Returns the value unchanged when there is no environment or app context; otherwise
   * AppInfoUtil.scale converts it using the app context.
   */
  protected float scaleToScreen(float paramFloat)
  {
    float f = paramFloat;
    if ((getModuleContext() != null) && (getModuleContext().getAppContext() != null))
    {
      float f1 = paramFloat;
      f = AppInfoUtil.scale(getModuleContext().getAppContext(), f1);
    }
    return f;
  }
}
