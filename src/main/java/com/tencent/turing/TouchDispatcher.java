/*
 * Singleton that takes touch events from registered activities, views and wrapper objects and
 * replays each one on its own HandlerThread to the TouchCallback stored for its source. Activities
 * are keyed by class name, and views and wrappers by their hashCode as a string. Registration
 * stores the callback under that key and connects a relay object built around this dispatcher.
 * postTouchEvent copies the event and queues it. The dispatch thread looks up the key only at
 * delivery time, so an event whose source was unregistered before delivery is dropped.
 */
package com.tencent.turing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.turingsmi.sdk.ITuringTouchListener;
import com.tencent.turingsmi.sdk.ITuringTouchWrapper;

import java.util.HashMap;
import java.util.Map;

public class TouchDispatcher {
	/**
	 * Only the first callback stored under a key is kept; a later registration with the same key
	 * does not replace it.
	 */
	final Map<String, TouchCallback> listeners = new HashMap();
	private ActivityCallbacks activityCallbacks = null;
	/**
	 * Static flag that init checks, so later instances reuse the running dispatch thread instead
	 * of starting another.
	 */
	private static boolean initialized;
	/**
	 * Handler bound to the dispatch thread; while it is null, postTouchEvent drops events.
	 */
	private static Handler sHandler;
	private static final LazyValue2<TouchDispatcher> sInstance = new EngineFactory();
	private final TouchEventListener touchEventRelay = new GestureListenerAdapter(this);
	private final ITuringTouchListener touchListener = new WrapperTouchListener(this);
	private TouchCallback2 viewTouchListener = new ViewTouchListener(this);

	private boolean bindActivity(Activity activity) {
		return ActivityTouchBinder.bind(activity, touchEventRelay);
	}

	/**
	 * getLooper waits until the new thread's looper exists, so the handler is bound to a live
	 * looper.
	 */
	private synchronized void startDispatchThread() {
		HandlerThread handlerThread = new HandlerThread(
				"TuringDispatch");
		handlerThread.start();
		sHandler = new DispatchHandler(handlerThread.getLooper());
	}

	public static TouchDispatcher getInstance() {
		return sInstance.get();
	}

	private void init() {
		if (!initialized) {
			initialized = true;
			startDispatchThread();
		}
	}

	TouchDispatcher() {
		init();
	}

	private void unbindActivityCallbacks(Activity activity,
			ActivityCallbacks activityCallbacks) {
		if (activity != null && activityCallbacks != null) {
			Application app = activity.getApplication();
			if (app != null) {
				app.unregisterActivityLifecycleCallbacks(activityCallbacks);
			}
		}
	}

	/**
	 * All instances of one activity class share one key and therefore one callback. Lifecycle
	 * callbacks are replaced even when the key already existed, and the result tells whether the
	 * relay could be bound.
	 */
	public boolean registerActivity(Activity activity,
			TouchCallback touchCallback,
			ActivityCallbacks activityCallbacks) {
		if (activity != null && touchCallback != null) {
			String key = activity.getClass().getName();
			if ((listeners != null) && (!TextUtils.isEmpty(key))
					&& (!listeners.containsKey(key))) {
				listeners.put(key, touchCallback);
			}
			registerActivityCallbacks(activity, activityCallbacks);
			return bindActivity(activity);
		}
		return false;
	}

	/**
	 * Removes the callback stored under the view's hash key and detaches the view relay from the
	 * hook registry.
	 */
	public void unregisterView(View view) {
		if (view == null) {
			return;
		}
		if (listeners != null) {
			listeners.remove(keyOf(view));
		}
		TouchHookRegistry.getInstance().removeTouchCallback(view, this.viewTouchListener);
	}

