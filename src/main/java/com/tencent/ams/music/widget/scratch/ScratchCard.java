/*
 * Builds a self-contained scratch-card ad view from a ScratchCardConfig: a rounded translucent
 * panel holding a title, a subtitle and an ad content area with icon, title, description and
 * background. The content area is handed to ScratchViewHelper, and a guide view is stacked above
 * it. When the view first gets a nonzero size it flips in around the X axis, and the guide starts
 * once that flip ends. When the helper reports onStart the guide is removed and destroyed, while
 * progress, completion and completion-animation events are passed to the config's listener. After
 * destroy, pause and resume do nothing and a finishing flip no longer starts the guide.
 */
package com.tencent.ams.music.widget.scratch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ams.music.widget.scratch.impl.GuideView;
import com.tencent.ams.music.widget.scratch.impl.ImageLoader;
import com.tencent.ams.music.widget.scratch.impl.Logger;
import com.tencent.ams.music.widget.scratch.impl.RoundCornerDrawable;
import com.tencent.ams.music.widget.scratch.impl.ScratchViewHelper;
import com.tencent.ams.music.widget.scratch.impl.Util;

public class ScratchCard extends LinearLayout {

    private static final String TAG = "ScratchCard";

    private ScratchCardConfig config;
    private GuideView guideView;
    private ScratchViewHelper scratchViewHelper;

    /**
     * Kept so a repeated flip can detach the previous animator's listener, and so destroy can drop
     * it.
     */
    private ObjectAnimator startAnimator;

    /**
     * Set by destroy and checked by pause, resume and the flip-end listener so none of them touch
     * the guide afterwards.
     */
    private boolean destroyed = false;

    /**
     * ImageLoader is initialized before init because init may load the icon and background through
     * it.
     */
    public ScratchCard(ScratchCardConfig config) {
        super(config.getContext());
        this.config = config;
        initGlobalEnv();
        init();
    }

    private void init() {
        setClipChildren(false);
        setClipToPadding(true);

        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
            ((ViewGroup) parent).setClipToPadding(true);
        }

        // 设置背景
        setBackground(Util.createRectangleDrawable(Color.parseColor("#4D000000"),
                Color.parseColor("#4D000000"), 0, (int) Util.dp2px(7)));

        // 使用垂直方向的LinearLayout
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Padding is 7 dp on the sides and bottom and 12 dp on top, leaving room above the title.
        setPadding(Util.dp2pxInt(7), Util.dp2pxInt(12), Util.dp2pxInt(7), Util.dp2pxInt(7));

