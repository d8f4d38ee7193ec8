/*
 * A custom Android View that hosts a PxSubViewCtrl, which draws through a PxCanvas, and ties the
 * controller's life to the View's window and visibility callbacks. Attaching to a window builds
 * the canvas and controller if they are missing, loads any URL recorded earlier, and hooks layout
 * and touch listeners. Visibility changes map to resume and pause. Detaching destroys the
 * controller unless instance state was just saved and the host Activity is not finishing. The
 * canvas asks for a redraw through its listener, and onDraw hands it the Android Canvas. Public
 * calls forward to the controller and return -1 or an empty string when there is none.
 */
package com.pelronix.embedded.SubView;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.IPxCanvasUpdateListener;
import com.pelronix.embedded.SubView.Canvas.PxCanvas;

/**
 * 子View，通过Canvas的通道绘制
 */
public class PxSubViewCanvas extends View {
    /**
     * Set true once onCreate has built the controller and false again in onDestroy; LoadUrl uses
     * it to choose between loading now and deferring the URL.
     */
    private Boolean mBeViewLoaded = false; //是否已经加载过
    /**
     * Also kept after a direct load, so a re-attach after onDestroy reloads the last URL; Close
     * clears both fields.
     */
    private Boolean mBePreUrl = false; //是否预先设置了URL
    private String mPreLoadUrl = ""; //预先加载的url
    private IPxViewListener mIPxViewListener = null;
    private PxCanvas mPxCanvas = null;
    /**
     * True from a state save until restore, resume or screen-on; while true, onDetachedFromWindow
     * keeps the controller alive.
     */
    private Boolean mBeSaveStatus = false;
    private PxSubViewCtrl mPxViewCtrl = null;
    /**
     * Read only when the controller is constructed, so SetSyncModule changes it only while
     * mPxViewCtrl is null.
     */
    private boolean mBeAsync = false;

    public PxSubViewCanvas(Context context) {
        super(context);
    }

    /**
     * AppId and ViewId are not used.
     */
    public PxSubViewCanvas(Context context, int AppId, int ViewId) {
        super(context);
    }

    public PxSubViewCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PxSubViewCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PxSubViewCanvas(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        // Marks the save so that a detach following it, such as during a configuration change,
        // does not destroy the controller.
        mBeSaveStatus = true;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
        invalidate();
        mBeSaveStatus = false;
    }

    @Override
    public void onScreenStateChanged(int Screenstate) {
        super.onScreenStateChanged(Screenstate);
        if (Screenstate == View.SCREEN_STATE_ON) {
            mBeSaveStatus = false;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroys on a plain detach, or on any detach once the Activity is finishing, even if
        // state was saved.
        if (!mBeSaveStatus || isHostFinishing()) {
            onDestroy();
        }
    }

    /**
     * Walks the getBaseContext chain until it reaches an Activity; if the chain ends first, as
     * with an application context, it returns false and only mBeSaveStatus decides.
     */
    private boolean isHostFinishing() {
        Context ctx = getContext();
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return ((Activity) ctx).isFinishing();
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onCreate builds each object only when it is null, so a re-attach after a detach that did
        // not destroy just resumes the existing controller.
        onCreate();
        onResume();
        invalidate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            onResume();
        } else {
            onPause();
        }
    }

