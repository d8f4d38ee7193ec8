/*
 * Extends ShakeScrollView so that, while the scroll state is FIXED_LEFT, the icon plays a looping
 * guide animation instead of the parent's drawing. Each updateUI call in that state advances a
 * time-based state machine in autoShake, which sets a rotation angle and moves circleX, then
 * redraws the icon rotated at that position. Any other state resets the animation and hands
 * drawing to the parent's updateUI, so each return to FIXED_LEFT starts the cycle again.
 * getDefaultIcon supplies the built-in icon string.
 */
package com.tencent.ams.music.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;

/**
 * 自动摇一摇滑动条
 */
public class AutoGuideShakeScrollView extends ShakeScrollView {

    private static final String TAG = "AutoShakeScrollView";

    private static final String SCROLL_BALL_IMG = "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAACXBIWXMAABYlAAAWJQFJUiTwAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAhdSURBVHgB7Z2/UttKFMY/MmnJTR2KKFWgSihCGzOhj3mBQGoyE1ImDeYJcjMTauK8AKQPg29LijhV6FAKejI8gO5+1gqEkWzJ1sra3fObORiEDZLOt2fP/tHuHBwkiqJAvTxV9lDZI2X/KAu0IfU6TKjsImV/lJ0p+8Wf5+bm+nCMOViOdnYLscOfI3bufZiBoqAIKIgev1eiCGEx1glAOZzOpbPbyl4ivzTXRV9bV4mhB8uwRgDK8S31soHY8aZK+LQwQhwq+6bEcAgLaLQAlNNZ0lnKt9Fcp+cRIq4mdm2vJmqHpV3ZceQOx1EcwYRRRO45fpgzZRsQbhK57/hhzqKGCGGmOUAUN+H2ETfjfISJ4rtZ5gh3MAOU4+8r20HcydKCv7BFw2iwE8XN29qpPQJEcTLEUh9ASBMqe113X0JtEUCX+o/q22OI87MIlB3re1QbtUQAXdeL44sTKlutIzcwHgF0tvsT4vwyBMp+qnu3DcMYjQA6nBm/CMfpqEiwC0MYEYDOaA/gd4ZfJWwuMkG8QMVULgBd39P5TyFUSQgDeUGlApBkzzghKhZBZQIQ59dGiApFUIkAxPm1E6IiEUwtgDqcf3JygqOjo4Gdn5+jySwuLmJpaQntdhsrKyswSIgKRDCVAHS2b6yNT2d/+PBhIAAbWV9fx9bWFhYWFmAITkVbnaZ1MK0AmO23YQA6f2Njo/Elfhx0frfbNSmCQyWAdUzIxD2BejRPnD+G5FouLy9hiPY04wcTCUD9w7fqpQND7O3tOeH8BF7L+/fvYZDtSSeYlK4CdNLHet/I+DVv1traGlyEVYHBxJB5wHLZpPAuysOM39jkBZb+PJhQMZzOz8+jiTDM08l518BWjEEB0CccTl4ukxSWqgJ0XRPAIKenp5nH6fw3b9401vmE58Zz5LlmUUNrJlC2U+YDhasAPZPnGIZhGzoL3rwmOz8NI0FWSef519SkXS06s6hQBNDt/X3MEFucT/LO1WBLYJj9onMMi1YBzPoDCLYQoOA8jLEC0Fl/B4Jt7GjfjaRIBKh1kqJQKWOr7ZECUArahKHePqEWWtGYZxLHRYBSTQqhkYz0Ya4AdOkPINjOyCgwKgJI6XeHXF9mCkArJoDgCrlRIC8CSOl3j0yf3hJAdL3qluAWjAK3pupnRYAOBFe51aTPEsBzCK7ydvjADQGoEEGFBBBc5f5wMjgcAaTXz31uTB0bFsBLCK7TTg8VXwlAhwbbFmMUypMstTsgHQE2IfjCVVWfFsATCL5wVdUPBBBdr68v+EGQTBZJIoA43z9a/HIn/YPgFYNCnwhA6n//GPT4ShXgLwG/3NEjRNL+9w92CweMAOJ8f3lCAUj495dHFEAAwVcGVcBDCL7yj+QAfiNJoOeIAHxHkkC/CWayaZTQHEQAniMC8BwRgOeIADyHAggh+EooEcBvLiQC+M1AAH8g+MpfCqDyvegEawilCvAbEYDn9CmAPgRfubijd5iQPMA/LpTv+0k/QAjBNwaRPxHAfxB84xe/JAKQPMA/Bru/JALoQfCN6wigE8EQgi/0k+3l0oNB3yD4wlWVnxbAIQRf6CbfpAVAVUh/gPtcpLeUuxKA3m1SqgH3uRHphyeEfIHgOvkC0KFBqgF3CZWPb0T5rClhnyC4Sm/4QJYApDXgLrvDB24JgCNEkJ5BF+klnT9p8mYF70JwjUyfZgpAJ4M9CK4Q5m0nf3fEh6iYFhzg6OgIX79+xcnJSaH3r6ysoN1uY319HY7QyftFrgComCiKerBcBHt7e/j8+XOpz1AotMvLS7x69QqWw9LfzfvluCeDrM8FDg4OMCllhdNQOqN+OVIALuQCLMWTcu/ePVjO4ajST4o8G/gaFrO1tYVJYR5gOe/GveHuuDew7ahyAVYFVm4nyzp8fn5+UBX8+PFj7PtZ6h8/foyNjQ28ePECFrOb1e4fZg4F0LtM/UQNC0otLS1lHv/9+zdsYsbXESpb1iO8Iyn0eLj+Q7VUBXn17jR1ed004FxfF3E+Kbw+gE4IjQ8ULSwsZB7vdruwBfY5ZLG4uIga+JTX6ZNF2QUiOjA8efTZs2eZx9mepzU5EvDcRvU71CAAtvm3y3ygUA6QRu82xXzAyAqj7IBhAuYi379/z41wFcCQv1wk8UtTeokY/Q/GNi8mhd2wlmffmbBJadD5ZLes80npCJCgIsG/yNiOvAoYStkPf35+Dheg45nDGBQAnd/BBEwsAKJEwMeLWjAAnc+qwHYR1OB89vZNPGo17Sph/MdGnitMbpzNvXFMaA07P8SUzfOpIgDRSSEjQQBDMDFkT97p6enAmsyDBw+wtrY2yGOYzxgkVLY6Sb2fZmoBkDpEINwgRAXOJ5UIgIgIaiNERc4nlQmAiAiME6JC55NKl4rVJ7YKedTcBEy2K3U+qXytYH2Cy5DnC6qE97Jy5xMji0VzJEq3TWV6+fRwcGe96OheWSrNAbJQeQEHJziZRHYnKwcd/k45/gsMYlwARJLD0oQwFPKHqWW/AF6IskeQB0+LwHu0XIfzSS0RII2KBi31sg+JBsOEiGfy9FAjte8Yoi+QrQRJEK/hvViu2/mk9giQRucGH5VZP/96QnqIS32IGTHTPYN0bsDmIke0QvhDD3GStzpL5zcOFRE2lZ1F7nIcxTmQMAreJH2zXOE4aqjjZ5oDjCOKc4SOsuewr9XAjhw26Q71qiuNpNECSKPEwESR9hLN7VWk09lv351FRj8J1gggjQ6nm8qeKHuK2RIiXmCTju+b6rM3hZUCSKOrCYqghWtBmIoQdG6IeIONwWJatmfx1gsgCyWKRAQUBLugH+qfEwtyPhqmXml/lZ0h3lyz72KT7X9B/htAay55rwAAAABJRU5ErkJggg==";

