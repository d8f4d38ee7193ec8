/*
 * Records one stage of a login flow as an immutable value and measures the time since the previous
 * event of the same category. A static map keyed by category is shared by all instances; each
 * construction reads the category's last time and then overwrites it with the current one. The
 * order in which events are built therefore decides every delay.
 */
package com.tencent.gcloud.gpm.gem.core.login;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * 登录事件
 */
final class LoginEvent {
    
    /** 登录阶段 */
    public final int stage;
    /** 登录阶段是否成功 */
    public final boolean succeeded;
    /** 登录阶段是否最后结束 */
    public final boolean finished;
    /** 与上一阶段的时间差 */
    public final long delayFromLastStage;
    /** 反馈信息 */
    public final String extraMsg;
    /** 下一个阶段是否需要用户确认等 **/
    public final boolean nextStageNeedAuthorize;
    /** 事件分类 **/
    public final String eventCategory;
    
    /** 每个分类上一阶段的时间点 */
    private static HashMap<String, Long> stageTimeMillsMap  = new HashMap<String, Long>();
    
    // 调用该函数即可触发类的加载和静态初始化
    public static void init() {
        
    }
    
    public LoginEvent(String i_eventCategory, int i_stage, boolean i_succeeded, boolean i_finished,
            String i_extraMsg, boolean i_nextStageNeedAuthorize) {
        eventCategory = i_eventCategory;
        // Uptime in milliseconds since boot, which does not advance during deep sleep, so delays
        // leave out time asleep.
        long now = SystemClock.uptimeMillis();
        // With no earlier event in this category the last time is now, so the first delay is 0.
        long lastStageTimeMill = stageTimeMillsMap.get(i_eventCategory) != null ? stageTimeMillsMap.get(i_eventCategory) : now;
        
        stage = i_stage;
        succeeded = i_succeeded;
        finished = i_finished;
        // For example, if the last event in this category was at 1000 and now is 1250, the delay
        // is 250.
        delayFromLastStage = now - lastStageTimeMill;
        extraMsg = i_extraMsg;
        nextStageNeedAuthorize = i_nextStageNeedAuthorize;
        // Updated only after the delay is computed, so the next event of this category measures
        // from this one.
        stageTimeMillsMap.put(i_eventCategory, new Long(now));
    }
    
    public boolean isEnd() {
        // A failed stage ends the flow whatever finished says; a successful stage ends it only
        // when finished is set.
        return !succeeded || finished;
    }

    @Override
    public String toString() {
        // The event category is left out of this text.
        return "LoginEvent{" +
                "stage=" + stage +
                ", succeeded=" + succeeded +
                ", finished=" + finished +
                ", delayFromLastStage=" + delayFromLastStage +
                ", extraMsg='" + extraMsg + '\'' +
                ", nextStageNeedAuthorize=" + nextStageNeedAuthorize +
                '}';
    }

}
