/*
 * Creates one embedded PelroNix view, places it over the current activity's content area, and lets
 * a caller move, resize, show, hide, load a URL into and finally remove it. The constructor starts
 * the PelroNix engine if needed and builds the view. If that start fails, the view stays null and
 * every later operation takes its failure branch. Results come back in two ways: some calls report
 * straight to the callback, while view loading, page loads, messages and destruction arrive
 * through the inner listener that setCallback attaches. remove ends the instance's life by
 * clearing its fields, along with the activity shared by all instances.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKPxViewWrapper;
import com.syrotro.gcloud.msdk.pelronix.core.vm.PxVMUtils;
import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxEmbedMgr;

/**
 * Wraps one embedded PelroNix view for a given seqId/viewId. Every operation reports its result
 * through the callback, with 0 for success and 11 for failure. Without a callback, set by
 * setCallback or cleared by remove, results are dropped.
 */
public class MSDKPxView {
    /**
     * Shared by every instance. When null, getActivity falls back to MSDKPlatform's current
     * activity, and destroyView resets it to null for all instances.
     */
    private static Activity mActivity = null;

    private MSDKPxViewCallback mCallback;

    private MSDKPxViewWrapper mView = null;
    private ViewGroup mContainer;
    private String mSeqId;
    private int mViewId = -1;

    public MSDKPxView(String seqId, int viewId) {
        mSeqId = seqId;
        mViewId = viewId;
        MSDKLog.d(mSeqId, "create MSDKPxView with viewId: " + viewId);

        // Short-circuit evaluation means StartUp runs only when the engine is not already up. Any
        // nonzero return counts as failure and leaves mView null.
        if (!PxEmbedMgr.IsStartUp() && (0 != PxEmbedMgr.StartUp(getActivity(), 0, PxVMUtils.getPixEncryptKey()))) {
            MSDKLog.d(mSeqId, "PxEmbdMgr start up failed");
            return;
        }

        mView = new MSDKPxViewWrapper(getActivity());
        // The view starts at MATCH_PARENT in both directions and fills the container until setSize
        // replaces these values.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(params);
        mView.InitPxView(true, false);

        MSDKLog.d(mSeqId, "create MSDKPxView " + mViewId + " success");
    }

    /**
     * Replaces any earlier listener with one that captures this callback. If the view was never
     * built, only the callback for direct reports is stored.
     */
    public void setCallback(final MSDKPxViewCallback callback) {
        mCallback = callback;
        if (mView != null) {
            mView.SetPxViewListener(new MSDKPxViewInnerListener(mSeqId, mViewId, callback));
        }
    }

    public void addView() {
        MSDKLog.d(mSeqId, "addView");
        int errCode;
        if (mView == null) {
            errCode = 11;
            MSDKLog.e(mSeqId, "no view found to add");
            if (mCallback != null) {
                mCallback.onViewAdded(mSeqId, mViewId, errCode,"no view found to add");
            }
            return;
        }

        // Attaches to the activity's root content frame, so the view overlays the app's own layout
        // rather than joining a parent chosen by the caller.
        mContainer = (ViewGroup) (getActivity().findViewById(android.R.id.content));
        if (null == mContainer) {
            errCode = 11;
            if (mCallback != null) {
                mCallback.onViewAdded(mSeqId, mViewId, errCode,"cannot find container to add view");
            }
            MSDKLog.d(mSeqId, "cannot find container to add view");
            return;
        }
        // A view may have only one parent, so a second addView without remove takes the failure
        // branch. On success nothing is reported here, and onViewAdded then comes only from the
        // listener's OnViewLoaded.
        if (null == mView.getParent()) {
            MSDKLog.d(mSeqId, "addView success");
            mContainer.addView(mView);
        } else {
            errCode = 11;
            if (mCallback != null) {
                mCallback.onViewAdded(mSeqId, mViewId, errCode,"this view already has a parent");
            }
            MSDKLog.d(mSeqId, "this view already has a parent");
        }
    }

    /**
     * Forwards PelroNix view events to the observer, using the seqId and viewId captured at creation.
     * Because of that, the reports keep those ids even after destroyView clears the outer fields.
     */
    class MSDKPxViewInnerListener implements IPxViewListener {
        private MSDKPxViewCallback mObserver;
        private int mViewId;
        private String mSeqId;

        MSDKPxViewInnerListener(String seqId, int viewId, MSDKPxViewCallback observer) {
            mSeqId = seqId;
            mViewId = viewId;
            mObserver = observer;
        }

        @Override
        public void OnViewLoaded(int code, String msg) {
            MSDKLog.d(mSeqId, "MSDKPxView OnViewLoaded code: " + code
                    + " message: " + msg);
            if (mObserver != null) {
                // The engine's own code and message pass through unchanged, so the code here is
                // whatever value PelroNix reports, not necessarily 0.
                mObserver.onViewAdded(mSeqId, mViewId, code, msg);
            }
        }

        @Override
        public Boolean OnEventConfirm(String s) {
            return null;
        }

        @Override
        public String OnEventPrompt(String s, String s1) {
            return null;
        }

        @Override
        public void OnEventTransform(EPxTransformType ePxTransformType, int i, int i1) {

        }

        @Override
        public void OnExternalOpen(String s, String s1, String s2, boolean b,
                IPxExternOpenListener iPxExternOpenListener) {

        }

        @Override
        public void OnExternalClose() {

        }

