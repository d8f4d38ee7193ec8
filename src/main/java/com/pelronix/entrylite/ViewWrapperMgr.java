package com.pelronix.entrylite;

import java.util.HashMap;
import java.util.Map;

/**
 * The open gamelet windows by view id; ids start at 1 and are not reused. Main thread only.
 */
class ViewWrapperMgr {
	private static final Map<Integer, ViewWrapper> gViewWrappers = new HashMap<>();
	private static int gViewIdBase = 0;

	public static ViewWrapper CreateViewWrapper() {
		ViewWrapper wrapper = new ViewWrapper(++gViewIdBase);
		gViewWrappers.put(wrapper.GetViewId(), wrapper);
		return wrapper;
	}

	public static ViewWrapper GetViewWrapperByViewId(int viewId) {
		return gViewWrappers.get(viewId);
	}

	public static void RemoveViewWrapper(ViewWrapper wrapper) {
		gViewWrappers.remove(wrapper.GetViewId());
	}
}
