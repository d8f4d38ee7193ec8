/*
 * Turns a view into a scratch card. Once the view has a nonzero size, the cover drawable is
 * painted into an offscreen bitmap, and that bitmap becomes the view's foreground. Finger drags
 * then draw a stroke path into the bitmap with a clearing paint, which makes the covered pixels
 * transparent. A background HandlerThread first checks after 100 ms and then every 20 ms. Each
 * check counts transparent pixels and posts percent and dp progress to the listener through the
 * view. When a threshold is reached, the helper either widens the stroke on each check or wipes
 * the whole cover. The touch thread and the worker both lock on fingerPath while they edit or draw
 * it, and init must run before any of this.
 */
package com.tencent.ams.music.widget.scratch.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScratchViewHelper
{
    private static final String TAG = "ScratchViewHelper";
    private View.OnTouchListener touchListener;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    private View view;
    private Drawable foreWallDrawable;
    private Bitmap foreWallBitmap;
    private Canvas foreWallCanvas;
    private Paint fingerPaint;
    private Path fingerPath = new Path();
    /**
     * Stroke width in pixels. init replaces the default with the converted dp width before the
     * paint reads it, and updateScratchProgress divides the erased area by it.
     */
    private int fingerWidthPx = 60;
    /**
     * Last touch point. It is the start and the control point of the next quadTo segment, then it
     * advances to the new event.
     */
    private int x = 0;
    private int y = 0;

    /**
     * Set only when the cover is wiped above 90 percent. It then stops touch handling and pixel
     * counting until reset clears it.
     */
    private boolean complete;

    /**
     * Completion thresholds. Reaching either the percent or the dp value enters the completion
     * branch.
     */
    private int completePercent = 95;
    private int completeDp = 110;
    /**
     * True only after the bitmap became the foreground. Until then touches return false and are
     * not consumed.
     */
    private boolean readyToPlay;

    /**
     * Volatile because destroy and the worker both read these fields, and destroy nulls them from
     * another thread.
     */
    private volatile HandlerThread updateThread = null;
    private volatile Handler updateHandler = null;

    private AtomicBoolean destroyed = new AtomicBoolean(false);
    private static final int MSG_UPDATE_SCRATCH = 1001;
    /**
     * Stays true until the first consumed touch. While true, the worker skips counting, and its
     * flip makes onStart fire only once.
     */
    private volatile boolean firstTouch = true;
    /**
     * Gates the onScratchUpdate posts and the single onCompleteAnimationEnd post. Once it is
     * false, no further progress is posted.
     */
    private volatile boolean completeAnimationStart = true;
    /**
     * Makes onComplete post at most once for the helper's lifetime, because reset does not clear
     * it.
     */
    private volatile boolean scratchComplete = false;

    /**
     * A null view throws IllegalStateException. Otherwise it stores the settings, builds the
     * paint, starts polling, and registers the layout and touch listeners, then returns this for
     * chaining. The bitmap does not exist until a sized layout pass happens.
     */
    public ScratchViewHelper init(View view, Drawable foreWallDrawable,
            int completePercent, int completeDp, float fingerWidthDp, ScratchViewHelperListener listener)
    {
        if (view != null) {
            this.view = view;
            this.foreWallDrawable = foreWallDrawable;
            this.completePercent = completePercent;
            this.completeDp = completeDp;
            // This must come before getFingerPaint, which reads fingerWidthPx for the stroke
            // width.
            this.fingerWidthPx = Util.dp2pxInt(fingerWidthDp);
            this.scratchViewHelperListener = listener;
            fingerPaint = getFingerPaint();
            handleUpdateThread();

            view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Once destroyed, any late layout pass does nothing.
                    if (destroyed.get()) return;

                    try {
                        if (ScratchViewHelper.this.view.getMeasuredWidth() == 0
                                || ScratchViewHelper.this.view.getMeasuredHeight() == 0) {
                            return;
                        }
                        // removeOnGlobalLayoutListener exists from API 16. Below that the listener
                        // stays registered, so each later sized layout builds a fresh bitmap and
                        // foreground.
                        if (Build.VERSION.SDK_INT >= 16) {
                            ScratchViewHelper.this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        int w = ScratchViewHelper.this.view.getMeasuredWidth();
                        int h = ScratchViewHelper.this.view.getMeasuredHeight();
                        // A zero width or height returned above, keeping the listener until a
                        // sized layout arrives.
                        foreWallBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        foreWallCanvas = new Canvas(foreWallBitmap);
                        // 1. drawable draw to bitmap(包含设置背景色)
                        ScratchViewHelper.this.foreWallDrawable.setBounds(0, 0, w, h);
                        ScratchViewHelper.this.foreWallDrawable.draw(foreWallCanvas);
                        // 2. set the bitmap as ViewGroup foreground
                        readyToPlay = setTheViewForeground();
                    } catch (Throwable e) {
                        Logger.e(TAG, "onGlobalLayout error", e);
                    }
                }
            });

            view.setOnTouchListener(touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (readyToPlay && !complete && !destroyed.get()) {
                        try {
                            // Fires on the first consumed event of any action, inside onTouch on
                            // the touch thread rather than through view.post.
                            if (listener != null && firstTouch) {
                                firstTouch = false;
                                listener.onStart();
                            }

                            int eventX = (int) event.getX();
                            int eventY = (int) event.getY();
                            // Locked because expand and clearCoverage on the worker thread draw or
                            // reset this same path.
                            synchronized (fingerPath) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // A new press starts a fresh path. Earlier strokes are already
                                    // burned into the bitmap and stay erased.
                                    fingerPath.reset();
                                    x = eventX;
                                    y = eventY;
                                    fingerPath.moveTo(x, y);
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // The control point equals the path's current point, so each
                                    // segment runs from the last point to the new one.
                                    fingerPath.quadTo(x, y, eventX, eventY);
                                    x = eventX;
                                    y = eventY;
                                    // The whole path since ACTION_DOWN is redrawn on each move. UP
                                    // and CANCEL draw nothing but still return true.
                                    foreWallCanvas.drawPath(fingerPath, fingerPaint);
                                    // View重绘时会把foreWallBitmap作为前景绘制到View上
                                    ScratchViewHelper.this.view.postInvalidate();
                                    break;
                            }
                            }
                        } catch (Throwable e) {
                            Logger.e(TAG, "onTouch error", e);
                        }
                        // Consuming the event keeps the view delivering the gesture's MOVE events
                        // to this listener.
                        return true;
                    }

                    // Not ready, already complete or destroyed, so the event passes on to other
                    // handlers.
                    return false;
                }
            });
        } else {
            throw new IllegalStateException("context cant null!");
        }
        return this;
    }

    /**
     * Creates the worker thread and its handler if the fields are unset, then starts the thread.
     * It queues the first check 100 ms out and stores the fields only after that send succeeds.
     * Errors are logged, not thrown.
     */
    private void handleUpdateThread() {
        try {
            HandlerThread handlerThread = updateThread;
            Handler handler = updateHandler;

            if (handlerThread == null) {
                handlerThread = new HandlerThread("TMEAds-Widget-ScratchCard");
            }

            handlerThread.start();

            if (handler == null) {
                handler = new Handler(handlerThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Stops handling once destroyed, even if a message was still queued.
                        if (destroyed.get()) return;

                        if (msg == null) return;

                        switch (msg.what) {
                            case MSG_UPDATE_SCRATCH:
                                // 刮完就不再计算进度
                                if (!complete && !firstTouch) {
                                    updateScratchProgress();
                                }

                                // 未销毁时20ms后再次检查
                                try {
                                    // The field is re-read because destroy nulls it. Either a null
                                    // handler or the destroyed flag ends the 20 ms loop.
                                    Handler currentHandler = updateHandler;
                                    if (!destroyed.get() && currentHandler != null) {
                                        currentHandler.sendEmptyMessageDelayed(MSG_UPDATE_SCRATCH, 20);
                                    }
                                } catch (Throwable e) {
                                    Logger.e(TAG, "handleUpdateThread error", e);
                                }
                                break;
                            default:
                                break;
                        }

                    }
                };
            }

            handler.sendEmptyMessageDelayed(MSG_UPDATE_SCRATCH, 100);
            updateThread = handlerThread;
            updateHandler = handler;
        } catch (Throwable e) {
            Logger.e(TAG, "handleUpdateThread error", e);
        }
    }

    /**
     * Runs on the worker thread and copies every pixel of the cover into an array, then counts
     * values that are exactly 0. Pixels the drawable left fully transparent count as erased too.
     * Example: for a 300x200 bitmap with 30000 zero pixels, percent is 30000*100/60000 = 50. With
     * a 60 px stroke, 30000/60 = 500 px, which px2dp at density 2 turns into 250 dp.
     */
    private void updateScratchProgress() {
        if (complete || destroyed.get()) return;
        // Fields are copied to locals because destroy can null view and listener on another thread
        // mid-run.
        Bitmap bitmap = foreWallBitmap;
        if (bitmap == null) return;

        final ScratchViewHelperListener listener = scratchViewHelperListener;
        if (listener == null) return;

        final View view;
        if (this.view == null) {
            return;
        } else {
            view = this.view;
        }

        try {
            final int w = bitmap.getWidth();
            final int h = bitmap.getHeight();
            int allPixel = w * h;
            float area = allPixel;
            int[] mPixels = new int[allPixel];
            bitmap.getPixels(mPixels, 0, w, 0, 0, w, h);
            float transparentCount = 0;
            for (int i = 0; i < allPixel; i++) {
                if (mPixels[i] == 0) {
                    transparentCount++;
                }
            }
            float erasePixelArea = transparentCount;

            int percent = 0;
            int dp = 0;
            // This guard avoids dividing by a zero area. Nothing erased reports 0 and 0.
            if (erasePixelArea > 0 && area > 0) {
                percent = (int) ((erasePixelArea * 100) / area);
                // The erased area divided by the stroke width gives a rough stroke length in
                // pixels, which is then converted to dp.
                dp = (int) Util.px2dp(erasePixelArea / fingerWidthPx);
            }

            Logger.i(TAG, "updateScratchProgress, percent:" + percent +
                    ", dp:" + dp + ", wipeArea:" + erasePixelArea + ", totalArea:" + area +
                    ", mPixels:" + allPixel);

            if(completeAnimationStart) {
                final int finalPercent = percent;
                final int finalDp = dp;
                // view.post runs the callback on the view's UI thread, not on this worker.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScratchUpdate(ScratchViewHelper.this.view, finalPercent, finalDp);
                    }
                });
            }


            // Example with thresholds 95 and 110: percent 40 and dp 120 enters here, and since 40
            // is not above 90 the else branch runs. That posts onComplete once and widens the
            // stroke, and this repeats each tick until percent passes 90.
            if (percent >= completePercent || dp >= completeDp) {
                // This fixed 90 is separate from completePercent, and only above it is the cover
                // wiped.
                if (percent > 90) {
                    // Set before clearing so touches and further counting stop at once.
                    complete = true;
                    clearCoverage();
                    if(completeAnimationStart) {
                        // Clearing this also stops any later onScratchUpdate posts.
                        completeAnimationStart = false;
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCompleteAnimationEnd();
                            }
                        });
                    }
                } else {
                    if(!scratchComplete) {
                        scratchComplete = true;
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onComplete(ScratchViewHelper.this.view);
                            }
                        });
                    }
                    // 展开效果
                    expand();
                }
            }
        } catch (Throwable e) {
            Logger.e(TAG, "updateScratchProgress error", e);
        }
    }

    /**
     * Adds 15 dp to the paint's stroke width on every call and redraws the current path, so
     * repeated ticks widen the band around the last stroke. The wider width stays on the paint for
     * later touches, and reset does not restore it.
     */
    private void expand() {
        if (destroyed.get()) return;
        if (fingerPaint == null) return;
        Logger.i(TAG, "expand");

        try {
            synchronized (fingerPath) {
                float strokeW = fingerPaint.getStrokeWidth() + Util.dp2pxInt(15);
                fingerPaint.setStrokeWidth(strokeW);
                foreWallCanvas.drawPath(fingerPath, fingerPaint);
            }
            // View重绘时会把foreWallBitmap作为前景绘制到View上
            view.postInvalidate();
        } catch (Throwable e) {
            Logger.e(TAG, "expand error", e);
        }
    }

    /**
     * View.setForeground exists from API 23, and below that only FrameLayout offers it. Returns
     * true once the foreground is set, and false when destroyed, when the view type is
     * unsupported, or on error.
     */
    private boolean setTheViewForeground() {
        if (destroyed.get()) return false;

        try {
            Logger.i(TAG, "setTheViewForeground");
            if (Build.VERSION.SDK_INT >= 23) {
                // The drawable wraps this bitmap, so pixels erased later show through on the next
                // redraw.
                view.setForeground(new BitmapDrawable(foreWallBitmap));
                return true;
            } else {
                if (view instanceof FrameLayout) {
                    ((FrameLayout) view).setForeground(new BitmapDrawable(foreWallBitmap));
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.e(TAG, "setTheViewForeground error", e);
        }
        return false;
    }

    /**
     * Progress and completion callbacks are posted through view.post, while onStart is called
     * directly inside onTouch.
     */
    public interface ScratchViewHelperListener
    {
        void onComplete(View view);

        void onStart();

        void onCompleteAnimationEnd();

        void onScratchUpdate(View view, int percent, int dp);
    }

    private ScratchViewHelperListener scratchViewHelperListener;

    /**
     * Builds the erasing stroke: round caps and joins give smooth ends and corners, and the width
     * comes from fingerWidthPx.
     */
    private Paint getFingerPaint() {
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true); // 去除锯齿
        paint.setDither(true); // 防抖动
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(fingerWidthPx); // 画笔粗细
        paint.setStrokeCap(Paint.Cap.ROUND); // 边缘处理为圆角
        paint.setStrokeJoin(Paint.Join.ROUND); // 连接处处理为圆角
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); // 透明画笔经过处擦除底层
        // DST_IN keeps the destination scaled by the source alpha. With alpha 0 the stroked pixels
        // become fully 0, not merely faded.
        paint.setAlpha(0);
        return paint;
    }

    /**
     * Resets the path and sets every pixel to 0 under the path lock, so a later count would reach
     * 100 percent.
     */
    private void clearCoverage() {
        if (destroyed.get()) return;
        Logger.i(TAG, "clearCoverage");

        try {
            // foreWallBitmap作为前景覆盖在view上, 全部置为透明后覆盖层就看不到了
            synchronized (fingerPath) {
                fingerPath.reset();
                foreWallBitmap.eraseColor(Color.TRANSPARENT);
            }
            view.postInvalidate();
        } catch (Throwable e) {
            Logger.e(TAG, "clearCoverage error", e);
        }
    }

    /**
     * Clears complete and the path, then paints the cover drawable over the existing bitmap.
     * firstTouch, scratchComplete, completeAnimationStart and the stroke width keep their values.
     */
    public void reset() {
        if (destroyed.get()) return;

        Logger.i(TAG, "reset");

        try {
            complete = false;
            fingerPath.reset();
            if (foreWallCanvas != null) {
                foreWallDrawable.draw(foreWallCanvas);
            }
            view.postInvalidate();
        } catch (Throwable e) {
            Logger.e(TAG, "reset error", e);
        }
    }

    /**
     * Setting the flag first makes in-flight layout, touch and worker callbacks return early. A
     * second call is a no-op.
     */
    public void destroy() {
        if (destroyed.get()) return;

        Logger.i(TAG, "destroy");
        destroyed.set(true);
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            globalLayoutListener = null;

            view.setOnTouchListener(null);
            touchListener = null;
        }
        // This must run before updateThread is nulled, because quitThread reads the field.
        quitThread();
        updateThread = null;
        updateHandler = null;
        view = null;
        foreWallDrawable = null;
        scratchViewHelperListener = null;
    }

    private void recyclerBitmap(Bitmap... bitmaps) {
        try {
            for (Bitmap b : bitmaps) {
                if (!b.isRecycled()) {
                    b.recycle();
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /*
     *  VERSION.SDK_INT >= 18 时用quitSafely退出线程，否则用quit。
     */
    private void quitThread() {
        try {
            Logger.i(TAG, "quitThread");
            // quitSafely lets messages already due run but drops delayed ones, such as the next 20
            // ms check. quit drops everything pending.
            if (Build.VERSION.SDK_INT >= 18) {
                updateThread.quitSafely();
            } else {
                updateThread.quit();
            }
        } catch (Throwable e) {
            Logger.e(TAG, "quitThread error", e);
        }
    }
}
