/*
 * Hosts a native view inside a TextureView. Once the SurfaceTexture becomes available it creates a
 * PxSubViewCtrl on a Surface built from that texture, and it destroys the control when the texture
 * is destroyed or replaced. Android view callbacks drive the control: visibility changes resume or
 * pause it, size changes resize it, orientation changes reach PxUpdateProjectionMatrix, and
 * touches go through a listener installed at creation. A URL given to LoadUrl is kept in
 * mPreLoadUrl and loaded on every creation until Close clears it, so LoadUrl may be called before
 * the texture exists. The message, data and touch-type methods return a failure value while no
 * control exists.
 */
package com.pelronix.embedded.SubView;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;

public class PxSubViewHD extends TextureView implements TextureView.SurfaceTextureListener
{
    /**
     * Passed into each new PxSubViewCtrl at creation, so setting it afterwards reaches only the
     * Java-side callbacks here (OnViewLoaded and preload failures), not the existing native view.
     */
    private IPxViewListener mIPxViewListener = null;
    /**
     * True from texture availability until onDestroy; LoadUrl and LoadData use it to tell early
     * calls apart from calls on a live view.
     */
    private Boolean mBeViewLoaded = false;
    /**
     * Set by every LoadUrl call and cleared only by Close; while it is set, each new control
     * reloads mPreLoadUrl.
     */
    private Boolean mBePreUrl = false;
    private String mPreLoadUrl = "";
    /**
     * The last configuration orientation seen, compared in onSurfaceTextureSizeChanged to detect
     * rotation.
     */
    private int mIntOrientation = 0;
    private Boolean mBeSaveStatus = false;
    /**
     * Reset to the identity matrix each time the texture becomes available.
     */
    private float[] projectionMatrix = new float[16];       //投影矩阵
    private SurfaceTexture mSurfaceTexture = null;
    private PxSubViewCtrl  mPxViewCtrl = null;
    /**
     * Passed as the bAutoResume argument of the PxSubViewCtrl constructor; it can only be changed
     * through SetSyncModule while no control exists.
     */
    private boolean mBeAsync = false;

    public PxSubViewHD(Context context){
        super(context);
        // Every constructor registers this view as its own texture listener and runs preCreate.
        setSurfaceTextureListener(this);
        preCreate();
    }

    public PxSubViewHD(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        preCreate();
    }

    public PxSubViewHD(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
        preCreate();
    }

    public PxSubViewHD(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSurfaceTextureListener(this);
        preCreate();
    }

    public PxSubViewHD(Context context, int iWidth, int iHeight) {
        super(context);
        setSurfaceTextureListener(this);
        // The requested size only becomes layout params; the control is sized later from getWidth
        // and getHeight in onCreate.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(iWidth, iHeight);
        this.setLayoutParams(layoutParams);
        preCreate();
    }

