/*
 * Manages one embedded MSDKPxViewWrapper for script callers. The constructor starts the PxEmbedMgr
 * engine if needed and builds the view; later calls attach it to the Activity's content layout,
 * move, resize, show or hide it, load a URL, and finally remove it. Each operation posts its work
 * to the UI thread of the Activity from getActivity and reports through JSMSDKPxViewCallback with
 * the caller's seqId and viewId. Codes are 0 for success, -1 when there is no Activity or startup
 * failed, and 11 when the view, container or parent state is wrong. Some success results arrive
 * later through the inner listener rather than from these methods.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKPxViewWrapper;
import com.syrotro.gcloud.msdk.pelronix.core.vm.PxVMUtils;
import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxEmbedMgr;

public class JSMSDKPxView {
    /**
     * Static, so every instance shares it; setActivity sets it and destroyView clears it for all
     * instances.
     */
    private static Activity mActivity;
    private MSDKPxViewWrapper mView = null;
    private ViewGroup mContainer;
    private JSMSDKPxViewCallback mCallback;
    private String mSeqId;
    /**
     * Supplied by the caller and echoed in every callback, so the script can tell which view a
     * result belongs to.
     */
    private int mViewId = INVALID_ID;
    private final static int INVALID_ID = -1;
    public JSMSDKPxView(String seqId, int viewId, JSMSDKPxViewCallback callback) {
        mSeqId = seqId;
        mViewId = viewId;
        mCallback = callback;
        MSDKLog.d(seqId, "create MSDKPxView with viewId: " + viewId);
        // Creation is asynchronous: until this Runnable runs on the UI thread, mView stays null,
        // and other methods that run first report code 11.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The engine is started once and reused by later views; a non-zero StartUp
                    // result ends creation with code -1 and leaves mView null.
                    if (!PxEmbedMgr.IsStartUp()) {
                        int startUpRet = PxEmbedMgr.StartUp(getActivity(), 0, PxVMUtils.getPixEncryptKey());
                        if (0 != startUpRet) {
                            MSDKLog.d(mSeqId, "PxEmbdMgr start up failed");
                            if (mCallback != null) {
                                mCallback.onViewCreated(mSeqId, mViewId, -1, "PxEmbdMgr start up failed");
                            }
                            return;
                        }
                    }
                    mView = new MSDKPxViewWrapper(getActivity());
                    // MATCH_PARENT makes the view fill its container until setSize changes these
                    // params; setSize relies on params having been set here.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    mView.setLayoutParams(params);
                    mView.InitPxView(true, false);
                    MSDKLog.d(mSeqId, "create MSDKPxView " + mViewId + " success");
                    // The listener keeps its own seqId, viewId and callback, so it can still
                    // report after destroyView clears this object's fields.
                    mView.SetPxViewListener(new MSDKPxViewInnerListener(mSeqId, mViewId, mCallback));
                    if (mCallback != null) {
                        mCallback.onViewCreated(mSeqId, mViewId, 0, "");
                    }
                }
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (mCallback != null) {
                mCallback.onViewCreated(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
            }
        }
    }

    /**
     * A successful add sends no callback here; onViewAdded with the engine's code comes later from
     * the listener's OnViewLoaded.
     */
    public void addView() {
        MSDKLog.d(mSeqId, "addView");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mCallback is null-checked on these UI-thread paths, as in the no-Activity
                    // branches.
                    if (mView == null) {
                        MSDKLog.e(mSeqId, "no view found to add");
                        if (mCallback != null) {
                            mCallback.onViewAdded(mSeqId, mViewId, 11, "no view found to add");
                        }
                        return;
                    }
                    // android.R.id.content is the Activity's content root, so the view is layered
                    // over the app's own views.
                    mContainer = (ViewGroup) getActivity().findViewById(android.R.id.content);
                    if (mContainer == null) {
                        if (mCallback != null) {
                            mCallback.onViewAdded(mSeqId, mViewId, 11, "cannot find container to add view");
                        }
                        MSDKLog.d(mSeqId, "cannot find container to add view");
                    } else {
                        ViewParent viewParent = mView.getParent();
                        // Android throws if a child that already has a parent is added again, so
                        // that case reports code 11 instead.
                        if (viewParent == null) {
                            MSDKLog.d(mSeqId, "addView success");
                            mContainer.addView(mView);
                        } else {
                            if (mCallback != null) {
                                mCallback.onViewAdded(mSeqId, mViewId, 11, "this view already has a parent");
                            }
                            MSDKLog.d(mSeqId, "this view already has a parent");
                        }
                    }
                }
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (mCallback != null) {
                mCallback.onViewAdded(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
            }
        }
    }


    public static void setActivity(Activity activity) {
        MSDKLog.d("", "setActivity for MSDKPxView");
        mActivity = activity;
    }

    /**
     * Prefers the Activity given to setActivity and falls back to MSDKPlatform.getActivityCur(),
     * so calling setActivity is only needed when the platform has no current Activity.
     */
    public static Activity getActivity() {
        if (mActivity != null) {
            return mActivity;
        }
        return MSDKPlatform.getActivityCur();
    }

    public void setPosition(final int left, final int top) {
        MSDKLog.d(mSeqId, "setPosition left: " + left + " top: " + top);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        // setX and setY take pixels relative to the parent, which here is the
                        // content layout.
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
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (mCallback != null) {
                mCallback.onSetPosition(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
            }
        }
    }

    public void setSize(final int width, final int height) {
        MSDKLog.d(mSeqId, "setSize width: " + width + " height: " + height);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                        // Values go straight into LayoutParams, so they are pixels or the
                        // constants MATCH_PARENT (-1) and WRAP_CONTENT (-2); setSize(-1, 400)
                        // fills the width and sets a height of 400px.
                        layoutParams.width = width;
                        layoutParams.height = height;
                        mView.setLayoutParams(layoutParams);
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
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (mCallback != null) {
                mCallback.onSetSize(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
            }
        }
    }

    public void loadUrl(final String url) {
        MSDKLog.d(mSeqId, "show with url: " + url);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        // No success callback is sent here; the result comes from OnLoadComplete
                        // with the engine's code and the URL.
                        mView.LoadUrl(url);
                    } else {
                        MSDKLog.e(mSeqId, "no view found to load url");
                        if (mCallback != null) {
                            mCallback.onLoadUrl(mSeqId, mViewId, 11, "no view found to load url");
                        }
                    }
                }
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (mCallback != null) {
                mCallback.onLoadUrl(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
            }
        }
    }

    public void setVisibility(final boolean visibility) {
        MSDKLog.d(mSeqId, "set visibility: " + visibility);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        if (visibility) {
                            mView.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE hides the view but keeps its layout space, and isVisible
                            // then returns false.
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
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (mCallback != null) {
                mCallback.onSetVisibility(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
            }
        }
    }

    public boolean isVisible() {
        // Runs on the calling thread without posting, so a setVisibility still queued on the UI
        // thread is not yet reflected.
        return mView != null && mView.getVisibility() == View.VISIBLE;
    }

    public void remove() {
        MSDKLog.d(mSeqId, " remove pxview");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view is detached through the container saved by addView; the success
                    // report comes from the listener's OnViewDestroy, not from here.
                    if (mView != null && mView.getParent() != null) {
                        mContainer.removeView(mView);
                    } else {
                        MSDKLog.e(mSeqId, "no view found to remove");
                        if (mCallback != null) {
                            mCallback.onViewRemoved(mSeqId, mViewId, 11, "no view found to remove");
                        }
                    }
                    // Runs whether or not the view was detached. Afterwards this instance has no
                    // view, container or callback, so later calls only log "no view found".
                    destroyView();
                }
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (mCallback != null) {
                mCallback.onViewRemoved(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
            }
        }
    }

    private void destroyView() {
        MSDKLog.d(mSeqId, "MSDKPxView destroyView");
        // Clearing the static Activity affects every other instance, whose later calls fall back
        // to MSDKPlatform.getActivityCur().
        mActivity = null;
        mView = null;
        mContainer = null;
        mSeqId = null;
        mCallback = null;
    }

    /**
     * Maps engine events to the script callback: a loaded view goes to onViewAdded, destroy to
     * onViewRemoved with code 0, load completion to onLoadUrl, and messages to onViewMessage.
     * Internal errors are only logged, and the remaining events are ignored.
     */
    class MSDKPxViewInnerListener implements IPxViewListener {
        private JSMSDKPxViewCallback mObserver;
        private String mSeqId;
        private int mViewId;

        MSDKPxViewInnerListener(String seqId, int viewId, JSMSDKPxViewCallback observer) {
            mSeqId = seqId;
            mViewId = viewId;
            mObserver = observer;
        }

        @Override
        public void OnViewLoaded(int retCode, String toastMsg) {
            // retCode and toastMsg come straight from the engine, so the code here can be any
            // value the engine uses, not just 0 or 11.
            MSDKLog.d(mSeqId, "MSDKPxView OnViewLoaded code: " + retCode + " message: " + toastMsg);
            if (mObserver != null) {
                mObserver.onViewAdded(mSeqId, mViewId, retCode, toastMsg);
            }

        }

        @Override
        public void OnViewDestroy() {
            MSDKLog.d(mSeqId, "MSDKPxView OnViewDestroy: ");
            if (mObserver != null) {
                mObserver.onViewRemoved(mSeqId, mViewId, 0, "");
            }
        }

        @Override
        public void OnLoadComplete(String url, int loadRet) {
            MSDKLog.d(mSeqId, "MSDKPxView OnLoadComplete code: " + loadRet + " message: " + url);
            if (mObserver != null) {
                // The engine's argument order is swapped: loadRet becomes the code and the URL
                // goes into the message slot.
                mObserver.onLoadUrl(mSeqId, mViewId, loadRet, url);
            }
        }

        @Override
        public void OnInternalError(int i, String s) {
            MSDKLog.d(mSeqId, "MSDKPxView OnInternalError: " + s + " i: " + i);
        }

        @Override
        public Boolean OnEventConfirm(String text) {
            //No use.
            return null;
        }

        @Override
        public String OnEventPrompt(String s, String s1) {
            return null;
        }

        @Override
        public void OnMessage(String message) {
            MSDKLog.d(mSeqId, "MSDKPxView OnMessage: " + message);
            if(mObserver != null) {
                // Messages always carry code 0, and the engine's text is passed on unchanged as
                // the message.
                mObserver.onViewMessage(mSeqId, mViewId, 0, message);
            }
        }

        @Override
        public void OnExternalOpen(String s, String s1, String s2, boolean b, IPxExternOpenListener iPxExternOpenListener) {
            //No use.
        }

        @Override
        public void OnExternalClose() {
            //No use.
        }

        @Override
        public void OnEventTransform(EPxTransformType transType, int param1, int param2) {
            //No use.
        }

        @Override
        public void OnSetWindowPriority(int pri) {
            //No use.
        }

        @Override
        public void OnSetWindowPass(boolean passEvent) {
            //No use.
        }
    }
}
