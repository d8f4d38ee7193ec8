/*
 * Wraps one native view id and forwards loading, script messages, input, resizing and lifecycle
 * calls to PxEmbedNative, passing that id as the first argument each time. The constructor obtains
 * the id once. PxDestroy resets it to 0 only when native destruction returns 0, and from then on
 * every forwarding method skips the native call. Every method except the constructor, GetPxViewId
 * and SetUseTouch first checks PxEmbedNative.IsInMainThread and does nothing native off the main
 * thread. SetUseTouch decides whether PxTouchEvent sends touch events or single-button mouse
 * events.
 */
package com.pelronix.embedded.SubView;

import android.view.MotionEvent;
import android.view.Surface;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;

/**
 * Java wrapper around one native PelroNix view, addressed by the id that ViewCreate returns. An id of
 * 0 or less means there is no usable native view, and every call then fails or does nothing.
 */
public class PxSubViewCtrl
{
    /**
     * Touch phase codes passed as the last argument of ViewTouchEvent; PxTouchEvent never produces
     * ETouchStationary.
     */
    public static final int ETouchBegin = 0;
    public static final int ETouchMoved = 1;
    public static final int ETouchStationary = 2;
    public static final int ETouchEnded = 3;
    public static final int ETouchCancel = 4;
    /**
     * Stays 0 or below if ViewCreate fails and returns to 0 after a successful PxDestroy; every
     * guard treats any value of 0 or less as having no native view.
     */
    private int mPxNativeViewId = 0;
    private boolean mBePause = false;
    /**
     * False by default, so PxTouchEvent sends mouse events until SetUseTouch(true) is called.
     */
    private boolean mBeUseTouch = false;

    //宽高不大于0时使用默认值10
    public PxSubViewCtrl(IPxViewListener iViewListener, IPxViewDrawListener iDrawListener, Surface surface, int iWidth, int  iHeight, float fScaleFactor, boolean bAutoResume) {
        // For example, a 0 x 480 request reaches ViewCreate as 10 x 480, while fScaleFactor and
        // bAutoResume pass through unchanged.
        if(iWidth <= 0)
            iWidth = 10;
        if(iHeight <= 0)
            iHeight = 10;
        mPxNativeViewId = PxEmbedNative.ViewCreate(iViewListener, iDrawListener, surface, iWidth, iHeight, fScaleFactor, bAutoResume);
        // A failed create is only logged and the object is still built, so later calls fail
        // through their id guards.
        if(mPxNativeViewId <= 0) {
            PxLog.Error("PxSubViewCtrl PxEmbedNative ViewCreate error mPxNativeViewId:" + mPxNativeViewId );
        }else{
            PxLog.Debug("PxSubViewCtrl PxUpdateSize ViewCreate:" + mPxNativeViewId + " surface:" + surface+ " Width:" + iWidth + " Height:" + iHeight + " scale:" + fScaleFactor + " bAsync:" +bAutoResume);
        }
    }

    //获取当前NativeView的ID
    public int GetPxViewId() {
        return mPxNativeViewId;
    }