        @Override
        public void OnViewDestroy() {
            MSDKLog.d(mSeqId, "MSDKPxView OnViewDestroy: ");
            if (mObserver != null) {
                // This fires when PelroNix destroys the view. It is reported as a removal with code 0
                // and an empty message.
                mObserver.onViewRemoved(mSeqId, mViewId, 0, "");
            }
        }

        @Override
        public void OnInternalError(int i, String s) {
            // Internal errors are only logged, and the observer is not told of them.
            MSDKLog.d(mSeqId, "MSDKPxView OnInternalError: " + s + " i: " + i);
        }

        @Override
        public void OnSetWindowPass(boolean b) {

        }

        @Override
        public void OnSetWindowPriority(int i) {

        }

        @Override
        public void OnLoadComplete(String s, int i) {
            MSDKLog.d(mSeqId, "MSDKPxView OnLoadComplete code: "
                    + i + " message: " + s);
            if (mObserver != null) {
                // The engine hands over the message first and the code second. They are swapped
                // here to match the callback's code-then-message order.
                mObserver.onLoadUrl(mSeqId, mViewId, i, s);
            }
        }

        @Override
        public void OnMessage(String s) {
            MSDKLog.d(mSeqId, "MSDKPxView OnMessage: " + s);
            if (mObserver != null) {
                // The engine sends messages with no status, so they are always reported with code
                // 0.
                mObserver.onViewMessage(mSeqId, mViewId, 0, s);
            }
        }
    }

    public static void setActivity(Activity activity) {
        MSDKLog.d("", "setActivity for MSDKPxView");
        mActivity = activity;
    }

    public static Activity getActivity() {
        // Uses the activity set by setActivity when there is one, and otherwise asks MSDKPlatform
        // for the current one on each call.
        return mActivity == null ? MSDKPlatform.getActivityCur() : mActivity;
    }

    public void setPosition(final int left, final int top) {
        MSDKLog.d(mSeqId, "setPosition left: " + left + " top: " + top);
        if (mView != null) {
            // setX and setY adjust translation so that the view's visual left and top edges sit at
            // these pixel coordinates within its parent.
            mView.setX(left);
            mView.setY(top);
            if (mCallback != null) {
                mCallback.onSetPosition(mSeqId, mViewId, 0, "");
            }
        } else {
            MSDKLog.e(mSeqId, "no view found to set position");
            if (mCallback != null) {
                mCallback.onSetPosition(mSeqId, mViewId, 11, "no view found to set position");
            }
        }
    }

    public void setSize(final int width, final int height) {
        MSDKLog.d(mSeqId, "setSize width: " + width + " height: " + height);
        if (mView != null) {
            // Edits the existing params in place. For example, setSize(640, 360) swaps the initial
            // MATCH_PARENT values for a fixed 640 by 360 pixel box, and passing the params back
            // through setLayoutParams requests a new layout.
            ViewGroup.LayoutParams params = mView.getLayoutParams();
            params.width = width;
            params.height = height;
            mView.setLayoutParams(params);
            if (mCallback != null) {
                mCallback.onSetSize(mSeqId, mViewId, 0, "");
            }
        } else {
            MSDKLog.e(mSeqId, "no view found to set size");
            if (mCallback != null) {
                mCallback.onSetSize(mSeqId, mViewId, 11, "no view found to set size");
            }
        }
    }

    public void loadUrl(final String url) {
        MSDKLog.d(mSeqId, "show with url: " + url);
        if (mView != null) {
            // Success is not reported here. The outcome arrives later as onLoadUrl, through the
            // listener's OnLoadComplete.
            mView.LoadUrl(url);
        } else {
            MSDKLog.e(mSeqId, "no view found to load url");
            if (mCallback != null) {
                mCallback.onLoadUrl(mSeqId, mViewId, 11, "no view found to load url");
            }
        }
    }

    public void setVisibility(final boolean visibility) {
        MSDKLog.d(mSeqId, "set visibility: " + visibility);
        if (mView != null) {
            if (visibility) {
                mView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's space in the layout instead of collapsing it as GONE
                // would.
                mView.setVisibility(View.INVISIBLE);
            }
            if (mCallback != null) {
                mCallback.onSetVisibility(mSeqId, mViewId, 0, "");
            }
        } else {
            MSDKLog.e(mSeqId, "no view found to set visibility");
            if (mCallback != null) {
                mCallback.onSetVisibility(mSeqId, mViewId, 11, "no view found to set visibility");
            }
        }
    }

    public boolean isVisible() {
        if (mView != null) {
            // Returns false both when the view is missing and when it is INVISIBLE or GONE.
            return mView.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public void remove() {
        MSDKLog.d(mSeqId, " remove pxview");
        // The removal branch gives no direct report. If the engine later fires OnViewDestroy, the
        // inner listener reports onViewRemoved with code 0.
        if ((mView != null) && (mView.getParent() != null)) {
            mContainer.removeView(mView);
        } else {
            MSDKLog.e(mSeqId, "no view found to remove");
            if (mCallback != null) {
                mCallback.onViewRemoved(mSeqId, mViewId, 11, "no view found to remove");
            }
        }
        // destroyView always runs, so the instance cannot be used after this. Later calls with a
        // null view report nothing, as the callback is gone.
        destroyView();

    }

    private void destroyView() {
        MSDKLog.d(mSeqId, "MSDKPxView destroyView");
        // Clearing the static activity affects every instance, and each then falls back to
        // MSDKPlatform's current activity.
        mActivity = null;
        mView = null;
        mContainer = null;
        mSeqId = null;
        mCallback = null;
    }

}
