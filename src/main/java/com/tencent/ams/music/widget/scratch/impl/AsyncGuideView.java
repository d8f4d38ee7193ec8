/*
 * Animates a hand-drawn guide: a translucent stroke grows along a Bézier curve built from four
 * control points placed relative to the view size, while a bitmap follows its tip, fades in and
 * out, and tilts near the end of each cycle. surfaceCreated records the size and calls init, which
 * builds the points, paints and a background HandlerThread. start computes the curve points and
 * posts a first frame to that thread; the frame then starts a repeating ValueAnimator whose
 * callbacks post draw(frame) tasks back to the same thread through the throttled updateUI.
 * Drawing, surface clearing and teardown share the volatile flags destroyed, started and mState,
 * and destroy or surfaceDestroyed stop the cycle.
 */
package com.tencent.ams.music.widget.scratch.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * SurfaceView drawn from a worker thread; the holder callbacks drive its setup, and the public
 * start, pause, resume and destroy methods drive its lifecycle.
 */
@SuppressWarnings({"rawtypes", "FieldCanBeLocal"})
public class AsyncGuideView extends SurfaceView implements SurfaceHolder.Callback {
    // tag
    private static final String TAG = "AsyncGuideView";
    // public
    public static final int PREPARE = 1;
    public static final int RUNNING = 2;
    public static final int STOP = 4;
    // Minimum gap in milliseconds between two posted draw tasks, enforced in updateUI against
    // lastDrawTime.
    private static final int DRAW_INTERVAL = 16;
    // frame count
    private static final int FRAME = 1500;

    // private
    private static final int HANDLE_EVENT = 12580;
    // Last frame actually drawn; draw compares each new frame with it to skip repeats and large
    // forward jumps.
    private volatile int currentFrame = 0;
    private volatile float currentAlpha = 0;
    private volatile int mState = PREPARE;
    // 周期时长
    private volatile int animationMills = 1000;
    // path transparency,default 0.3
    private float pathDefaultAlpha = 0.3f;
    // When true, draw also paints straight lines between consecutive control points via
    // drawControlLine.
    private volatile boolean showControlPoint = false;
    // Set once by destroy and never cleared; every entry point checks it so no work is posted or
    // drawn afterwards.
    private volatile boolean destroyed = false;
    private volatile long startDrawTime = 0;
    // Time the most recent posted draw task began running; 0 means no task has run yet, so the
    // first updateUI call is never throttled.
    private volatile long lastDrawTime = 0;
    private volatile Matrix guideMatrix;
    private volatile int mPointCount;
    private volatile Handler handler;
    private volatile HandlerThread handlerThread;
    private volatile ValueAnimator valueAnimator;
    private volatile boolean started = false;
    private volatile boolean surfaceDestroyed = false;
    // Serialises lockCanvas/unlockCanvasAndPost between the start task and draw so only one of
    // them holds the canvas at a time.
    private final Object uiUpdateLock = new Object();

    protected volatile SurfaceHolder holder;

