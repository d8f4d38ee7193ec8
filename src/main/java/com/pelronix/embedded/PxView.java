/*
 * A FrameLayout that holds one rendering child, either a PxSubViewHD or a PxSubViewCanvas, and
 * forwards its public calls to that child. InitPxView picks and adds the child and must run before
 * anything else. Each forwarding method tries the canvas child first and then the HD child. When
 * neither exists, the method logs an error and returns a fallback value: 0 for the id, -1 for int
 * results, an empty string for SendMessage and false for booleans. SetPxViewListener only logs in
 * that case.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelronix.embedded.SubView.PxSubViewCanvas;
import com.pelronix.embedded.SubView.PxSubViewHD;

public class PxView extends FrameLayout {
	private PxSubViewCanvas mPxSubViewCanvas = null;
	private PxSubViewHD mPxSubViewHD = null;
	private boolean mBeCoreAsync = false;

	public PxView(Context context) {
		super(context);
	}

	public PxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PxView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PxView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	// 初始化PxView
	public void InitPxView(boolean beCanvas, boolean beCoreAsync) {
		// HD is chosen when the view is not yet attached, since acceleration cannot be checked
		// then, or when it is attached and hardware accelerated. An attached view without
		// acceleration gets a canvas child, with an error logged first.
		if (!beCanvas) {
			if (!isAttachedToWindow() || isHardwareAccelerated()) {
				mPxSubViewHD = new PxSubViewHD(getContext());
				// Both dimensions fill the PxView, so the single child covers the whole container.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mPxSubViewHD.setLayoutParams(layoutParams);
				addView(mPxSubViewHD);
				// The async flag is applied through SetSyncModule after the child has been added.
				mPxSubViewHD.SetSyncModule(beCoreAsync);
			} else {
				PxLog.Error("PxViewHD Create error do not open HardwareAccelerated,please check to open HardwareAccelerated");
				mPxSubViewCanvas = new PxSubViewCanvas(getContext());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mPxSubViewCanvas.setLayoutParams(layoutParams);
				addView(mPxSubViewCanvas);
				mPxSubViewCanvas.SetSyncModule(beCoreAsync);
			}
		} else {
			mPxSubViewCanvas = new PxSubViewCanvas(getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mPxSubViewCanvas.setLayoutParams(layoutParams);
			addView(mPxSubViewCanvas);
			mPxSubViewCanvas.SetSyncModule(beCoreAsync);
		}
	}

	// 获取PxViewID
	public int GetPxViewId() {
		// The canvas child is checked first, matching the order in every method below.
		if (mPxSubViewCanvas != null) {
			return mPxSubViewCanvas.GetPxViewId();
		} else if (mPxSubViewHD != null) {
			return mPxSubViewHD.GetPxViewId();
		} else {
			PxLog.Error("PxView need InitPxView first");
		}
		// 0 stands for no view, and PxInputSystem ignores input for view id 0.
		return 0;
	}

	// 监听PxView状态
	public void SetPxViewListener(IPxViewListener iPxViewListener) {
		if (mPxSubViewCanvas != null) {
			mPxSubViewCanvas.SetPxViewListener(iPxViewListener);
		} else if (mPxSubViewHD != null) {
			mPxSubViewHD.SetPxViewListener(iPxViewListener);
		} else {
			PxLog.Error("PxView need InitPxView first");
		}
	}

	// 设置该PxView是否触摸穿透
	public boolean SetTouchType(boolean beTouchType) {
		// Returns the child's result, or false if InitPxView has not run.
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.SetTouchType(beTouchType);
		if (mPxSubViewHD != null)
			return mPxSubViewHD.SetTouchType(beTouchType);
		PxLog.Error("PxView need InitPxView first");
		return false;
	}

	// 设置是否同步模块
	public boolean SetSyncModule(boolean beSyncModule) {
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.SetSyncModule(beSyncModule);
		if (mPxSubViewHD != null)
			return mPxSubViewHD.SetSyncModule(beSyncModule);
		PxLog.Error("PxView need InitPxView first");
		return false;
	}


	// 设置网页URL
	public int LoadUrl(String url) {
		// -1 is the result when InitPxView has not run; otherwise the child's code is passed
		// through unchanged.
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.LoadUrl(url);
		if (mPxSubViewHD != null)
			return mPxSubViewHD.LoadUrl(url);
		PxLog.Error("PxView need InitPxView first");
		return -1;
	}

	// 数据加载
	public int LoadData(byte[] data, String url) {
		// The byte data and url are passed to the child as given.
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.LoadData(data, url);
		if (mPxSubViewHD != null)
			return mPxSubViewHD.LoadData(data, url);
		PxLog.Error("PxView need InitPxView first");
		return -1;
	}

	// PostMessage
	public int PostMessage(String strMessage) {
		// Posts without waiting for a reply and returns the child's int code.
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.PostMessage(strMessage);
		if (mPxSubViewHD != null)
			return mPxSubViewHD.PostMessage(strMessage);
		PxLog.Error("PxView need InitPxView first");
		return -1;
	}

	// PostMessage，带消息ID
	public int PostMessage(String strMessage, int messageID) {
		// Same as PostMessage but forwards the caller's message id to the child.
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.PostMessage(strMessage, messageID);
		if (mPxSubViewHD != null)
			return mPxSubViewHD.PostMessage(strMessage, messageID);
		PxLog.Error("PxView need InitPxView first");
		return -1;
	}



	// SendMessage
	public String SendMessage(String strMessage) {
		// Returns the child's reply string; before InitPxView the empty string cannot be told
		// apart from an empty reply.
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.SendMessage(strMessage);
		if (mPxSubViewHD != null)
			return mPxSubViewHD.SendMessage(strMessage);
		PxLog.Error("PxView need InitPxView first");
		return "";
	}

	// SendMessage，带消息ID
	public String SendMessage(String strMessage, int messageID) {
		// Same as SendMessage but forwards the caller's message id to the child.
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.SendMessage(strMessage, messageID);
		if (mPxSubViewHD != null)
			return mPxSubViewHD.SendMessage(strMessage, messageID);
		PxLog.Error("PxView need InitPxView first");
		return "";
	}
	// 关闭pxview
	public int Close() {
		// Forwards Close to the child; the child stays added to this layout.
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.Close();
		if (mPxSubViewHD != null)
			return mPxSubViewHD.Close();
		PxLog.Error("PxView need InitPxView first");
		return -1;
	}
}