    /**
     * 图标自动摇一摇状态
     */
    private static final int ICON_AUTO_SHAKE_STATE_INITIAL = 0; //初始状态
    /**
     * The states cycle TO_RIGHT, TO_LEFT, TO_KEEP, then back to TO_RIGHT; INITIAL is only entered
     * through initState.
     */
    private static final int ICON_AUTO_SHAKE_STATE_TO_RIGHT = 1; //图标往右动
    private static final int ICON_AUTO_SHAKE_STATE_TO_LEFT = 2; //图标往左动
    private static final int ICON_AUTO_SHAKE_STATE_TO_KEEP = 3; //图标摇的过程停顿状态

    /**
     * 图标自动摇动动画时长
     */
    private static final float ICON_RIGHT_SHAKE_ANIMATOR_DURATION = 440; //小球向右摇的动画时长
    /**
     * Durations are in milliseconds and are compared with System.currentTimeMillis differences, so
     * one full cycle lasts about 440 + 520 + 680 = 1640 ms, rounded up to frame boundaries.
     */
    private static final float ICON_LEFT_SHAKE_ANIMATOR_DURATION = 520; //小球向左摇的动画时长
    private static final float ICON_KEEP_ANIMATOR_DURATION = 680; //小球摇动停滞时长

    /**
     * 图标往右/往左自动摇动时的最大允许角度
     */
    private static final int ICON_AUTO_SHAKE_MAX_DEGREE = 30;

