/*
 * Draws an animated guide stroke: a thick translucent line grows along a curve sampled from four
 * size-relative points, while a small bitmap rides just ahead of the line's tip and tilts near the
 * end. Layout triggers init through onSizeChanged, which builds the points, paints, path and
 * bitmap. start then samples the curve through BezierUtils and launches a looping ValueAnimator.
 * Each animator update picks the sample at the animated index, sets the view alpha and throttles
 * invalidate, and onDraw extends the shared path to that point. Each repeat resets the path to the
 * first sample, and destroy stops everything for good.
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
import android.graphics.PointF;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class GuideView extends View {

    private static final String TAG = "GuideView";
    /**
     * mState starts as PREPARE and becomes RUNNING in start; onDraw draws nothing while PREPARE,
     * and the animator listeners skip their work when the state is STOP.
     */
    public static final int PREPARE = 1;
    public static final int RUNNING = 2;
    public static final int STOP = 4;
    /**
     * Number of samples requested from BezierUtils; the animator counts from 0 to FRAME - 1 so
     * each animated value can index the sample list.
     */
    private static final int FRAME = 1500;  //默认转过多少帧
    /**
     * Minimum gap between invalidate calls in checkInvalidate, roughly one frame at 60 fps.
     */
    private static final int DRAW_INTERVAL = 16; // 绘制周期是16ms
    private static final int HANDLE_EVENT = 12580;
    private List<PointF> DEFAULT_POINT;
    private Paint mBezierPaint;     // 贝塞尔曲线的画笔
    private Paint mControlPaint;    // 数据点、控制点的画笔
    private Path mBezierPath;
    private int mPointCount;

    private List<PointF> mControlPointList;     // 控制点数据
    private List<PointF> mBezierPointList;      // 路径数据
    private ValueAnimator valueAnimator;
    private PointF mCurBezierPoint;                    // 当前贝塞尔曲线上的点
    /**
     * Last sample index applied by the update listener; onDraw uses it to decide when the bitmap
     * starts tilting.
     */
    private int currentFrame = 0;
    private float mHeight;              // 控件高度
    private float mWidth;               // 控件宽度
    private int mState = PREPARE;
    private Paint guidePaint;
    private Bitmap guideBitmap;
    private Matrix guideMatrix;
    /**
     * Duration of one animation cycle; it is read only when the animator is created, so
     * setAnimationTimeMills must be called before start to take effect.
     */
    private int animationMills = 1000;
    private boolean showControlPoint = false;
    /**
     * Stroke width in pixels; zero or less means unset, in which case init falls back to 15 dp.
     */
    private int lineWidth;

    public GuideView(Context context) {
        super(context);
    }

    public int getState() {
        return mState;
    }

    private void init(Context context) {
        // The view stays invisible until the first animator update sets a positive alpha.
        setAlpha(0f);
        int controlWidth = Util.dp2pxInt(2f);
        if(lineWidth <= 0) {
            this.lineWidth = Util.dp2pxInt(15f);
        }
        mState = PREPARE;
        DEFAULT_POINT = new ArrayList<>();
        // Points scale with the measured size: for a 1000 x 500 px view they are (270, 150),
        // (1100, 50), (-200, 450) and (700, 350), so two of them lie outside the view bounds.
        DEFAULT_POINT.add(new PointF(mWidth / 10.f * 2.7f, mHeight / 10.f * 3));
        DEFAULT_POINT.add(new PointF(mWidth / 10.f * 11.f, mHeight / 10.f));
        DEFAULT_POINT.add(new PointF(mWidth / 10 * -2.f, mHeight / 10 * 9));
        DEFAULT_POINT.add(new PointF(mWidth / 10 * 7, mHeight / 10 * 7f));
        mControlPointList = new ArrayList<>();


        mPointCount = 4;
        // Copies at most mPointCount points, and fewer if DEFAULT_POINT is shorter.
        for (int i = 0; i < mPointCount && i < DEFAULT_POINT.size(); i++) {
            mControlPointList.add(DEFAULT_POINT.get(i));
        }

        // 初始化贝塞尔曲线的画笔
        mBezierPaint = new Paint();
        mBezierPaint.setAntiAlias(true);
        // Semi-transparent black stroke with round caps, so the growing line has rounded ends.
        mBezierPaint.setColor(Color.parseColor("#4D000000"));
        mBezierPaint.setStrokeWidth(lineWidth);
        mBezierPaint.setStyle(Paint.Style.STROKE);
        mBezierPaint.setStrokeCap(Paint.Cap.ROUND);

        // 初始化数据点和控制点的画笔
        mControlPaint = new Paint();
        mControlPaint.setAntiAlias(true);
        mControlPaint.setColor(getControlLineColor());
        mControlPaint.setStrokeWidth(controlWidth);

        mBezierPath = new Path();
        guidePaint = new Paint();
        // Decodes the embedded base64 image and scales it with filtering to 47.7 x 44.1 dp; onDraw
        // draws it at the curve tip.
        guideBitmap = Bitmap.createScaledBitmap(Util.base64ToBitmap("iVBORw0KGgoAAAANSUhEUgAAANQAAADECAMAAADQ1v+xAAAAWlBMVEUAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACLSV5RAAAAHnRSTlNmAKMNYBoGWU1AM4aaLW45UyZqWkZ9IBOfgXWNlHHpPudQAAAG8ElEQVR42tzZ7ZqaMBCG4XfMB0EIICurgJ7/abZr29UWtpOBuBfm+bv5cxsykRX0d9bsj5kGdOP2hl60v1Em13goyxW9Yo8o4zCpfkXWHaUc5spe8CH8RHmNL9rTq/UbZXMAyah+oWwDJKQC0S9TSqobqgaSUn2g9kBaKhApIDEViHKkpgIZIDUVKEdyKiggORUOSE+FHOmp4CDqQC8QNNJTAUhPhRRV0BC3+XdhZBCnT7TtcER6Knikp4LBkrJN/+cMpNNTgfZITgWy+hkq6/NGA2hcbWgm5Y+ZBjJ39IZiB6I9oquMw0M6N//9e5a/E5MYZXVklXHTpQe6N/kY2Z8i5CjyWFhjaaYacx0V3U1zzbGsMie7DEUuoko1zLvY3cSwrHf4KDse1AKU0tFUKsOXHe1tReA7qMkmXhGKDJbmJibuEOoh6Ji6arKNQhTVWFpOD9mMHS2n3a4Au1kKu7KdzBohipooqpwfmPnup6rF1zWK6FT8XDVOvFKU0hFUHmxZt/tZWf1vyakpdx/1U68MRR6L20s+mG7HqlDsfjVMN1qGony1Kgfiqs4Vo2JR9m2lygOxVWXLqDgUnbBONZZVdNWIf9NKhCK/SnUbayJVG6DqwewVhyK3RjXePtlWokKAamBULEppLG84Tx4qTlVwqnl5ZiUoMljR9aY6DwJVz6nm1zgRimqsqJrcmazqyqvOFSbVIhQ1EVRFuKpsedUF07wIpfT3qkbwqgHTjARFHt+r6jnV/HZmSoKi/PtU/e3I8KoC05wIZd+wplYyLQr2tgI+7r85eC1BkcE61eWm6gJV/K5e5mcFjARFHusab5P4Grx24Pe+B3MHsyhyWFch+G5R3gYBd07Pc0ucCKV0DNUl+AyOYFUFZvISFL0jhqoInpc9/w1swDStJCiqo6iGQBU71zHMD0knQMnmOn9rsvvAr+znd9NLUHTSWNkYfKwwBDyqxexuaiVBkcfaLsF3MLqAR7W4YKYjg5LPdX6unSsEVQSsHGfdhkHFPlbVwx3Eqy5gaseWuYJ5FBnEUBXBR7BnVR1m2nMofq7L3/CH4CN4BVMFblbwKGqwtiH8WLVl2WJJRxlKaaytC57rqMoCizIiFHkgwiXcB6s6LMnJUHSMoroirGtZYUnvMpR9i6Eq21DVBUvKZCgyWN8YPNfRFViSl6GoBiJ8tegQWDFgQdrKUORiqM5V8F61WNBeiFIaq6vKC0KLsFUgtgMiqM4FQlu/VSC+Guu7ngc8M21ZVPy5jq5s8cwOQhSdEKF+xDPLpCjyiFDR45kZKYpcFFWFJ+bEKKURob7FEzNSFL0jQm2HJ5aLUVRHUVV4XtqKUfYNW28vRtEJW0/LUeSx9YwcRQ4b77gApTS2nbZyFBlsPL8ARTW2nXtEJTPX7ScqoWPlH1DJzHX3gEpnrts/qJSOlb+j0pnr7o5KZ65ruwxlG2w484lKaK7/6N5scCUFgTDYX/gRTAgSDXP/m27myazZzCJI3ozQdYNKQ6mo/q8Uo65PrVLYqF/0S4pT18NLilPX/UuKU9eXdin023WdpFh1XSUpVl13SYpV122SYtX1JUmx6rpMUry6LnYpXl1/7FK8uh52KV5dn3cpXl23uxSvricpXl03uxSvrk+7FK+uJyleXU9S3LqOJ9y6jifcuo4n3LqOJ9y6jifcuo5qRHR+M9P0CudkjPUuKt1b12WdlFbeSMohzebUTN0w1Ugp29EYKliKUnoey6jmhjYMp1SUEp2/i295nnpMNCIznTkNuPRKBy9izDkRKRr225amc79Ao4K81KiL7+wFQaRRMXkpS6Myg9itPopZKU3D8gAN+79ADgnQIKcO9RiOUjNA7C69iqOUBojbtdeA4Z6aAX5JVwC7i++KEykM+tRrf6SYPSLGH6lBjvwv/WtJo7ydqcMmKVabKhakOjrxv9C+gpSg8bBJapi3gzWoopQebletOKTYHCgFHFJcWiH1P1I8zsksDik2sxKHFBsri1opiN4+0cki6qWAMIaWxRUpiHkELZGRyhP6+kznfFAgVPKwfY9LZKSKXr7feVnkpMqI0OfAVlGSKot1NzGHolQZHX1PJzMrClL1KLd1shZFRqoRETuox4ycVDs63lsPh0apcj0M3YNU2ClINQ9M0tdZBN4g/Crq2wvRa7zxLjWUl4x4Iys1iNem8R8apfr4QlpGZCB8jGjpk3iNHIQPosNGH8Io5KiX6uv6tZ4pXZPqxWsNOKNB6navolKrVJPX9uG9dEBo5vv3UXJTqIHwXVT7k8oya9RB+DoibPL6kLxCNYRbUM5cEJu8whUIt/Fw21Kzj5zARQi3opXbsjOTiw8Cl7ld6qUWZnv8wzlNi/UuCrTyB9Tta5J1fbqLAAAAAElFTkSuQmCC"),
                Util.dp2pxInt(47.7f), Util.dp2pxInt(44.1f), true);
    }

    /**
     * Needs init to have run first, which happens only after onSizeChanged sees a positive size,
     * because it uses mBezierPath and mControlPointList. A second call rebuilds the samples and
     * restarts the path, but startAnimation returns early once started is set, so the existing
     * animator keeps running.
     */
    public void start() {
        if(destroyed) {
            return;
        }
        Logger.i(TAG, "start");
        mBezierPath.reset();
        mState = RUNNING;
        mBezierPointList = BezierUtils.buildBezierPoint(mControlPointList, FRAME);
        // The path begins at the first sample; onDraw then appends a line segment to the current
        // sample on every draw.
        PointF pointF = mBezierPointList.get(0);
        mBezierPath.moveTo(pointF.x, pointF.y);
        setCurBezierPoint(pointF);
        startAnimation();
    }

    /**
     * Converts dp to pixels and applies the width at once if the paint already exists; a value set
     * before init is kept, because init overrides lineWidth only when it is not positive.
     */
    public void setLineWidthDp(float dp) {
        this.lineWidth = Util.dp2pxInt(dp);
        if(mBezierPaint != null) {
            mBezierPaint.setStrokeWidth(this.lineWidth);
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

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Before start there is no current point or sample list to draw from.
            if (mState == PREPARE || destroyed) {
                return;
            }
            // startDrawTime marks the first draw of a cycle; onAnimationRepeat logs the elapsed
            // time and clears it.
            if (startDrawTime == 0) {
                startDrawTime = System.currentTimeMillis();
            }
            //绘制贝塞尔曲线
            mBezierPath.lineTo(mCurBezierPoint.x, mCurBezierPoint.y);
            canvas.drawPath(mBezierPath, mBezierPaint);

            if (guideMatrix == null) {
                guideMatrix = new Matrix();
            }
            guideMatrix.reset();
            // Places the bitmap to the right of the tip by the stroke width plus 15 dp and raises
            // it by two thirds of the stroke width; with a 30 px stroke it sits 20 px above the
            // tip's y.
            guideMatrix.postTranslate(mCurBezierPoint.x + lineWidth + Util.dp2px(15), mCurBezierPoint.y - (float) (lineWidth) / 3 * 2f);

            // In the last quarter the bitmap tilts linearly from 0 to -60 degrees. With 1500
            // samples and currentFrame 1350: (1500 - 1350) / 375 = 0.4, and 1 - 0.4 = 0.6 gives
            // -36 degrees. preRotate applies before the translation, so the bitmap turns about its
            // own top-left corner.
            if(currentFrame >= getSize() / 4f * 3) {
                float rate = (getSize() - currentFrame) / (getSize() / 4f);
                rate = 1 - rate;
                rate = -60 * rate;
                guideMatrix.preRotate(rate);
            } else {
                guideMatrix.preRotate(0);
            }
            canvas.drawBitmap(guideBitmap, guideMatrix, guidePaint);
        } catch (Throwable throwable) {
            Logger.e(TAG, "onDraw error", throwable);
        }
    }


    /**
     * 启动动画
     */
    private void startAnimation() {
        if (started || destroyed) {
            return;
        }
        // Single-element array so the anonymous listeners can share and update the repeat
        // timestamp.
        final long[] repeatTime = new long[]{0};
        try {
            // Set before the animator is built, so a later call returns early even if the creation
            // below throws.
            started = true;
            // Animates sample indices from 0 to FRAME - 1 over animationMills with ease-in-out
            // timing, restarting forever until destroy cancels it.
            valueAnimator = ValueAnimator.ofInt(0, FRAME - 1);
            valueAnimator.setDuration(animationMills);
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            //一直循环
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    if (getState() == STOP || destroyed) {
                        return;
                    }
                    try {
                        repeatTime[0] = System.currentTimeMillis();
                        // Each cycle starts the stroke over from the first sample.
                        mBezierPath.reset();
                        PointF pointF = getBezierPointList().get(0);
                        mBezierPath.moveTo(pointF.x, pointF.y);
                        Logger.i(TAG, "onAnimationRepeat, 绘制时间：" + (System.currentTimeMillis() - startDrawTime));
                        startDrawTime = 0;
                    } catch (Throwable e) {
                        Logger.e(TAG, "onAnimationRepeat error", e);
                    }
                }
            });
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (getState() == STOP || destroyed) {
                        return;
                    }
                    try {
                        int f = (int) animation.getAnimatedValue();
                        // A repeated value would only redraw the same point.
                        if (f == currentFrame) {
                            return;
                        }
                        // For 10 ms after a repeat, indices above 1350 are ignored, so a high
                        // index is not applied right after the path was moved back to the first
                        // sample.
                        if (System.currentTimeMillis() - repeatTime[0] < 10 && f > 1350) {
                            return;
                        }
                        Logger.i(TAG, "onAnimationUpdate, " + f);
                        float alpha;
                        // Alpha rises linearly over the first half of the samples, holds at 1
                        // until nine tenths, then falls to 0 at the end. With 1500 samples, f =
                        // 375 gives 0.5 and f = 1425 gives (1500 - 1425) / 150 = 0.5.
                        if (f < getSize() / 2) {
                            alpha = f * 1.0f / (getSize() / 2f);
                        } else if (getSize() / 2 <= f && f < getSize() * 9f / 10f) {
                            alpha = 1;
                        } else {
                            alpha = (getSize() - f) * 1.0f / (getSize() * 1.0f / 10f);
                        }
                        setAlpha(alpha);
                        List<PointF> bezierPoint = getBezierPointList();
                        setCurBezierPoint(bezierPoint.get(f));
                        setCurrentFrame(f);
                        checkInvalidate();
                    } catch (Throwable e) {
                        Logger.e(TAG, "onAnimationUpdate error", e);
                    }
                }
            });
            valueAnimator.start();
        } catch (Throwable throwable) {
            Logger.e(TAG, "start animation error", throwable);
        }
    }

    private long startDrawTime = 0;
    private long lastDrawTime = 0;
    /**
     * Drops invalidate requests that arrive within 16 ms of the last one; the first call always
     * goes through because lastDrawTime starts at 0. Dropped updates still move mCurBezierPoint,
     * so the next draw catches up.
     */
    private void checkInvalidate() {
        if (lastDrawTime != 0 && System.currentTimeMillis() - lastDrawTime < DRAW_INTERVAL) {
            return;
        }
        lastDrawTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Runs init only when both dimensions are positive and both differ from the stored ones.
        // The first layout always qualifies because the stored size starts at 0, but a change in
        // only one dimension keeps the old points.
        if (width != mWidth && height != mHeight && width > 0 && height > 0 && !destroyed) {
            mWidth = width;
            mHeight = height;

            Logger.i(TAG, "onSizeChanged, init, width: " + width + ", height:" + height);
            init(getContext());
        }
    }

    /**
     * 绘制控制线
     */
    private void drawControlLine(Canvas canvas) {
        if (!showControlPoint) {
            return;
        }
        for (int i = 0; i < mControlPointList.size() - 1; i++) {
            canvas.drawLine(mControlPointList.get(i).x, mControlPointList.get(i).y, mControlPointList.get(i + 1).x,
                    mControlPointList.get(i + 1).y, mControlPaint);
        }
    }


    /**
     * 返回控制线的颜色
     */
    private int getControlLineColor() {
        return Color.parseColor("#FF3700B3");
    }

    public void setAnimationTimeMills(int animationMills) {
        // Durations of 500 ms or less are rejected and logged, and the previous value is kept.
        if(animationMills <= 500) {
            Logger.i(TAG, "setAnimationTimeMills fail, invalid: " + animationMills);
            return;
        }
        this.animationMills = animationMills;
    }

    private int getSize() {
        return mBezierPointList.size();
    }

    private void setCurBezierPoint(PointF pointF) {
        mCurBezierPoint = pointF;
    }

    private void setCurrentFrame(int currentFrame) {
        this.currentFrame = currentFrame;
    }

    private List<PointF> getBezierPointList() {
        return mBezierPointList;
    }

    /**
     * volatile so the animator listeners and the public calls see the latest value.
     */
    private volatile boolean started = false;

    /**
     * Pausing and resuming need API 19; on older versions both calls do nothing and the animation
     * keeps running.
     */
    public void pause() {
        if(destroyed) {
            return;
        }
        if(this.valueAnimator != null && this.valueAnimator.isRunning()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.valueAnimator.pause();
            }
        }
    }

    public void resume() {
        if(destroyed) {
            return;
        }
        if(this.valueAnimator != null && this.valueAnimator.isRunning()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.valueAnimator.resume();
            }
        }
    }

    private volatile boolean destroyed = false;
    /**
     * The destroyed flag is never reset, so after this call start, pause, resume, onDraw and both
     * listeners all return without doing anything.
     */
    public void destroy() {
        Logger.i(TAG, "destroy");
        destroyed = true;
        try {
            if (this.valueAnimator != null) {
                this.valueAnimator.cancel();
                this.valueAnimator.removeAllListeners();
                this.valueAnimator.removeAllUpdateListeners();
            }
        } catch (Throwable e) {
            Logger.e(TAG, "destroy error", e);
        }
    }
}
