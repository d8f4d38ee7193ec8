package com.tencent.gcloud.gpm.stepevent;

/**
 * One step event, or a link-session marker (isLinked), as queued for the processor.
 */
public class StepInfo {
    public String eventCategory;
    public int stepId;
    public int stepStatus;
    public int stepCode;
    public String stepMsg;
    public String extDefinedKey;
    public long stepTime;
    public long stepSpanTime;
    public int stepRandom;
    public boolean isLinked = false;
    public int networkType;
    public String sessionId;
    public String uniqueSessionId;
    public String linkedSessionId = "NA";
}