        // 顶部标题
        TextView tvTitle = new TextView(getContext());
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setMaxLines(1);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tvTitle.setText(config.getTitle());
        addView(tvTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 顶部广告文案
        TextView tvSubtitle = new TextView(getContext());
        tvSubtitle.setTextColor(Color.parseColor("#CCFFFFFF"));
        tvSubtitle.setMaxLines(1);
        tvSubtitle.setEllipsize(TextUtils.TruncateAt.END);
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvSubtitle.setText(config.getSubtitle());
        tvSubtitle.setPadding(0, Util.dp2pxInt(4), 0, 0);
        addView(tvSubtitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 顶部与广告内容之间的间距
        FrameLayout spaceView = new FrameLayout(getContext());
        // With both texts measured first, this MATCH_PARENT child takes the remaining height of
        // the vertical layout.
        LinearLayout.LayoutParams spaceViewLayoutParams
                = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        spaceViewLayoutParams.topMargin = Util.dp2pxInt(12);

        // spaceView is a frame that later holds both the content area and the guide container, so
        // the guide is drawn over the content.
        addView(spaceView, spaceViewLayoutParams);

        // 广告内容
        FrameLayout contentView = new FrameLayout(getContext());
        // The background may be applied later through a posted or asynchronous callback, after
        // contentView is already attached.
        setBottomContainerBg(contentView);
        spaceView.addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 广告内容-位于中间的Icon
        ImageView ivIcon = new ImageView(getContext());
        // 设置Icon
        Bitmap smallCardIconImgBitmap = config.getSmallCardIconImgBitmap();
        // A supplied bitmap takes priority over the URL; with neither, the icon stays empty.
        if (smallCardIconImgBitmap != null) {
            ivIcon.setImageBitmap(smallCardIconImgBitmap);
        } else {
            if (!TextUtils.isEmpty(config.getSmallCardIconImgUrl())) {
                // The image is requested at the same 67.5 x 45 dp size as the icon's layout
                // params.
                ImageLoader.getInstance().loadImage(ivIcon, config.getSmallCardIconImgUrl(),
                        Util.dp2pxInt(67.5f), Util.dp2pxInt(45f), 0f);
            }
        }
        FrameLayout.LayoutParams ivIconLayoutParams = new FrameLayout.LayoutParams(
                Util.dp2pxInt(67.5f),
                Util.dp2pxInt(45f)
        );
        ivIconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        ivIconLayoutParams.topMargin = Util.dp2pxInt(10f);
        contentView.addView(ivIcon, ivIconLayoutParams);

        // 广告内容-位于底部的标题
        TextView tvContentTitle = new TextView(getContext());
        tvContentTitle.setTextColor(Color.BLACK);
        tvContentTitle.setMaxLines(1);
        tvContentTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvContentTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvContentTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvContentTitle.setText(config.getSmallCardTitle());
        FrameLayout.LayoutParams tvContentTitleLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        tvContentTitleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // The title sits 27.5 dp above the bottom, which keeps it above the description placed 10
        // dp from the bottom.
        tvContentTitleLayoutParams.bottomMargin = Util.dp2pxInt(27.5f);
        contentView.addView(tvContentTitle, tvContentTitleLayoutParams);

        // 广告内容-位于底部的描述
        TextView tvContentSubtitle = new TextView(getContext());
        tvContentSubtitle.setTextColor(Color.parseColor("#80000000"));
        tvContentSubtitle.setMaxLines(1);
        tvContentSubtitle.setEllipsize(TextUtils.TruncateAt.END);
        tvContentSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        tvContentSubtitle.setText(config.getSmallCardSubtitle());
        FrameLayout.LayoutParams tvContentSubtitleLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        tvContentSubtitleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        tvContentSubtitleLayoutParams.bottomMargin = Util.dp2pxInt(10);
        contentView.addView(tvContentSubtitle, tvContentSubtitleLayoutParams);

        // scratch 刮刮卡
        GradientDrawable mGradientDrawable =
                Util.createRectangleGradientDrawable(new int[]{0xFFFFFAC5, 0xFFFFE865}, (int) Util.dp2px(7));
        scratchViewHelper = new ScratchViewHelper();
        // The listener is read once here, so replacing it on the config later does not affect this
        // card.
        final ScratchCardListener listener = config.getCardListener();
        // The completion threshold and stroke width come from the config getters, which default
        // them to 65 and 15 dp when unset.
        scratchViewHelper.init(contentView, mGradientDrawable, 95,
                config.getScratchCompleteDp(), config.getScratchStrokeWidthDp(), new ScratchViewHelper.ScratchViewHelperListener() {
                    @Override
                    public void onScratchUpdate(View view, int scrapedPercent, int scrapedDp) {
                        Logger.i(TAG, "onScratchUpdate, scrapedPercent:" + scrapedPercent + ", scrapedDp:" + scrapedDp);
                        // The config listener is optional, so every forwarded event is
                        // null-checked.
                        if (listener != null) {
                            listener.onScratchUpdate(scrapedPercent, scrapedDp);
                        }
                    }

                    @Override
                    public void onComplete(View view) {
                        Logger.i(TAG, "onComplete");
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }

                    @Override
                    public void onCompleteAnimationEnd() {
                        Logger.i(TAG, "onCompleteAnimationEnd");
                        if (listener != null) {
                            listener.onCompleteAnimationEnd();
                        }
                    }

                    @Override
                    public void onStart() {
                        Logger.i(TAG, "onStart");
                        // post defers the guide removal until after the helper's callback has
                        // returned.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                hideGuideView();
                            }
                        });
                    }
                });

        // 引导点击的视图
        FrameLayout guideContainer = new FrameLayout(getContext());
        // Clipping is disabled so the guide's stroke can draw past the container's bounds.
        guideContainer.setClipChildren(false);
        spaceView.addView(guideContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        guideView = new GuideView(getContext());
        // The config getters supply defaults of 1000 ms and 15 dp here.
        guideView.setAnimationTimeMills(config.getGuideAnimationTimeMills());
        guideView.setLineWidthDp(config.getGuideStrokeWidthDp());

        guideContainer.addView(guideView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * 反转后的背景内容
     */
    private void setBottomContainerBg(final FrameLayout bottomContainer) {
        // Background priority is the config bitmap, then the URL, then a fallback gradient; a URL
        // load that delivers null also falls back to the gradient.
        Logger.i(TAG, "setBottomContainerBg, url: " + config.getSmallCardBackgroundImgUrl());
        // 背景
        final Bitmap bitmap = config.getSmallCardBackgroundImgBitmap();
        if (bitmap != null) {
            Logger.i(TAG, "setBottomContainerBg, has bitmap: " + bitmap);
            Util.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Drawable drawable = new BitmapDrawable(bitmap);
                        // All eight radii are 7 dp, giving four equal rounded corners matching the
                        // 7 dp radius of the outer panel.
                        Drawable bgDrawable = new RoundCornerDrawable(drawable,
                                new float[]{Util.dp2pxInt(7), Util.dp2pxInt(7), Util.dp2pxInt(7), Util.dp2pxInt(7),
                                        Util.dp2pxInt(7), Util.dp2pxInt(7), Util.dp2pxInt(7), Util.dp2pxInt(7)});
                        bottomContainer.setBackground(bgDrawable);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (!TextUtils.isEmpty(config.getSmallCardBackgroundImgUrl())) {
            ImageLoader.getInstance().loadImage(
                    config.getSmallCardBackgroundImgUrl(),
                    0,
                    0,
                    Util.dp2pxInt(7),
                    new ValueCallback<Drawable>() {
                        @Override
                        public void onReceiveValue(final Drawable value) {
                            Util.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null value means the image could not be loaded, so the
                                    // same fallback gradient is used.
                                    if (value != null) {
                                        bottomContainer.setBackground(value);
                                    } else {
                                        GradientDrawable mBgGradientDrawable = Util.createRectangleGradientDrawable(
                                                new int[]{0xFFFFE865, 0xFFFF9D0B}, (int) Util.dp2px(7));
                                        bottomContainer.setBackground(mBgGradientDrawable);
                                    }
                                }
                            });
                        }
                    });
        } else {
            // With no bitmap and no URL, the fallback is applied synchronously.
            GradientDrawable mBgGradientDrawable = Util.createRectangleGradientDrawable(
                    new int[]{0xFFFFE865, 0xFFFF9D0B}, (int) Util.dp2px(7));
            bottomContainer.setBackground(mBgGradientDrawable);
        }
    }

    private void initGlobalEnv() {
        ImageLoader.init(getContext());
    }

    /**
     * guideView is nulled after the first call, so repeat calls, pause, resume and the flip-end
     * listener all skip the guide afterwards.
     */
    private void hideGuideView() {
        Logger.i(TAG, "hideGuideView");
        try {
            if (guideView != null) {
                Util.removeSelf(guideView);
                guideView.destroy();
                guideView = null;
            }
        } catch (Throwable e) {
            Logger.e(TAG, "hideGuideView error", e);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both dimensions must change: the first layout from 0x0 to 300x200 plays the flip,
        // 300x200 to 300x250 does not because the width is unchanged, and 300x200 to 320x250
        // replays it.
        if (w > 0 && h > 0 && w != oldw && h != oldh) {
            playStartAnimation();
        }
    }

    // 开始动画，翻转结束后启动引导动画
    private void playStartAnimation() {
        Logger.i(TAG, "playStartAnimation");
        if (startAnimator != null) {
            // Removing the old listener stops an earlier flip from also starting the guide when it
            // ends.
            startAnimator.removeAllListeners();
        }
        // Rotating from 90 to 0 degrees starts the card edge-on and turns it flat toward the
        // viewer.
        startAnimator = ObjectAnimator.ofFloat(this, "rotationX", 90f, 0f);
        // A larger camera distance softens the perspective distortion during the X rotation,
        // scaled by density so it looks alike across screens.
        setCameraDistance(3500 * getContext().getResources().getDisplayMetrics().density);
        startAnimator.setDuration(400);
        startAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.i(TAG, "playStartAnimation, onAnimationEnd");
                // The guide may already be gone if scratching began during the flip; the destroyed
                // check keeps a flip that ends after destroy from restarting it.
                if (guideView != null) {
                    if (destroyed) {
                        return;
                    }
                    Logger.i(TAG, "playStartAnimation, onAnimationEnd, start guide view");
                    guideView.start();
                }
            }
        });
        startAnimator.start();
    }

    /**
     * Only the guide animation is paused; the scratch helper is not affected.
     */
    public void pause() {
        if (destroyed) {
            return;
        }
        if (guideView != null) {
            guideView.pause();
        }
    }

    public void resume() {
        if (destroyed) {
            return;
        }
        if (guideView != null) {
            guideView.resume();
        }
    }

    public void destroy() {
        Logger.i(TAG, "destroy");
        // The flag is set first so that an animation ending during teardown sees it and skips the
        // guide.
        destroyed = true;
        try {
            if (scratchViewHelper != null) {
                scratchViewHelper.destroy();
                scratchViewHelper = null;
            }
            if (startAnimator != null) {
                startAnimator.removeAllListeners();
                startAnimator = null;
            }
            if (guideView != null) {
                guideView.destroy();
            }
        } catch (Throwable e) {
            Logger.e(TAG, "destroy error", e);
        }
    }

}