    // Registers itself for surface callbacks and requests a translucent format so uncovered pixels
    // show what lies beneath the view.
    public AsyncGuideView(Context context) {
        super(context);
        holder = this.getHolder();
        holder.addCallback(this);
        // 设置背景透明
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    public int getState() {
        return mState;
    }

    // expected control points
    private volatile List<PointF> DEFAULT_POINT;

    // base info
    private int lineWidth;
    private volatile float mWidth;
    private volatile float mHeight;

    // hand-draw
    private volatile Path mBezierPath; // bezier
    private volatile Paint mBezierPaint; // bezier paint
    private volatile List<PointF> mBezierPointList;// bezier point list(this point list is calculated according to control pointlist)
    private volatile PointF mCurBezierPoint; // current bezier point

    // control point
    private volatile Paint mControlPaint;
    private volatile List<PointF> mControlPointList;// control point list

    // guide
    private volatile Paint guidePaint;
    private volatile Bitmap guideBitmap;

    // Called from surfaceCreated after mWidth and mHeight are set, because the control points are
    // derived from them; it may run again after the surface is recreated, so it rebuilds every
    // paint, list and the worker thread.
    private void init(Context context) {
        try {
            // transparent
            this.setAlpha(0);
            // line width
            int lineWidthPx = Util.dp2pxInt(2);
            // Keeps a width chosen earlier through setLineWidthDp; only falls back to 15 dp when
            // none was set.
            if (lineWidth <= 0) {
                lineWidth = Util.dp2pxInt(15);
            }
            // state
            mState = PREPARE;
            // view size
            final float width = mWidth;
            final float height = mHeight;
            // create point
            DEFAULT_POINT = new ArrayList<>();
            // Points are fractions of the view size, some lying outside it; for a 1000 x 500 view
            // they are (270,150), (1100,50), (-200,450) and (700,350).
            DEFAULT_POINT.add(new PointF(width / 10 * 2.7f, height / 10 * 3));
            DEFAULT_POINT.add(new PointF(width / 10 * 11, height / 10));
            DEFAULT_POINT.add(new PointF(width / 10 * -2, height / 10 * 9));
            DEFAULT_POINT.add(new PointF(width / 10 * 7, height / 10 * 7));

            mControlPointList = new ArrayList<>();
            // Caps the control list at four entries; the loop also stops early if DEFAULT_POINT is
            // shorter.
            mPointCount = 4;
            for (int i = 0; i < mPointCount && i < DEFAULT_POINT.size(); i++) {
                mControlPointList.add(DEFAULT_POINT.get(i));
            }
            //============= init bezier path =================//
            mBezierPaint = new Paint();
            mBezierPaint.setAntiAlias(true);
            mBezierPaint.setColor(Color.parseColor("#4D000000"));
            // This second call decides the colour: black with alpha (int)(0.3 * 255) = 76, the
            // base that draw scales by the fade factor.
            mBezierPaint.setColor(Color.argb((int) (pathDefaultAlpha * 255), 0, 0, 0));
            mBezierPaint.setStrokeWidth(lineWidth);
            mBezierPaint.setStyle(Paint.Style.STROKE);
            mBezierPaint.setStrokeCap(Paint.Cap.ROUND);
            //============= init control point =================//
            mControlPaint = new Paint();
            mControlPaint.setAntiAlias(true);
            mControlPaint.setColor(getControlLineColor());
            mControlPaint.setStrokeWidth(lineWidthPx);
            //============= init tool =================//
            mBezierPath = new Path();
            //============= init guide =================//
            guidePaint = new Paint();
            // The guide bitmap comes from Util.base64ToBitmap on the embedded string, scaled with
            // filtering to 47.7 x 44.1 dp.
            guideBitmap = Bitmap.createScaledBitmap(Util.base64ToBitmap("iVBORw0KGgoAAAANSUhEUgAAANQAAADECAMAAADQ1v+xAAAAWlBMVEUAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACLSV5RAAAAHnRSTlNmAKMNYBoGWU1AM4aaLW45UyZqWkZ9IBOfgXWNlHHpPudQAAAG8ElEQVR42tzZ7ZqaMBCG4XfMB0EIICurgJ7/abZr29UWtpOBuBfm+bv5cxsykRX0d9bsj5kGdOP2hl60v1Em13goyxW9Yo8o4zCpfkXWHaUc5spe8CH8RHmNL9rTq/UbZXMAyah+oWwDJKQC0S9TSqobqgaSUn2g9kBaKhApIDEViHKkpgIZIDUVKEdyKiggORUOSE+FHOmp4CDqQC8QNNJTAUhPhRRV0BC3+XdhZBCnT7TtcER6Knikp4LBkrJN/+cMpNNTgfZITgWy+hkq6/NGA2hcbWgm5Y+ZBjJ39IZiB6I9oquMw0M6N//9e5a/E5MYZXVklXHTpQe6N/kY2Z8i5CjyWFhjaaYacx0V3U1zzbGsMie7DEUuoko1zLvY3cSwrHf4KDse1AKU0tFUKsOXHe1tReA7qMkmXhGKDJbmJibuEOoh6Ji6arKNQhTVWFpOD9mMHS2n3a4Au1kKu7KdzBohipooqpwfmPnup6rF1zWK6FT8XDVOvFKU0hFUHmxZt/tZWf1vyakpdx/1U68MRR6L20s+mG7HqlDsfjVMN1qGony1Kgfiqs4Vo2JR9m2lygOxVWXLqDgUnbBONZZVdNWIf9NKhCK/SnUbayJVG6DqwewVhyK3RjXePtlWokKAamBULEppLG84Tx4qTlVwqnl5ZiUoMljR9aY6DwJVz6nm1zgRimqsqJrcmazqyqvOFSbVIhQ1EVRFuKpsedUF07wIpfT3qkbwqgHTjARFHt+r6jnV/HZmSoKi/PtU/e3I8KoC05wIZd+wplYyLQr2tgI+7r85eC1BkcE61eWm6gJV/K5e5mcFjARFHusab5P4Grx24Pe+B3MHsyhyWFch+G5R3gYBd07Pc0ucCKV0DNUl+AyOYFUFZvISFL0jhqoInpc9/w1swDStJCiqo6iGQBU71zHMD0knQMnmOn9rsvvAr+znd9NLUHTSWNkYfKwwBDyqxexuaiVBkcfaLsF3MLqAR7W4YKYjg5LPdX6unSsEVQSsHGfdhkHFPlbVwx3Eqy5gaseWuYJ5FBnEUBXBR7BnVR1m2nMofq7L3/CH4CN4BVMFblbwKGqwtiH8WLVl2WJJRxlKaaytC57rqMoCizIiFHkgwiXcB6s6LMnJUHSMoroirGtZYUnvMpR9i6Eq21DVBUvKZCgyWN8YPNfRFViSl6GoBiJ8tegQWDFgQdrKUORiqM5V8F61WNBeiFIaq6vKC0KLsFUgtgMiqM4FQlu/VSC+Guu7ngc8M21ZVPy5jq5s8cwOQhSdEKF+xDPLpCjyiFDR45kZKYpcFFWFJ+bEKKURob7FEzNSFL0jQm2HJ5aLUVRHUVV4XtqKUfYNW28vRtEJW0/LUeSx9YwcRQ4b77gApTS2nbZyFBlsPL8ARTW2nXtEJTPX7ScqoWPlH1DJzHX3gEpnrts/qJSOlb+j0pnr7o5KZ65ruwxlG2w484lKaK7/6N5scCUFgTDYX/gRTAgSDXP/m27myazZzCJI3ozQdYNKQ6mo/q8Uo65PrVLYqF/0S4pT18NLilPX/UuKU9eXdin023WdpFh1XSUpVl13SYpV122SYtX1JUmx6rpMUry6LnYpXl1/7FK8uh52KV5dn3cpXl23uxSvricpXl03uxSvrk+7FK+uJyleXU9S3LqOJ9y6jifcuo4n3LqOJ9y6jifcuo5qRHR+M9P0CudkjPUuKt1b12WdlFbeSMohzebUTN0w1Ugp29EYKliKUnoey6jmhjYMp1SUEp2/i295nnpMNCIznTkNuPRKBy9izDkRKRr225amc79Ao4K81KiL7+wFQaRRMXkpS6Myg9itPopZKU3D8gAN+79ADgnQIKcO9RiOUjNA7C69iqOUBojbtdeA4Z6aAX5JVwC7i++KEykM+tRrf6SYPSLGH6lBjvwv/WtJo7ydqcMmKVabKhakOjrxv9C+gpSg8bBJapi3gzWoopQebletOKTYHCgFHFJcWiH1P1I8zsksDik2sxKHFBsri1opiN4+0cki6qWAMIaWxRUpiHkELZGRyhP6+kznfFAgVPKwfY9LZKSKXr7feVnkpMqI0OfAVlGSKot1NzGHolQZHX1PJzMrClL1KLd1shZFRqoRETuox4ycVDs63lsPh0apcj0M3YNU2ClINQ9M0tdZBN4g/Crq2wvRa7zxLjWUl4x4Iys1iNem8R8apfr4QlpGZCB8jGjpk3iNHIQPosNGH8Io5KiX6uv6tZ4pXZPqxWsNOKNB6navolKrVJPX9uG9dEBo5vv3UXJTqIHwXVT7k8oya9RB+DoibPL6kLxCNYRbUM5cEJu8whUIt/Fw21Kzj5zARQi3opXbsjOTiw8Cl7ld6qUWZnv8wzlNi/UuCrTyB9Tta5J1fbqLAAAAAElFTkSuQmCC"), Util.dp2pxInt(47.7f), Util.dp2pxInt(44.1f), true);
            //============= post action =================//
            // transparent
            setZOrderOnTop(true);
            setFocusable(true);
            // create new handler task
            if (handlerThread != null) {
                // A re-init after the surface was recreated would otherwise leave the previous
                // worker thread running alongside the new one.
                Util.quitHandlerThread(handlerThread);
            }
            // All drawing tasks and, once startAnimation runs here, the animator callbacks execute
            // on this thread's looper.
            handlerThread = new HandlerThread("TMA-ScrollCard");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        } catch (Throwable e) {
            Logger.e(TAG, "init error", e);
        }
    }

    // Posts a drawing task to the worker thread unless the view is destroyed, stopped, or
    // throttled; with DRAW_INTERVAL 16, a request 10 ms after the last task began is dropped, one
    // 20 ms later is posted.
    private void updateUI(final Runnable runnable) {
        // skip once destroyed
        if (destroyed) {
            Logger.w(TAG, "updateUI fail, destroyed");
            return;
        }
        if (getState() == STOP) {
            Logger.w(TAG, "updateUI fail, stop");
            return;
        }
        // throttle to one draw per interval
        if (lastDrawTime != 0 && System.currentTimeMillis() - lastDrawTime < DRAW_INTERVAL) {
            Logger.w(TAG, "updateUI skip");
            return;
        }
        // Before init has run the handler is null, so requests are silently ignored rather than
        // queued.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Stamped when the task runs, not when it is posted, so the throttle
                        // measures real drawing activity on the worker thread.
                        lastDrawTime = System.currentTimeMillis();
                        runnable.run();
                    } catch (Throwable e) {
                        Logger.e(TAG, "updateUI error");
                    }
                }
            });
        }
    }

    // Needs init to have run first (normally via surfaceCreated); it switches to RUNNING, rebuilds
    // the curve points and posts a task that clears the surface, places the path at the first
    // point and then starts the animator from the worker thread.
    public void start() {
        if (destroyed) {
            return;
        }
        Logger.i(TAG, "start");
        // state
        mState = RUNNING;
        // build the bezier points according to the control points
        mBezierPointList = BezierUtils.buildBezierPoint(mControlPointList, FRAME);
        // Running startAnimation inside this posted task makes the worker thread the animator's
        // looper thread, so its frame callbacks arrive there too.
        updateUI(new Runnable() {
            @Override
            public void run() {
                synchronized (uiUpdateLock) {
                    // Returns null when the surface is not valid yet or is already gone, in which
                    // case nothing is drawn and the animator is not started.
                    Canvas canvas = holder.lockCanvas();
                    if (canvas == null) {
                        Logger.w(TAG, "draw fail, canvas is null");
                        return;
                    }
                    try {
                        // transparent
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        // reset path first
                        mBezierPath.reset();
                        canvas.drawPath(mBezierPath, mBezierPaint);
                        // starting point
                        PointF targetPoint = mBezierPointList.get(0);
                        // Seeds the path at the curve's start so later lineTo calls in draw extend
                        // from it.
                        mBezierPath.moveTo(targetPoint.x, targetPoint.y);
                        canvas.drawPath(mBezierPath, mBezierPaint);
                        setCurBezierPoint(targetPoint);
                        // start animation
                        startAnimation();
                    } catch (Throwable e) {
                        Logger.e(TAG, "start, error:" + e.getMessage());
                    } finally {
                        try {
                            // The locked canvas must be posted back in every case, or later
                            // lockCanvas calls on this surface would fail.
                            holder.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            Logger.e(TAG, "start unlock, error:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    // Converts dp to pixels; takes effect at once if the paint already exists, otherwise init
    // picks it up.
    public void setLineWidthDp(float width) {
        lineWidth = Util.dp2pxInt(width);
        if (mBezierPaint != null) {
            mBezierPaint.setStrokeWidth(lineWidth);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.i(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.i(TAG, "onDetachedFromWindow");
    }

    /**
     * draw one frame of the Bezier curve
     */
    private void draw(int frame) {
        // ready to start
        if (mState == PREPARE || destroyed) {
            // Frames arrive from the animator in PREPARE only if start has not set RUNNING, and
            // after destroy nothing must touch the surface.
            Logger.w(TAG, "draw fail, mState:" + mState + ", destroyed:" + destroyed + ", frame:" + frame);
            return;
        }
        // 跳过过多的帧
        if (frame == currentFrame) {
            // Throttling means the same animator value can be requested twice; redrawing it would
            // add a zero-length segment.
            Logger.w(TAG, "same frame");
            return;
        }
        // Rejects forward jumps larger than 90% of the point list; with 1500 points, going from
        // frame 0 to 1400 is skipped because 1400 > 1350, while backward jumps always pass.
        if (frame - currentFrame > getSize() * 0.9f) {
            Logger.w(TAG, "invalid frame");
            return;
        }
        // Holding the lock while the canvas is locked keeps this frame from interleaving with the
        // start task's frame.
        synchronized (uiUpdateLock) {
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                Logger.w(TAG, "draw fail, canvas is null");
                return;
            }
            Logger.i(TAG, "draw, frame:" + frame);
            try {
                // Recorded only on the first drawn frame and never reset.
                if (startDrawTime == 0) {
                    startDrawTime = System.currentTimeMillis();
                }
                // 使canvas透明
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // 计算透明度
                currentAlpha = frame < getSize() / 2 ? frame * 1f / (getSize() / 2f) : getSize() / 2
                        <= frame && frame < (getSize() * 9f / 10f) ? 1f : (getSize() - frame) * 1f
                        / (getSize() * 1f / 10f);
                // 计算当前点坐标
                setCurBezierPoint(getBezierPointList().get(frame));
                setCurrentFrame(frame);
                // 设置透明度，实现淡入淡出
                if (currentAlpha >= 0) {
                    // currentAlpha ramps up over the first half of the list, stays 1 until 90%,
                    // then falls; with 1500 points frame 300 gives 300/750 = 0.4, frame 1000 gives
                    // 1, frame 1425 gives 75/150 = 0.5. The guide paint takes alpha 0.4 * 255 =
                    // 102 at frame 300 and the path 0.4 * 0.3 * 255 = 30.
                    guidePaint.setAlpha((int) (currentAlpha * 255));
                    mBezierPaint.setColor(Color.argb((int) (currentAlpha * pathDefaultAlpha * 255), 0, 0, 0));
                }
                if (frame == 0) {
                    // 重置
                    mBezierPath.reset();
                    // Frame 0 begins a new cycle: the path accumulated during the previous cycle
                    // is discarded and restarted at the first curve point.
                    PointF targetPoint = getBezierPointList().get(0);
                    mBezierPath.moveTo(targetPoint.x, targetPoint.y);
                    canvas.drawPath(mBezierPath, mBezierPaint);
                } else {
                    // The path is a polyline that keeps every point drawn this cycle, so each
                    // lineTo extends it and throttled, skipped frames show up as longer straight
                    // segments.
                    drawControlLine(canvas);
                    mBezierPath.lineTo(mCurBezierPoint.x, mCurBezierPoint.y);
                    canvas.drawPath(mBezierPath, mBezierPaint);
                    // Created lazily and reused, reset on every frame so earlier transforms do not
                    // accumulate.
                    if (guideMatrix == null) {
                        guideMatrix = new Matrix();
                    }
                    guideMatrix.reset();
                    // Places the bitmap's top-left right of the stroke tip by the line width plus
                    // 15 dp and raises it by two thirds of the line width.
                    guideMatrix.postTranslate(mCurBezierPoint.x + lineWidth + Util.dp2px(15),
                            mCurBezierPoint.y - (lineWidth / 3.0f) * 2.0f);
                    // 前3/4时间为0度，最后1/4时间逐渐变为-60度
                    if (currentFrame >= getSize() / 4f * 3f) {
                        // Tilts the bitmap over the last quarter; with 1500 points frame 1275
                        // gives (1 - 225/375) * -60 = -24 degrees. preRotate turns it about its
                        // own top-left before the translation is applied.
                        float angle = (1f - (getSize() - currentFrame) / (getSize() / 4f)) * (-60f);
                        guideMatrix.preRotate(angle);
                    } else {
                        guideMatrix.preRotate(0);
                    }
                    // 绘制手势引导
                    canvas.drawBitmap(guideBitmap, guideMatrix, guidePaint);
                }
            } catch (Throwable e) {
                Logger.e(TAG, "draw, error:" + e.getMessage());
            } finally {
                try {
                    holder.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    Logger.e(TAG, "draw unlock, error:" + e.getMessage());
                }
            }
        }
    }

    // Guarded by started so the start task creates only one animator per surface; surfaceCreated
    // clears started so a recreated surface can start again.
    private void startAnimation() {
        if (started || destroyed) {
            return;
        }
        // Written on each repeat but never read in the shown code.
        final long[] repeatTime = {0};
        try {
            started = true;
            // detach old listeners first
            if (valueAnimator != null) {
                // A previous animator was cancelled elsewhere; detaching its listeners keeps them
                // from posting frames alongside the new one.
                valueAnimator.removeAllListeners();
                valueAnimator.removeAllUpdateListeners();
            }
            // rebuild new anim task
            valueAnimator = ValueAnimator.ofInt(0, FRAME - 1); // 帧：0-1499
            valueAnimator.setDuration(animationMills);
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Each new cycle posts draw(0), which resets the path before frames from the new cycle
            // extend it.
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    // The listener may still fire after STOP or destroy; returning here keeps it
                    // from posting more work.
                    if (getState() == STOP || destroyed) {
                        return;
                    }
                    repeatTime[0] = System.currentTimeMillis();
                    updateUI(new Runnable() {
                        @Override
                        public void run() {
                            draw(0);
                        }
                    });
                }
            });
            // Every animated value becomes a draw request, thinned out by updateUI's throttle and
            // draw's frame checks.
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (getState() == STOP || destroyed) {
                        return;
                    }
                    try {
                        // Captured into a final local so the posted task draws the frame current
                        // at this callback, not a later one.
                        final int mCurFrame = (Integer) animation.getAnimatedValue();
                        updateUI(new Runnable() {
                            @Override
                            public void run() {
                                draw(mCurFrame);
                            }
                        });
                    } catch (Throwable e) {
                        Logger.e(TAG, "onAnimationUpdate error", e);
                    }
                }
            });
            // started is already true, so a second start call before the surface is recreated does
            // not build another animator.
            valueAnimator.start();
        } catch (Throwable e) {
            Logger.e(TAG, "start animation error", e);
        }
    }

    /**
     * draw auxiliary lines between the control points
     */
    private void drawControlLine(Canvas canvas) {
        if (!showControlPoint) {
            return;
        }
        // draw auxiliary line
        for (int i = 0; i < this.mControlPointList.size() - 1; i++) {
            // Draws each segment between neighbouring control points with the thin control paint.
            canvas.drawLine(this.mControlPointList.get(i).x, this.mControlPointList.get(i).y, this.mControlPointList.get(i + 1).x,
                    this.mControlPointList.get(i + 1).y, mControlPaint);
        }
    }

    private int getControlLineColor() {
        return Color.parseColor("#FF3700B3");
    }

    public void setAnimationTimeMills(int mills) {
        // Values of 500 ms or less are ignored and the previous duration kept; the value is read
        // only when the animator is rebuilt in startAnimation.
        if (mills <= 500) {
            Logger.i(TAG, "setAnimationTimeMills fail, invalid: " + mills);
            return;
        }
        animationMills = mills;
    }

    // Throws if the curve points are not built yet; draw reaches it only after start has built
    // them.
    private int getSize() {
        return mBezierPointList.size();
    }

    private void setCurBezierPoint(PointF pointF) {
        mCurBezierPoint = pointF;
    }

    private void setCurrentFrame(int frame) {
        currentFrame = frame;
    }

    private List<PointF> getBezierPointList() {
        return mBezierPointList;
    }

    public void pause() {
        if (destroyed) {
            return;
        }
        if (valueAnimator != null && valueAnimator.isRunning()) {
            // ValueAnimator.pause and resume exist only from API 19 (KITKAT); on older systems
            // both calls do nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                valueAnimator.pause();
            }
        }
    }

    public void resume() {
        if (destroyed) {
            return;
        }
        if (valueAnimator != null && valueAnimator.isRunning()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                valueAnimator.resume();
            }
        }
    }

    // Terminal teardown: the animator, worker thread and surface are released, and the view cannot
    // be restarted afterwards.
    public void destroy() {
        Logger.i(TAG, "destroy");
        // Set before cancelling so any callback or task that fires during teardown returns
        // immediately.
        destroyed = true;
        try {
            // stop animation
            if (valueAnimator != null) {
                valueAnimator.cancel();
                valueAnimator.removeAllListeners();
                valueAnimator.removeAllUpdateListeners();
            }
            if (handlerThread != null) {
                Util.quitHandlerThread(handlerThread);
            }
            if (holder != null) {
                // Clears the surface before releasing it so no last guide frame stays visible.
                clearCanvas();
                holder.removeCallback(this);
                if (holder.getSurface() != null) {
                    holder.getSurface().release();
                }
            }
        } catch (Throwable e) {
            Logger.e(TAG, "destroy error", e);
        }
    }

    /**
     * 在此初始化
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.i(TAG, "surfaceCreated");
        if (destroyed) {
            return;
        }
        // Initialises only when both dimensions differ from the stored ones and are positive;
        // after surfaceDestroyed reset them to 0, any real size passes.
        int width = getWidth();
        int height = getHeight();
        if (width != mWidth && height != mHeight && width > 0 && height > 0 && !destroyed) {
            mWidth = width;
            mHeight = height;
            Logger.i(TAG, "surfaceCreated, init, width: " + width + ", height:" + height);
            init(getContext());
            // A surface that was destroyed and recreated restarts the animation automatically; on
            // first creation the caller must call start.
            if (surfaceDestroyed) {
                start();
            }
        }
        // Cleared after the possible restart so the start task posted above can build a fresh
        // animator.
        surfaceDestroyed = false;
        started = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.i(TAG, "surfaceChanged, width:" + width + ", height:" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.i(TAG, "surfaceDestroyed");
        // Marks the loss so the next surfaceCreated restarts the animation.
        surfaceDestroyed = true;
        clearCanvas();
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.removeAllListeners();
        }
        // Zeroing the size forces surfaceCreated to re-run init on the next surface, and resetting
        // currentFrame lets the next cycle's frames pass the jump check.
        mWidth = 0;
        mHeight = 0;
        currentFrame = 0;
    }

    public void clearCanvas() {
        try {
            if (getHolder() == null || getHolder().getSurface() == null) {
                return;
            }
            Logger.d(TAG, "clearCanvas");
            // Locks the Surface directly rather than through the holder, clearing whole pixels to
            // transparent; it returns early when there is no surface.
            Canvas c = getHolder().getSurface().lockCanvas(null);
            if (c != null) {
                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                getHolder().getSurface().unlockCanvasAndPost(c);
            }
            Logger.d(TAG, "clearCanvas success");
        } catch (Throwable e) {
            Logger.e(TAG, "clearCanvas error");
        }
    }
}
