/*
 * Owns at most one PxView for a fixed view id and attaches it over the activity's content through
 * the decor view. Layout and visibility are cached, so values set before creation are applied once
 * the view exists. After DestroyPxView the wrapper can create a new view.
 */
package com.pelronix.entrylite;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronix.embedded.PxView;

/**
 * View窗口封装
 */
class ViewWrapper {

	private int viewId = -1; // 窗口ID，外部接口的唯一识别ID
	private PxView view = null; // 页面view
	/**
	 * Defaults to a 0x0 view at (0,0) until SetViewInfo is called.
	 */
	private ViewInfo viewInfo = new ViewInfo(0, 0, 0, 0); // view窗口信息
	private boolean visible = true; // 页面是否显示

	public ViewWrapper(int viewId) {
		this.viewId = viewId;
	}

	/**
	 * 获取viewId
	 */
	public int GetViewId() {
		return viewId;
	}

	/**
	 * 执行open动作时，初始化PxView
	 */
	public PxView CreatePxView() {
		// A repeated call keeps the existing view, logs a warning and returns it.
		if (view == null) {
			Activity mainActivity = PxEntryLite.GetActivity();
			if (mainActivity != null) {
				view = new PxView(mainActivity);

				view.InitPxView(false, false);
				view.SetPxViewListener(new PxViewListenerImpl(this));

				// 把新创建的PxView添加到Activity的DecorView上，覆盖在原有内容之上
				FrameLayout parent = (FrameLayout)mainActivity.getWindow().getDecorView();
				// The Android decor view is a FrameLayout, which is why ApplySettingsToView uses
				// FrameLayout.LayoutParams.
				parent.addView(view);

				// 应用所有设置到view上
				ApplySettingsToView();
			} else {
				Logger.Error("ViewWrapper CreatePxView error, activity is null");
			}
		} else {
			Logger.Warn("ViewWrapper CreatePxView view has been created before");
		}

		// Null when no activity is set.
		return view;
	}

	/**
	 * 获取PxView
	 */
	public PxView GetPxView() {
		return view;
	}

	/**
	 * 执行close动作时，销毁PxView
	 */
	public void DestroyPxView() {
		if (view != null) {
			// Closed before it is detached from its parent.
			view.Close();

			// 把窗口从上级容器中删除
			ViewGroup parent = (ViewGroup)view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}

			// Clearing the field lets a later CreatePxView build a new view.
			view = null;
		}
	}

	/**
	 * 获取当前缓存的view window信息
	 */
	public ViewInfo GetViewInfo() {
		return viewInfo;
	}

	/**
	 * 设置view window属性，并更新到view上
	 */
	public void SetViewInfo(ViewInfo info) {
		// The object is kept by reference, so changing it later takes effect only on the next
		// apply.
		viewInfo = info;
		ApplySettingsToView();
	}

	/**
	 * 设置view window show/hide
	 */
	public void SetVisibility(boolean bVisible) {
		visible = bVisible;
		ApplySettingsToView();
	}

	private void ApplySettingsToView() {
		if (view != null) {
			// For example, x=10, y=20, width=300, height=200 gives a 300x200 view offset 10 from
			// the left and 20 from the top of the decor view.
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(viewInfo.width, viewInfo.height);
			layout.leftMargin = viewInfo.x;
			layout.topMargin = viewInfo.y;

			view.setLayoutParams(layout);
			for (int i = 0; i < view.getChildCount(); ++i) {
				// Only the children are hidden, with GONE, while the PxView keeps its layout
				// params.
				view.getChildAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}

}