    //小球自动摇动的最远距离
    private int autoShakeDistance;

    //小球当前的自动摇动角度
    private int autoShakeDegree;

    //小球自动摇动的当前状态
    private int iconAutoShakeState;

    /**
     * 图标自动摇动动画开始时间
     */
    private long toRightShakeStartTime = 0L;
    /**
     * Each start time is set when its state is entered and is read only while that state is
     * active.
     */
    private long toLeftShakeStartTime = 0L;
    private long toKeepStartTime = 0L;


    public AutoGuideShakeScrollView(Context context) {
        super(context);
        // Both constructor paths end in initState, so the first FIXED_LEFT frame starts from
        // INITIAL.
        initState();
    }

    public AutoGuideShakeScrollView(Context context, Bitmap iconBitmap,
            SensorType scrollType,
            boolean slideDirectionLeftToRight,
            boolean enableWarningVibrator,
            boolean openSensorRegister) {
        // Delegates with enableIconShake set to false.
        this(context, iconBitmap, scrollType, slideDirectionLeftToRight, enableWarningVibrator,
                false, openSensorRegister);
    }

    public AutoGuideShakeScrollView(Context context, Bitmap iconBitmap,
            SensorType scrollType,
            boolean slideDirectionLeftToRight,
            boolean enableWarningVibrator,
            boolean enableIconShake,
            boolean openSensorRegister) {
        super(context, iconBitmap, scrollType, slideDirectionLeftToRight,
                enableWarningVibrator, enableIconShake, openSensorRegister);
        initState();
    }

    /**
     * The 7 dp reach is converted to pixels on every reset, using the density of this view's
     * context.
     */
    private void initState(){
        iconAutoShakeState = ICON_AUTO_SHAKE_STATE_INITIAL;
        autoShakeDistance = ImageUtils.dip2px(getContext(), 7);
        autoShakeDegree = 0;
    }

    @Override
    protected void updateUI() {
        // Only FIXED_LEFT gets the guide animation; every other state falls through to the parent.
        if(this.scrollState == ShakeScrollState.FIXED_LEFT){
            // The whole lock, draw and post sequence runs under canvasLock, so nothing else that
            // uses the same lock draws to the surface in between.
            synchronized (this.canvasLock) {
                Canvas c = null;
                try {
                    c = this.holder.lockCanvas();
                    if (c != null) {
                        // autoShake runs before drawing because it updates circleX and
                        // autoShakeDegree, which set this frame's position and angle.
                        autoShake();
                        // 清屏
                        c.drawColor(Color.TRANSPARENT,
                                PorterDuff.Mode.CLEAR);
                        // The top-left corner is (circleX - circleR, circleY - circleR), with each
                        // term cast to int on its own; at rest circleX equals circleR, so the left
                        // edge is 0.
                        drawRotateBitmap(c, this.paint, this.getScrollIcon(),
                                autoShakeDegree,
                                (int) this.circleX - (int) this.circleR,
                                (int) this.circleY - (int) this.circleR);
                    }
                } catch (Throwable e) {
                    // Throwable is caught so a drawing failure only logs, and the finally block
                    // still posts the locked canvas.
                    Log.e(TAG, "updateUI, error:" + e.getMessage());
                } finally {
                    // Posting happens only when lockCanvas returned a canvas; posting after a null
                    // lock is skipped.
                    if (c != null) {
                        try {
                            this.holder.unlockCanvasAndPost(c);
                        } catch (Exception e) {
                            Log.e(TAG, "updateUI unlock, error:" + e.getMessage());
                        }
                    }
                }
            }
        }else {
            // Resetting before delegating means the next entry into FIXED_LEFT restarts the shake
            // from INITIAL, not partway through a cycle.
            initState();
            super.updateUI();
        }
    }