    /**
     * This and onVisibilityChanged can both fire for one change, so PxResume or PxPause may run
     * more than once per change.
     */
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        onSizeUpdate(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPxCanvas != null) {
            mPxCanvas.OnDraw(canvas);
        }
    }

    private void onCreate() {
        if (mPxCanvas == null) {
            mPxCanvas = new PxCanvas(new IPxCanvasUpdateListener() {
                @Override
                public void OnNeedUpdate() {
                    invalidate();
                }
            });
        }
        if (mPxViewCtrl == null) {
            // getWidth and getHeight can still be 0 here before the first layout; the layout and
            // size callbacks later send the real size through PxUpdateSize.
            mPxViewCtrl = new PxSubViewCtrl(mIPxViewListener, mPxCanvas, null, getWidth(), getHeight(), 1.0F, mBeAsync);
            if (mBePreUrl) {
                // Any nonzero result from PxLoadUrl is reported to the listener as OnLoadComplete
                // with code -2.
                if (mPxViewCtrl.PxLoadUrl(mPreLoadUrl) != 0) {
                    if (mIPxViewListener != null) {
                        mIPxViewListener.OnLoadComplete(mPreLoadUrl, -2);
                    }
                }
            }
            mBeViewLoaded = true;
            final PxSubViewCanvas view = this;
            this.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    view.onLayoutView();
                }
            });
            this.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                   // The controller decides whether the event is consumed; with no controller the
                   // event is always consumed.
                   return view.onTouch(event);
                }
            });
            if (this.mIPxViewListener != null) {
                this.mIPxViewListener.OnViewLoaded(0, "success");
            }
        }
    }

    private void onResume() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxResume();
            // Resuming also clears the saved-state flag, so a later detach will destroy again.
            mBeSaveStatus = false;
        }
    }

    public void onLayoutView() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxUpdateSize(getWidth(), getHeight());
        }
    }

    private void onSizeUpdate(int w, int h, int oldw, int oldh) {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxUpdateSize(w, h);
        }
    }

    private void onPause() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxPause();
        }
    }

    /**
     * The canvas is freed but kept for reuse; the controller is dropped so the next attach builds
     * a fresh one, and clearing mBeViewLoaded makes LoadUrl defer again.
     */
    private void onDestroy() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxDestroy();
            mPxViewCtrl = null;
        }
        if ( mPxCanvas != null) {
            mPxCanvas.FreeAll();
        }
        mBeViewLoaded = false;
    }

    private boolean onTouch(MotionEvent event) {
        if (mPxViewCtrl != null) {
            return mPxViewCtrl.PxTouchEvent(event);
        }
        return true;
    }

    /**
     * 获得view id，未创建时返回0
     */
    public int GetPxViewId() {
        // Returns 0 before the first attach and after onDestroy.
        if (mPxViewCtrl != null){
            return mPxViewCtrl.GetPxViewId();
        }
        return 0;
    }

    /**
     * 注册view回调
     * @param pxViewListener view回调
     */
    public void SetPxViewListener(final IPxViewListener pxViewListener) {
        this.mIPxViewListener = pxViewListener;
    }

    /**
     * 设置使用触摸
     */
    public boolean SetTouchType(boolean beNeedTouch) {
        // Returns false and keeps nothing when there is no controller, so a call made before
        // attach is lost.
        if (this.mPxViewCtrl != null) {
            this.mPxViewCtrl.SetUseTouch(beNeedTouch);
            return true;
        }
        return false;
    }

    /**
     * 设置是否异步，仅在创建前有效
     * @param beAsync
     * @return true 设置成功, false 设置失败
     */
    public boolean SetSyncModule(boolean beAsync) {
        if (mPxViewCtrl == null) {
            mBeAsync = beAsync;
            return true;
        }
        return false;
    }

    /**
     * Example: called before attach, it stores the URL and returns 1, and onCreate loads it later;
     * called after attach, it returns the controller's result. With mBeViewLoaded true but no
     * controller, it returns -1.
     */
    public int LoadUrl(String strURL) {
        if (this.mBeViewLoaded) {
            if (this.mPxViewCtrl != null) {
                this.mBePreUrl = true;
                this.mPreLoadUrl = strURL;
                return mPxViewCtrl.PxLoadUrl(strURL);
            }
            PxLog.Error("PxSubViewCanvas LoadUrl Error not init");
            return -1;
        } else {
            // 尚未创建，记录url，待onCreate时加载
            mBePreUrl = true;
            mPreLoadUrl = strURL;
            PxLog.Warn("PxSubViewCanvas wait OnCreate in Layout");
            return 1;
        }
    }

    /**
     * 加载特定的zip
     * @param zipData zip数据
     * @param password zip密码
     */
    public int LoadData(byte[] zipData, String password) {
        // Unlike LoadUrl, nothing is deferred: before the view is loaded it returns 1 and the zip
        // data is discarded.
        if (this.mBeViewLoaded) {
            if (this.mPxViewCtrl != null) {
                return mPxViewCtrl.PxLoadData(zipData, password);
            }
            PxLog.Error("PxSubViewCanvas LoadData Error not init");
            return -1;
        } else{
            PxLog.Error("PxSubViewCanvas  LoadData not load");
            return 1;
        }
    }

    public int PostMessage(String msg){
        if (mPxViewCtrl != null) {
            return mPxViewCtrl.PxPostMessage(msg);
        } else {
            PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
            return -1;
        }
    }
    public int PostMessage(String msg, int seq) {
        if (mPxViewCtrl != null) {
            return mPxViewCtrl.PxPostMessage(msg, seq);
        } else {
            PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
            return -1;
        }
    }

    public String SendMessage(String msg){
        if (mPxViewCtrl != null){
            return mPxViewCtrl.PxSendMessage(msg);
        } else {
            PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
            return "";
        }
    }
    public String SendMessage(String msg, int seq){
        if (mPxViewCtrl != null){
            return mPxViewCtrl.PxSendMessage(msg, seq);
        } else {
            PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
            return "";
        }
    }

    /**
     * 关闭该容器，成功时释放画布并重绘
     * @return 0 成功, 非0 失败
     */
    public int Close() {
        // Cleared before the close result is known, so even a failed Close stops a later re-attach
        // from reloading the URL.
        mBePreUrl = false;
        mPreLoadUrl = "";
        if (mPxViewCtrl != null) {
            // On 0, the canvas is freed and invalidate redraws the view without the old content; a
            // nonzero code is returned unchanged and the canvas is left as it was.
            int i = mPxViewCtrl.PxClose();
            if( i != 0 ){
                PxLog.Error("PxSubViewCanvas Close Error ret:"+i);
                return i;
            } else {
                if (mPxCanvas != null) {
                    mPxCanvas.FreeAll();
                }
                invalidate();
                return i;
            }
        } else {
            PxLog.Error("PxSubViewCanvas Close Error not init" );
            return -1;
        }
    }
}
