/*
 * Holds the settings a ScratchCard reads while building itself: texts, images, listener,
 * thresholds and stroke widths. Setters store values as given and return this so calls can be
 * chained. The getters apply defaults: empty or null texts become fixed default strings, and
 * non-positive or too-small numbers become fixed fallbacks. A ScratchCard reads these values only
 * while it is being constructed, so changes after that point do not reach an existing card. The
 * logging proxy is not stored here; it is passed straight to the shared Logger.
 */
package com.tencent.ams.music.widget.scratch;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.ams.music.widget.scratch.impl.Logger;

public class ScratchCardConfig {

    /**
     * 上下文
     */
    private Context context;

    /**
     * title 刮刮卡标题
     */
    private String title;

    /**
     * subtitle 刮刮卡副标题
     */
    private String subtitle;

    /**
     * 反转后的广告内容标题
     */
    private String smallCardTitle;

    /**
     * 反转后的广告内容副标题
     */
    private String smallCardSubtitle;

    /**
     * 反转后的广告内容背景图片(url)
     */
    private String smallCardBackgroundImgUrl;

    /**
     * 反转后的广告内容icon图片(url)
     */
    private String smallCardIconImgUrl;

    /**
     * 反转后的广告内容背景图片(bitmap 别传太大)
     */
    private Bitmap smallCardBackgroundImgBitmap;

    /**
     * 反转后的广告内容icon图片(bitmap 别传太大)
     */
    private Bitmap smallCardIconImgBitmap;

    /**
     * 刮开完成的阈值，未设置时为65
     */
    private int scratchCompleteDp;

    /**
     * 刮刮完成进度监听器
     * callback
     */
    private ScratchCardListener cardListener;

    /**
     * 引导动画所需要的时间，单位毫秒，默认1000
     */
    private int guideAnimationTimeMills;

    /**
     * 引导线的宽度，单位为dp,默认15dp
     */
    private float guideStrokeWidthDp;

    /**
     * 刮刮卡线的宽度，单位为dp，默认15dp
     */
    private float scratchStrokeWidthDp;

    public ScratchCardConfig(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Both null and the empty string fall back to the default text; the three text getters below
     * follow the same rule.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return "刮一刮赢金币";
        }
        return title;
    }

    public ScratchCardConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubtitle() {
        if (TextUtils.isEmpty(subtitle)) {
            return "跳转详情页或第三方应用";
        }
        return subtitle;
    }

    public ScratchCardConfig setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public String getSmallCardTitle() {
        if (TextUtils.isEmpty(smallCardTitle)) {
            return "恭喜获得金币";
        }
        return smallCardTitle;
    }

    public ScratchCardConfig setSmallCardTitle(String smallCardTitle) {
        this.smallCardTitle = smallCardTitle;
        return this;
    }

    public String getSmallCardSubtitle() {
        if (TextUtils.isEmpty(smallCardSubtitle)) {
            return "请前往任务中心使用";
        }
        return smallCardSubtitle;
    }

    public ScratchCardConfig setSmallCardSubtitle(String smallCardSubtitle) {
        this.smallCardSubtitle = smallCardSubtitle;
        return this;
    }

    /**
     * The URL and bitmap getters have no defaults, and null means not set; ScratchCard prefers the
     * bitmap whenever both are given.
     */
    public String getSmallCardBackgroundImgUrl() {
        return smallCardBackgroundImgUrl;
    }

    public ScratchCardConfig setSmallCardBackgroundImgUrl(String smallCardBackgroundImgUrl) {
        this.smallCardBackgroundImgUrl = smallCardBackgroundImgUrl;
        return this;
    }

    public String getSmallCardIconImgUrl() {
        return smallCardIconImgUrl;
    }

    public ScratchCardConfig setSmallCardIconImgUrl(String smallCardIconImgUrl) {
        this.smallCardIconImgUrl = smallCardIconImgUrl;
        return this;
    }

    public Bitmap getSmallCardBackgroundImgBitmap() {
        return smallCardBackgroundImgBitmap;
    }

    public ScratchCardConfig setSmallCardBackgroundImgBitmap(Bitmap smallCardBackgroundImgBitmap) {
        this.smallCardBackgroundImgBitmap = smallCardBackgroundImgBitmap;
        return this;
    }

    public Bitmap getSmallCardIconImgBitmap() {
        return smallCardIconImgBitmap;
    }

    public ScratchCardConfig setSmallCardIconImgBitmap(Bitmap smallCardIconImgBitmap) {
        this.smallCardIconImgBitmap = smallCardIconImgBitmap;
        return this;
    }

    public int getScratchCompleteDp() {
        // Zero or negative, including the unset field value 0, gives 65; for example, 80 is
        // returned as is.
        return scratchCompleteDp <= 0 ? 65 : scratchCompleteDp;
    }

    public ScratchCardConfig setScratchCompleteDp(int scratchCompleteDp) {
        this.scratchCompleteDp = scratchCompleteDp;
        return this;
    }

    public ScratchCardListener getCardListener() {
        return cardListener;
    }

    public ScratchCardConfig setCardListener(ScratchCardListener cardListener) {
        this.cardListener = cardListener;
        return this;
    }

    public int getGuideAnimationTimeMills() {
        // The cutoff is inclusive: 500 or less, including the unset 0, becomes 1000, while 501 is
        // kept.
        return guideAnimationTimeMills <= 500 ? 1000 : guideAnimationTimeMills;
    }

    public ScratchCardConfig setGuideAnimationTimeMills(int guideAnimationTimeMills) {
        this.guideAnimationTimeMills = guideAnimationTimeMills;
        return this;
    }

    /**
     * This sets a global Logger proxy rather than one for this card, so it also affects every
     * other user of Logger.
     */
    public ScratchCardConfig setLogProxy(final LogProxy logProxy) {
        Logger.setLogProxy(logProxy);
        return this;
    }

    public float getGuideStrokeWidthDp() {
        // Zero or negative, including the unset 0, gives 15 dp; scratch stroke width uses the same
        // rule below.
        return guideStrokeWidthDp <= 0 ? 15f : guideStrokeWidthDp;
    }

    public ScratchCardConfig setGuideStrokeWidthDp(float guideStrokeWidthDp) {
        this.guideStrokeWidthDp = guideStrokeWidthDp;
        return this;
    }

    public float getScratchStrokeWidthDp() {
        return scratchStrokeWidthDp <= 0 ? 15f : scratchStrokeWidthDp;
    }

    public ScratchCardConfig setScratchStrokeWidthDp(float scratchStrokeWidthDp) {
        this.scratchStrokeWidthDp = scratchStrokeWidthDp;
        return this;
    }
}