	/**
	 * MotionEvent.obtain copies the event because the caller's instance may be recycled after its
	 * dispatch returns. Any failure, including a null event, is swallowed so the caller's touch
	 * handling goes on. The message code 1 is the only one handleMessage accepts.
	 */
	void postTouchEvent(String key, MotionEvent event) {
		try {
			TouchDispatcher.PendingTouch pending = new TouchDispatcher.PendingTouch();
			pending.key = key;
			pending.event = MotionEvent.obtain(event);
			if (sHandler != null) {
				Message msg = sHandler.obtainMessage(1, pending);
				msg.sendToTarget();
			}
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Unregisters this dispatcher's current lifecycle callbacks from the application, whichever
	 * activity they were created for.
	 */
	public void unregisterActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		if (listeners != null) {
			listeners.remove(activity.getClass().getName());
		}
		unbindActivityCallbacks(activity, activityCallbacks);
	}

	/**
	 * The previous wrapper is unregistered first, so this dispatcher keeps at most one
	 * FilteredActivityCallback registered. With null activityCallbacks the old field keeps its
	 * value but is no longer registered.
	 */
	private void registerActivityCallbacks(Activity activity, ActivityCallbacks activityCallbacks) {
		unbindActivityCallbacks(activity, this.activityCallbacks);
		if (activity != null) {
			if (activityCallbacks != null) {
				this.activityCallbacks = new FilteredActivityCallback(this, activity, activityCallbacks);
				Application app = activity.getApplication();
				if (app != null) {
					app.registerActivityLifecycleCallbacks(this.activityCallbacks);
				}
			}
		}
	}

	/**
	 * Two distinct objects with equal hash codes get the same key, so the second one's callback is
	 * not stored.
	 */
	String keyOf(Object object) {
		return String.valueOf(object.hashCode());
	}

	/**
	 * Stores the callback, then gives the wrapper this dispatcher's touch listener; the wrapper's
	 * answer is the result.
	 */
	public boolean registerWrapper(ITuringTouchWrapper touchWrapper, TouchCallback touchCallback) {
		if (touchWrapper == null || touchCallback == null)
			return false;
		String key = keyOf(touchWrapper);
		if ((listeners != null) && (!TextUtils.isEmpty(key))
				&& (!listeners.containsKey(key))) {
			listeners.put(key, touchCallback);
		}
		return touchWrapper.onTuringTouchListener(touchListener);
	}

	/**
	 * Removes only the callback stored under the wrapper's hash key.
	 */
	public void unregisterWrapper(ITuringTouchWrapper touchWrapper) {
		if (touchWrapper == null) {
			return;
		}
		if (listeners != null) {
			String key = keyOf(touchWrapper);
			listeners.remove(key);
		}
	}

	/**
	 * The relay is added to the registry before the hook is installed; the result is true only
	 * when installTouchHook returns 0.
	 */
	public boolean registerView(View view, TouchCallback touchCallback) {
		if (view == null || touchCallback == null)
			return false;
		String key = keyOf(view);
		if ((listeners != null) && (!TextUtils.isEmpty(key))
				&& (!listeners.containsKey(key))) {
			listeners.put(key, touchCallback);
		}
		TouchHookRegistry.getInstance().addTouchCallback(view, this.viewTouchListener);
		return TouchHookRegistry.getInstance().installTouchHook(view) == 0;
	}

	/**
	 * Runs on the dispatch thread and also serves as the HandlerProvider passed to callbacks,
	 * whose getHandler returns this same handler.
	 */
	private class DispatchHandler extends Handler implements HandlerProvider {
		public DispatchHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what != 1)
					return;
				if ((msg.obj == null) || (!(msg.obj instanceof TouchDispatcher.PendingTouch)))
					return;
				TouchDispatcher.PendingTouch pending = (TouchDispatcher.PendingTouch) msg.obj;
				if (listeners == null)
					return;
				if (!listeners.containsKey(pending.key))
					return;
				TouchCallback touchCallback = listeners.get(pending.key);
				if (touchCallback != null) {
					touchCallback.onTouch(pending.event, this);
				}
			} catch (Throwable ignore) {
			}
		}

		@Override
		public Handler getHandler() {
			return this;
		}
	}

	/**
	 * A touch handler: gets each touch with the sink for the events it makes of it and the handler
	 * of the dispatch thread.
	 */
	public interface TouchListener {
		void onTouch(View view, MotionEvent event, TouchInfo touchInfo, HandlerProvider handlerProvider);

		void reset();
	}

	/**
	 * Takes the touch events a TouchListener makes.
	 */
	public interface TouchInfo {
		void dispatch(TouchEventInfo event);
	}

	/**
	 * Message payload that pairs the source key with the copied event.
	 */
	private class PendingTouch {
		private String key;
		private MotionEvent event;

		private PendingTouch() {
		}
	}
}