    // 加载PxPage的url
    public int PxLoadUrl(String jUrl) {
        // Returns -2 for the wrong thread and -1 when there is no native view; any other value is
        // the native result, and anything but 0 is logged as an error.
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error( "PxSubViewCtrl PxLoadUrl must cal InMainThread");
            return -2;
        }
        int iRet = -1;
        if(mPxNativeViewId > 0) {
            iRet = PxEmbedNative.ViewLoadUrl(mPxNativeViewId, jUrl);
            if (iRet != 0) {
                PxLog.Error( "PxSubViewCtrl PxLoadUrl Error ret:" + iRet);
            }
        } else {
            PxLog.Error( "PxSubViewCtrl PxLoadUrl Error not init");
        }
        return iRet;
    }

    // 加载PxPage的data
    public int PxLoadData(byte[] data, String jUrl) {
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error( "PxSubViewCtrl PxLoadData must cal InMainThread");
            return -2;
        }
        int iRet = -1;
        if(mPxNativeViewId > 0) {
            // The byte data goes to native code together with jUrl, and the result codes follow
            // the same rules as PxLoadUrl.
            iRet = PxEmbedNative.ViewLoadData(mPxNativeViewId, data, jUrl);
            if(iRet != 0) {
                PxLog.Error("PxSubViewCtrl PxLoadData Error ret:" + iRet);
            }
        } else {
            PxLog.Error( "PxSubViewCtrl PxLoadData Error not init");
        }
        return iRet;
    }

    //设置使用系统的触摸类型或者鼠标事件
    public void SetUseTouch(boolean bSet){
        mBeUseTouch = bSet;
    }

    //透传Touch事件或鼠标事件，此处不是真正能触发，必须保证此Surface是可触发的
    public boolean PxTouchEvent(MotionEvent e)
    {
        boolean bRet = false;
        try {
            if(!PxEmbedNative.IsInMainThread()) {
                PxLog.Error( "PxSubViewCtrl PxTouchEvent must cal InMainThread");
                return false;
            }

            if (mBeUseTouch) {
                // getActionIndex picks the pointer that changed, so a multi-touch down or up
                // reports that finger; for ACTION_MOVE it is 0, so only the first pointer's
                // position is sent.
                int iPointerIndex = e.getActionIndex();
                int iPointerId = e.getPointerId(iPointerIndex);
                // Coordinates are truncated to whole pixels, so 12.7 becomes 12.
                int fX = (int)e.getX(iPointerIndex);
                int fY = (int)e.getY(iPointerIndex);
                // Actions not listed below keep this default and reach native code as ETouchBegin.
                int iType = ETouchBegin;
                // getActionMasked strips the pointer index bits so that ACTION_POINTER_DOWN and
                // ACTION_POINTER_UP reach their cases; for example, a second finger lifting maps
                // to ETouchEnded (3).
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        iType = ETouchBegin;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        iType = ETouchBegin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        iType = ETouchMoved;
                        break;
                    case MotionEvent.ACTION_UP:
                        iType = ETouchEnded;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        iType = ETouchEnded;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iType = ETouchCancel;
                        break;
                }
                // ViewTouchEvent receives the pointer index, not iPointerId, as its pointer
                // argument.
                if(mPxNativeViewId > 0)
                    bRet = PxEmbedNative.ViewTouchEvent(mPxNativeViewId, fX, fY, iPointerIndex, iType);
                else
                    PxLog.Error( "PxSubViewCtrl PxTouchEvent error mPxNativeViewId:" + mPxNativeViewId);
            } else {
                // 设置左键为true 其他为鼠标 如果需鼠标滚轮 右键等事件 需外面封装
                final int iButtonType = 1;
                // Mouse mode always reports button 1 with a wheel delta of zero and reads only
                // pointer 0.
                final float fDelta = 0;
                int iPointerIndex = 0;
                int iPointerId = e.getPointerId(iPointerIndex);
                float fX = e.getX(iPointerIndex);
                float fY = e.getY(iPointerIndex);
                boolean bBtnMouse = false;

                // getAction is compared unmasked, so only single-pointer DOWN, UP and MOVE match;
                // DOWN and MOVE report the button as pressed, while UP and any other action, such
                // as CANCEL or pointer actions carrying index bits, report it as released.
                switch (e.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        bBtnMouse = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        bBtnMouse = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        bBtnMouse = true;
                        break;
                }
                if(mPxNativeViewId > 0)
                    bRet = PxEmbedNative.ViewMouseEvent(mPxNativeViewId, (int)fX, (int)fY, iPointerIndex, (int)fDelta, iButtonType, bBtnMouse);
                else
                    PxLog.Error( "PxSubViewCtrl PxTouchEvent error mPxNativeViewId:" + mPxNativeViewId);
            }
        }
        catch (IllegalArgumentException ex) {
            // The exception from the MotionEvent accessors is printed rather than rethrown, and
            // the method then returns the current bRet.
            ex.printStackTrace();
        }
        return bRet;
    }

    //给当前的view发送js并执行
    public String PxSendMessage(String jStr) {
        // The target is this view's own id.
        return this.PxSendMessage(jStr, mPxNativeViewId);
    }

    //给拟定Idview发送js并执行
    public String PxSendMessage(String jStr, int iViewId) {
        // Off the main thread or without a native view the result is an empty string, which looks
        // the same as an empty native reply.
        if(!PxEmbedNative.IsInMainThread()) {
            PxLog.Error( "PxSubViewCtrl PxSendMessage must cal InMainThread");
            return "";
        }
        if(mPxNativeViewId > 0) {
            // The first argument is always this object's id, and iViewId is passed separately as
            // the last argument.
            return PxEmbedNative.ViewSendMessage(mPxNativeViewId, jStr, iViewId);
        } else {
            PxLog.Error( "PxSubViewCtrl PxSendMessage Error not init");
            return "";
        }
    }

    //PxPostMessage给当前的view发送js并执行,返回结果不阻塞
    public int PxPostMessage(String jStr)
    {
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error( "PxSubViewCtrl PxPostMessage must cal InMainThread");
            return -2;
        }
        int iRet = -1;
        if(mPxNativeViewId > 0) {
            // Behaves like the two-argument overload with this view's own id as the target.
            iRet = PxEmbedNative.ViewPostMessage(mPxNativeViewId, jStr, mPxNativeViewId);
            if (iRet != 0) {
                PxLog.Error("PxSubViewCtrl PxPostMessage Error ret:" + iRet);
            }
        } else {
            PxLog.Error( "PxSubViewCtrl PxPostMessage Error not init");
        }
        return iRet;
    }

    //PxPostMessage给拟定Idview发送js并执行,返回结果不阻塞
    public int PxPostMessage(String jStr, int iViewId)
    {
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error( "PxSubViewCtrl PxPostMessage must cal InMainThread");
            return -2;
        }
        int iRet = -1;
        if(mPxNativeViewId > 0) {
            iRet = PxEmbedNative.ViewPostMessage(mPxNativeViewId, jStr, iViewId);
            if (iRet != 0) {
                PxLog.Error("PxSubViewCtrl PxPostMessage Error ret:" + iRet);
            }
        } else {
            PxLog.Error( "PxSubViewCtrl PxPostMessage Error not init");
        }
        return iRet;
    }

    //更新Surface的大小
    public void PxUpdateSize(int iW, int iH) {
        if(!PxEmbedNative.IsInMainThread()) {
            PxLog.Error( "PxSubViewCtrl PxUpdateSize must cal InMainThread");
            return;
        }

        // Logged before the id check, so every main-thread resize request shows up in the log even
        // without a native view.
        PxLog.Debug("PxSubViewCtrl PxUpdateSize mPxNativeViewId:" + mPxNativeViewId + " Width:" + iW + " Height:" + iH);
        // Width and height pass through unchanged; unlike the constructor, no minimum of 10 is
        // applied.
        if(mPxNativeViewId > 0)
            PxEmbedNative.ViewUpdateSize(mPxNativeViewId, iW, iH);
        else
            PxLog.Error( "PxSubViewCtrl PxUpdateSize error mPxNativeViewId:" + mPxNativeViewId);
    }

    //更新投影矩阵，目前只检查调用线程
    public void PxUpdateProjectionMatrix(int iType, int iW, int iH)
    {
        if(!PxEmbedNative.IsInMainThread()) {
            PxLog.Error( "PxSubViewCtrl PxUpdateSize must cal InMainThread");
            return;
        }
    }

    //Resume当前的view
    public void PxResume()
    {
        if(!PxEmbedNative.IsInMainThread()) {
            PxLog.Error( "PxSubViewCtrl PxTouchEvent must cal InMainThread");
            return;
        }

        // Without a native view this is a silent no-op and nothing is logged; PxPause behaves the
        // same way.
        if(mPxNativeViewId > 0){
            PxEmbedNative.ViewResume(mPxNativeViewId);
        }
    }

    //暂停当前的view
    public void PxPause()
    {
        if(!PxEmbedNative.IsInMainThread()) {
            PxLog.Error( "PxSubViewCtrl PxTouchEvent must cal InMainThread");
            return;
        }

        if(mPxNativeViewId > 0) {
            PxEmbedNative.ViewPause(mPxNativeViewId);
        }
    }

    //关闭当前的view
    public int PxClose() {
        if(!PxEmbedNative.IsInMainThread()) {
            PxLog.Error( "PxSubViewCtrl PxClose must cal InMainThread");
            return -1;
        }

        // The native result is returned but the id is kept, so the object still forwards calls
        // afterwards; only PxDestroy resets the id.
        if(mPxNativeViewId > 0) {
            return PxEmbedNative.ViewClose(mPxNativeViewId);
        } else {
            PxLog.Error( "PxSubViewCtrl PxClose error mPxNativeViewId:" + mPxNativeViewId);
        }
        return -1;
    }

    //销毁当前的view
    public int PxDestroy()
    {
        if(!PxEmbedNative.IsInMainThread()) {
            PxLog.Error( "PxSubViewCtrl PxDestroy must cal InMainThread");
            return -1;
        }
        if(mPxNativeViewId > 0) {
            int iRet = PxEmbedNative.ViewDestroy(mPxNativeViewId);
            // The id is cleared only on a 0 result; a failed destroy keeps it, and a later
            // PxDestroy tries again with the same id.
            if(iRet == 0)
                mPxNativeViewId = 0;
            return iRet;
        } else {
            PxLog.Error( "PxSubViewCtrl PxDestroy error mPxNativeViewId:" + mPxNativeViewId);
            return -1;
        }
    }
}
