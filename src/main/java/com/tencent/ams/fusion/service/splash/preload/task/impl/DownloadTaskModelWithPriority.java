/*
 * Wraps one splash-ad resource download as a DownloadTaskModel and gives it one integer priority,
 * computed once in the constructor. The constructor copies the order's brand flag, trace id, aid
 * and preview flag, captures today's date, and then packs several factors into decimal digit
 * bands. Preview or affects-display goes in the ten-millions, the date or effect score in the
 * ten-thousands, first play in the thousands and resource type in the hundreds. No band can spill
 * into the one above, so a larger value always means a better factor in a higher band. setPriority
 * can replace the value afterwards.
 */
package com.tencent.ams.fusion.service.splash.preload.task.impl;

import com.tencent.ams.fusion.service.splash.model.SplashOrder;
import com.tencent.ams.fusion.service.splash.preload.DownloadTaskModel;
import com.tencent.ams.fusion.utils.DateUtil;
import com.tencent.ams.fusion.utils.LogUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class DownloadTaskModelWithPriority implements DownloadTaskModel {

    private static final String TAG = "DownloadTaskModelWithPriority";

    /**
     * 资源类型优先级映射表，素材类型所在的下标即为其优先级标识位
     */
    private static final int[] RESOURCE_LEVEL_MAP = {0, 0, 0, 0, 0, 0, 2, 3, 0, 1};
    private static final int TENS_MILLIONS_BIT_DIFINITION = 10000000;
    private static final int TEN_THOUSAND_BIT_DIFINITION = 10000;
    private static final int THOUSAND_BIT_DIFINITION = 1000;
    private static final int HUNDRED_BIT_DIFINITION = 100;
    /**
     * Non-brand orders get this fixed date band score. It sits between a brand order starting
     * today (500) and one starting tomorrow (490).
     */
    private static final int EFFECT_DATE_PRIORITY = 495;
    /**
     * A brand order starting more than this many days ahead, or already started, scores 0 in the
     * date band.
     */
    private static final int DAYS_DIFF_LIMIT = 50;
    /**
     * 是否影响闪屏展示 代表优先级枚举
     */
    private static final int AFFECT_SPLASH_DISPLAY_PRIORITY = 1;
    private static final int NOT_AFFECT_SPLASH_DISPLAY_PRIORITY = 0;
    /**
     * 是否首放订单 优先级枚举
     */
    private static final int FIRST_PLAY_ORDER_PRIORITY = 6;
    private static final int NOT_FIRST_PLAY_ORDER_PRIORITY = 3;

    /**
     * 预览订单优先级，取代是否影响闪屏展示的优先级
     */
    private static final int PREVIEW_ORDER_PRIORITY = 5;
    private final String mPlacementId;
    private final String mDate;
    private final String mMd5;
    private final boolean mIsAffectSplashDisplay;
    private final boolean mIsFirstPlayOrder;
    private final String mNowDateStr;
    /**
     * Stays null when no order is passed, along with trace id and aid.
     */
    private SplashOrder order;
    private int mResType;
    private boolean mIsBrandOrder;
    private String mDownloadUrl;
    private String mTraceId;
    private String mAid;
    private int mPriority;
    private boolean mIsPreviewOrder;
    private boolean mIsHotLaunch;

    public DownloadTaskModelWithPriority(SplashOrder order, String placementId, String date, int resType,
            String downloadUrl, String md5, boolean mIsFirstPlayOrder, boolean isAffectSplashDisplay,
            boolean isHotLaunch) {
        this.mPlacementId = placementId;
        this.mDate = date;
        this.mDownloadUrl = downloadUrl;
        this.mMd5 = md5;
        this.mIsAffectSplashDisplay = isAffectSplashDisplay;
        this.mIsFirstPlayOrder = mIsFirstPlayOrder;
        this.mIsHotLaunch = isHotLaunch;
        this.mResType = resType;
        // With a null order, mIsBrandOrder and mIsPreviewOrder stay false, so the priority takes
        // the non-preview, effect-score path.
        if (order != null) {
            mIsBrandOrder = (order.getOrderType() == 0);
            this.mTraceId = order.getTraceId();
            this.mAid = order.getCl();
            this.mIsPreviewOrder = order.isPreviewOrder();
            this.order = order;
        }
        // Must be set before the next line, because getDatePriority parses it. The priority
        // therefore reflects the day the task was built.
        mNowDateStr = DateUtil.getToday();
        mPriority = getResourceDownloadPriority();
    }

    @Override
    public String getMd5() {
        return mMd5;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * Nothing recomputes the priority later, so a value set here replaces the packed one for good.
     */
    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    private int getResourceDownloadPriority() {
        // 基础优先级为0
        int priority = 0;
        if (isPreviewOrder()) {
            // Adds 50,000,000, five times the affects-display value, so a preview order outranks
            // every non-preview task.
            priority += PREVIEW_ORDER_PRIORITY * TENS_MILLIONS_BIT_DIFINITION;
        } else {
            // 0(1)(是否影响闪屏展示)
            priority += ((isAffectSplashDisplay()) ? (AFFECT_SPLASH_DISPLAY_PRIORITY) : (NOT_AFFECT_SPLASH_DISPLAY_PRIORITY)) * TENS_MILLIONS_BIT_DIFINITION;
        }
        // 投放日期和效果优先级，范围是0-500
        priority += getDateAndEffectPriority() * TEN_THOUSAND_BIT_DIFINITION;
        // 0(1)(首放订单优先级)
        priority += ((isFirstPlayOrder()) ? (FIRST_PLAY_ORDER_PRIORITY) : (NOT_FIRST_PLAY_ORDER_PRIORITY)) * THOUSAND_BIT_DIFINITION;

        // 00 (资源类型优先级)
        priority += getResTypePriorityBit(getResType()) * HUNDRED_BIT_DIFINITION;
        // Example: a non-preview brand order that affects display, starts in 2 days, is a first
        // play and has resType 2 gives 10,000,000 + 480*10,000 + 6*1,000 + 6*100 = 14,806,600.
        return priority;
    }

    private int getResTypePriorityBit(int resType) {
        // Any type outside 0..9 falls to the lowest bit, 0.
        if (resType < 0 || resType > 9) {
            return 0;
        }
        // Reverse lookup: returns the first index holding resType. So type 0 gives 0, 2 gives 6, 3
        // gives 7 and 1 gives 9. Types 4 to 9 match nothing and end at 0.
        for (int i = 0; i < RESOURCE_LEVEL_MAP.length; i++) {
            if (resType == RESOURCE_LEVEL_MAP[i]) {
                return i;
            }
        }
        return 0;
    }

    private int getDateAndEffectPriority() {
        // The day score (0..50) is scaled to 0..500 so that it lines up with EFFECT_DATE_PRIORITY.
        int priority = getDatePriority(getDate()) * 10;
        return isBrandOrder() ? priority : EFFECT_DATE_PRIORITY;
    }

    private int getDatePriority(String date) {
        try {
            Date startDate = DateUtil.getLocalDateFormat().parse(date);
            Date nowDate = DateUtil.getLocalDateFormat().parse(mNowDateStr);
            if (startDate != null && nowDate != null) {
                // The conversion truncates, so a start less than a full day ahead counts as 0
                // days.
                long duration = TimeUnit.DAYS.convert(
                        (startDate.getTime() - nowDate.getTime()),
                        TimeUnit.MILLISECONDS);
                // 结果是负数、或者超过天数上限，返回0
                if (duration < 0 || duration > DAYS_DIFF_LIMIT) {
                    return 0;
                } else {
                    // 时间越近越先被消费
                    return (DAYS_DIFF_LIMIT - (int) duration);
                }
            }
            return 0;
        } catch (Exception e) {
            // A parse failure is logged and scores 0, the same as a date out of range.
            LogUtil.e(TAG, "date convert exception", e);
            return 0;
        }
    }


    public String getDate() {
        return mDate;
    }

    @Override
    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    @Override
    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    @Override
    public String getTraceId() {
        return mTraceId;
    }

    @Override
    public String getAid() {
        return mAid;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    @Override
    public int getResType() {
        return mResType;
    }


    /**
     * True only when a non-null order has order type 0.
     */
    public boolean isBrandOrder() {
        return mIsBrandOrder;
    }

    public boolean isAffectSplashDisplay() {
        return mIsAffectSplashDisplay;
    }

    public boolean isFirstPlayOrder() {
        return mIsFirstPlayOrder;
    }

    public boolean isPreviewOrder() {
        return mIsPreviewOrder;
    }

    /**
     * Null when the task was built without an order.
     */
    public SplashOrder getOrder() {
        return order;
    }

    public boolean isHotLaunch() {
        return mIsHotLaunch;
    }
}