    //保存状态
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        mBeSaveStatus = true;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
        mBeSaveStatus = false;
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if(screenState == View.SCREEN_STATE_ON) { //screen on
            mBeSaveStatus = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // TextureView renders only in a hardware-accelerated window, so without acceleration the
        // listener is told the load failed with -1; nothing else is stopped.
        if(isHardwareAccelerated() == false)
        {
            PxLog.Error( "PxSubViewHD Create error do not open HardwareAccelerated,please check to open HardwareAccelerated");
            if(mIPxViewListener != null)
                mIPxViewListener.OnViewLoaded(-1, "HardwareAccelerated not open");
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Both this method and onVisibilityAggregated map visibility to resume or pause, so a
        // single change can call PxResume or PxPause twice.
        if(visibility == View.VISIBLE)
            onResume();
        else
            onPause();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if(isVisible) {
            onResume();
        }else
            onPause();
    }

    @Override
    protected void onSizeChanged(int iW, int iH, int iOldW, int iOldH) {
        super.onSizeChanged(iW, iH, iOldW, iOldH);
        onSizeUpdate(iW, iH, iOldW, iOldH);
    }


    /**
     * @param surface   来自SurfaceTexture的纹理化渲染信息
     * @param width     the width of the surface.
     * @param height    the height of the surface.
     * OnSurfaceTextureAvailable
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The texture is stored before onCreate wraps it in a Surface, and the loaded flag and
        // OnViewLoaded(0) come after creation, so by the time of the callback a control exists and
        // any stored URL has been requested.
        mSurfaceTexture = surface;
        onCreate();
        mBeViewLoaded = true;
        Matrix.setIdentityM(projectionMatrix, 0);        //初始化为单位矩阵
        if(mIPxViewListener != null)
            mIPxViewListener.OnViewLoaded(0, "success");
    }

    /**
     * @param surface The surface about to be destroyed
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The native view is destroyed first, then the texture and control are dropped so that the
        // next availability builds a fresh control.
        onDestroy();
        mSurfaceTexture = null;
        mPxViewCtrl = null;
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    /**
     * @param surface The surface that changed
     * @param width   The new width of the surface
     * @param height  The new height of the surface
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // On an orientation change the projection update runs before the resize; in both branches
        // the new size is passed as both the old and the new size.
        int iCurrentOrient = getResources().getConfiguration().orientation;
        if(mIntOrientation != iCurrentOrient){
            mIntOrientation = iCurrentOrient;
            onOrientationChange(iCurrentOrient, width, height);
            onSizeUpdate(width, height, width, height);
        } else {
            onSizeUpdate(width, height, width, height);
        }
    }

    /**
     * @param mSurfaceTexture The SurfaceTexture that is updated.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture mSurfaceTexture) {
        //SurfaceTexture变了，需要重新创建
        if(mPxViewCtrl != null
                && this.mSurfaceTexture != mSurfaceTexture)
        {
            // The parameter shadows the field, so this compares the stored texture with the one
            // from the callback; a different texture means a full destroy and a new control on it,
            // which replays mPreLoadUrl and starts with touch mode off.
            onDestroy();
            mPxViewCtrl = null;
            this.mSurfaceTexture = mSurfaceTexture;
            onCreate();
        }
    }

    //前期准备
    private void preCreate()
    {
        mIntOrientation = getResources().getConfiguration().orientation;
        // setOpaque(false) makes the TextureView blend its content with whatever lies behind it.
        setOpaque(false);
    }

    //创建
    private void onCreate() {
        if(mPxViewCtrl == null)
        {
            // Before a texture exists the Surface stays null and is passed to the control as null.
            Surface p =null;
            if(mSurfaceTexture != null)
                p = new Surface(mSurfaceTexture);

            // getWidth and getHeight may still be 0 here, in which case the control substitutes
            // 10; no draw listener is passed.
            mPxViewCtrl = new PxSubViewCtrl( mIPxViewListener, null, p, this.getWidth(), this.getHeight(), 1.0f, this.mBeAsync);

            // A failed replay of the stored URL is reported as OnLoadComplete with -2, whatever
            // code PxLoadUrl returned.
            if(mBePreUrl){
                if(mPxViewCtrl.PxLoadUrl(mPreLoadUrl) != 0){
                    if(mIPxViewListener != null)
                        mIPxViewListener.OnLoadComplete(mPreLoadUrl, -2);
                }
            }
        }
        // The touch listener is installed again on every call, replacing the previous one, even
        // when a control already existed.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return PxSubViewHD.this.onTouch(event);
            }
        });
    }

    //恢复
    private void onResume()
    {
        if(mPxViewCtrl != null)
        {
            mPxViewCtrl.PxResume();
            mBeSaveStatus = false;
        }
    }

    //大小改变
    private void onSizeUpdate(int iW, int iH, int iOldW, int iOldH) {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxUpdateSize(iW, iH);
        }
    }

    //横竖屏切换
    private void onOrientationChange(int orientation, int width, int height) {
        if(mPxViewCtrl != null) {
            mPxViewCtrl.PxUpdateProjectionMatrix(orientation, width, height);
        }
    }

    //暂停
    private void onPause()
    {
        if(mPxViewCtrl != null)
        {
            mPxViewCtrl.PxPause();
        }
    }

    //销毁
    private void onDestroy()
    {
        if(mPxViewCtrl != null)
        {
            // The PxDestroy result is ignored, and mBeViewLoaded is cleared either way.
            mPxViewCtrl.PxDestroy();
        }
        mBeViewLoaded = false;
    }

    //透传Touch事件，此处不是真正能触发，必须保证此Surface是可触发的
    private boolean  onTouch(MotionEvent event)
    {
        if(mPxViewCtrl != null){
            return mPxViewCtrl.PxTouchEvent(event);
        }
        // Without a control the event is still reported as handled.
        return true;
    }

    //获取当前NativeView的ID
    public int GetPxViewId(){
        if(mPxViewCtrl != null){
            return  mPxViewCtrl.GetPxViewId();
        }
        return 0;
    }

    //设置使用系统的触摸类型,不设置的话默认为鼠标单唯类型
    public boolean SetTouchType(boolean bUseTouch)
    {
        // Touch mode lives in the control, so this returns false before the texture is available
        // and the setting does not carry over to a control created later.
        if(mPxViewCtrl != null)
        {
            mPxViewCtrl.SetUseTouch(bUseTouch);
            return true;
        }
        return false;
    }

    //设置事件处理监听对象
    public void SetPxViewListener(IPxViewListener iViewListener) {
        this.mIPxViewListener = iViewListener;
    }

    //设置是否异步模式，需在创建前调用，默认false
    public boolean SetSyncModule(boolean bSync){
        if(mPxViewCtrl == null)
        {
            mBeAsync = bSync;
            return true;
        }
        return false;
    }

    //加载网页
    public int LoadUrl(String jUrl) {
        // Before the view is loaded the URL is only stored and 1 is returned, and onCreate loads
        // it later; once loaded, the URL is stored and loaded at once, so a recreated control
        // loads it again.
        if (mBeViewLoaded) {
            if (mPxViewCtrl != null) {
                mBePreUrl = true;
                mPreLoadUrl = jUrl;
                return mPxViewCtrl.PxLoadUrl(jUrl);
            }
            PxLog.Error("PxSubViewHD LoadUrl Error not init");
            return -1;
        } else{
            mBePreUrl = true;
            mPreLoadUrl = jUrl;
            PxLog.Warn("PxSubViewHD wait OnCreate in Layout");
            return 1;
        }
    }

    //加载网页数据
    public int LoadData(byte[] jData, String jBaseUrl) {
        // Data is not kept for later, so a call made before the view is loaded is dropped and
        // returns 1.
        if (mBeViewLoaded) {
            if (mPxViewCtrl != null) {
                return mPxViewCtrl.PxLoadData(jData, jBaseUrl);
            }
            PxLog.Error("PxSubViewHD LoadData Error not init");
            return -1;
        } else{
            PxLog.Error("PxSubViewHD  LoadData not load");
            return 1;
        }
    }

    //给当前的view分发组件message,不关注返回数据
    public int PostMessage(String jStr)
    {
        // Returns -1 without a control; otherwise it returns the control's result, including -2
        // when called off the main thread.
        if(mPxViewCtrl != null){
            return mPxViewCtrl.PxPostMessage(jStr);
        }
        PxLog.Error("PxSubViewHD PageSendMsg Error not init");
        return -1;
    }

    //给拟定Idview分发组件message,不关注返回数据
    public int PostMessage(String jStr, int iViewId)
    {
        if(mPxViewCtrl != null){
            return mPxViewCtrl.PxPostMessage(jStr, iViewId);
        }
        PxLog.Error("PxSubViewHD PageSendMsg Error not init");
        return -1;
    }

    //给当前的view分发组件message,且等待数据返回
    public String SendMessage(String jStr)
    {
        if(mPxViewCtrl != null){
            return mPxViewCtrl.PxSendMessage(jStr);
        }
        PxLog.Error("PxSubViewHD PageSendMsg Error not init");
        return "";
    }

    //给拟定Idview分发组件message,且等待数据返回
    public String SendMessage(String jStr, int iViewId)
    {
        if(mPxViewCtrl != null){
            return mPxViewCtrl.PxSendMessage(jStr, iViewId);
        }
        PxLog.Error("PxSubViewHD PageSendMsg Error not init");
        return "";
    }

    //业务自己去关闭，只需要调用这个即可
    public int Close() {
        if(!PxEmbedNative.IsInMainThread()) {
            PxLog.Error( "PxSubViewHD Close must cal InMainThread");
            return  -2;
        }

        // The stored URL is cleared first, so later recreations no longer load it even if the
        // close then fails.
        mBePreUrl = false;
        mPreLoadUrl = "";

        if(mPxViewCtrl != null) {
            // PxClose keeps both the control and its native id, so visibility and texture
            // callbacks still reach them afterwards.
            int iRet = mPxViewCtrl.PxClose();
            if(iRet != 0) {
                PxLog.Error("PxSubViewHD Close Error ret:" + iRet);
            }
            return iRet;
        } else {
            PxLog.Error("PxSubViewHD Close Error not init");
            return -1;
        }
    }
}
