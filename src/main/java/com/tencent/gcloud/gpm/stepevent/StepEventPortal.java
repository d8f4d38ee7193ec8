/*
 * Turns step-event calls into StepInfo records and hands them to a background StepEventProcessor
 * through a shared StepInfoQueue. Each record is stamped with the current time, the span since the
 * previous step of the same category, and a random int. Every push onto the queue is paired with
 * one release of the shared semaphore, so the consumer thread wakes once per queued item. The
 * processor is created and started on the first postStepEvent call. Link requests queued before
 * that stay in the queue, with their permits, until it starts.
 */
package com.tencent.gcloud.gpm.stepevent;

import android.content.Context;

import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Semaphore;

public class StepEventPortal
{
    private Context mContext ;
    private StepInfoQueue mBufferedEventQueue ;
    /**
     * Starts with zero permits, so the processing thread blocks until the first item is pushed.
     */
    private Semaphore mProcessSemaphore = null ;

    private StepEventProcessor mStreamEventProcessor;
    private Random mRandomGen ;

    private SessionState mSessionState ;
    /**
     * Last stepTime per event category, read and written only inside postStepEvent on the caller's
     * thread.
     */
    private Map<String, Long> mStepSpanTimeMap ;

    public StepEventPortal(Context context, SessionState sessionState)
    {
        mContext = context ;
        mBufferedEventQueue = new StepInfoQueue() ;
        mProcessSemaphore = new Semaphore(0) ;
        mRandomGen = new Random();
        mStreamEventProcessor = null ;

        mStepSpanTimeMap = new HashMap<String, Long>() ;
        mSessionState = sessionState ;
    }

    public void postStepEvent(String eventCategory, int step_id, int step_status, int step_code, String step_msg, String extInfo)
    {
        // The processor is started before the null-category check, so even a rejected first call
        // starts the processing thread.
        if (mStreamEventProcessor == null)
        {
            mStreamEventProcessor = new StepEventProcessor(mBufferedEventQueue, mProcessSemaphore, mContext, mSessionState) ;
            mStreamEventProcessor.startProcess() ;
        }

        if ((eventCategory == null))
        {
            GPMLogger.e("EventCategory is NULL") ;
            return ;
        }

        // Null or empty message and extra info are both sent as "NA".
        if (step_msg == null || step_msg.length() == 0)
        {
            step_msg = "NA" ;
        }

        if (extInfo == null || extInfo.length() == 0)
        {
            extInfo = "NA" ;
        }

        StepInfo info = new StepInfo() ;
        info.eventCategory = eventCategory ;
        info.stepId = step_id ;
        info.stepStatus = step_status ;
        info.stepCode = step_code ;
        info.stepMsg = step_msg ;
        info.extDefinedKey = extInfo ;

        info.stepTime = System.currentTimeMillis() ;
        // Example: if the previous event of this category was stamped 1000 ms and this one 1250
        // ms, the span is 250. The first event of a category gets 0.
        Long lastStepTime = mStepSpanTimeMap.get(eventCategory) ;
        if (lastStepTime != null)
        {
            info.stepSpanTime = info.stepTime - lastStepTime ;

        }
        else
        {
            info.stepSpanTime = 0 ;
        }

        // Stored after the span is computed, so the next event of this category measures from this
        // one.
        mStepSpanTimeMap.put(eventCategory, info.stepTime) ;
        info.stepRandom = mRandomGen.nextInt() ;

        mBufferedEventQueue.pushStepInfo(info) ;
        // The release must follow the push. If the consumer took the permit first, it would find
        // the queue empty, drop that permit and leave this item waiting without one.
        mProcessSemaphore.release();
    }

    public void linkSession(String eventCategory)
    {
        StepInfo info = new StepInfo() ;
        // A link marker carries only the category and the flag. The processor records it and never
        // sends it.
        info.isLinked = true  ;
        info.eventCategory = eventCategory ;
        mBufferedEventQueue.pushStepInfo(info) ;
        mProcessSemaphore.release();
    }

}