    /**
     * Works from elapsed time rather than frame count, so the motion keeps the same speed whatever
     * the frame rate.
     */
    private void autoShake(){
        switch (iconAutoShakeState){
            case ICON_AUTO_SHAKE_STATE_INITIAL:
                // The first frame only records the start time; movement begins on the next call.
                iconAutoShakeState = ICON_AUTO_SHAKE_STATE_TO_RIGHT;
                toRightShakeStartTime = System.currentTimeMillis();
                break;
            case ICON_AUTO_SHAKE_STATE_TO_RIGHT:
                // animationTime is declared once in the switch block and reused by the later
                // cases; the long difference is widened to float.
                float animationTime = System.currentTimeMillis() - toRightShakeStartTime;
                if(animationTime <= ICON_RIGHT_SHAKE_ANIMATOR_DURATION){
                    // At 220 ms the ratio is 0.5, so the angle is (int) 15.0 = 15 and, with a 14
                    // px reach, circleX = circleR + 7.
                    float degreeRatio = animationTime / ICON_RIGHT_SHAKE_ANIMATOR_DURATION;
                    autoShakeDegree = (int)(degreeRatio * ICON_AUTO_SHAKE_MAX_DEGREE);
                    circleX = circleR +  degreeRatio * autoShakeDistance;
                } else {
                    // Once time passes the duration, the end values are set exactly, so a late
                    // frame never leaves the icon short of 30 degrees and the full reach.
                    iconAutoShakeState = ICON_AUTO_SHAKE_STATE_TO_LEFT;
                    toLeftShakeStartTime = System.currentTimeMillis();
                    autoShakeDegree = ICON_AUTO_SHAKE_MAX_DEGREE;
                    circleX = circleR + autoShakeDistance;
                }
                break;
            case ICON_AUTO_SHAKE_STATE_TO_LEFT:
                animationTime = System.currentTimeMillis() - toLeftShakeStartTime;
                if(animationTime <= ICON_LEFT_SHAKE_ANIMATOR_DURATION){
                    // The ratio runs from 1 down to 0, bringing angle and offset back; at 390 ms
                    // the ratio is 0.25 and the angle is (int) 7.5 = 7.
                    float degreeRatio = 1.0f - animationTime / ICON_LEFT_SHAKE_ANIMATOR_DURATION;
                    autoShakeDegree = (int)(degreeRatio * ICON_AUTO_SHAKE_MAX_DEGREE);
                    circleX = circleR + degreeRatio * autoShakeDistance;
                } else {
                    // TO_KEEP starts with angle 0 and circleX = circleR, and the pause keeps those
                    // values because the next case changes neither.
                    iconAutoShakeState = ICON_AUTO_SHAKE_STATE_TO_KEEP;
                    toKeepStartTime = System.currentTimeMillis();
                    autoShakeDegree = 0;
                    circleX = circleR;
                }
                break;
            case ICON_AUTO_SHAKE_STATE_TO_KEEP:
                animationTime = System.currentTimeMillis() - toKeepStartTime;
                // After more than 680 ms of pause the cycle goes straight back to TO_RIGHT,
                // skipping INITIAL, with a fresh start time.
                if(animationTime > ICON_KEEP_ANIMATOR_DURATION){
                    iconAutoShakeState = ICON_AUTO_SHAKE_STATE_TO_RIGHT;
                    toRightShakeStartTime = System.currentTimeMillis();
                }
                break;
        }
    }

    @Override
    protected String getDefaultIcon() {
        // Returns the encoded icon string held in SCROLL_BALL_IMG.
        return SCROLL_BALL_IMG;
    }
}
