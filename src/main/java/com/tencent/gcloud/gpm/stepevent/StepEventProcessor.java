/*
 * Runs the consumer side of step-event reporting on its own thread. It blocks on the semaphore
 * shared with the posting side and takes one StepInfo from the shared queue per permit. A link
 * marker only records its category. Any other record gets network and session fields filled in and
 * goes to the native send call. Linked categories stay in a map owned by this thread, so a link
 * applies to every later-processed event of that category and is never undone. Send exceptions are
 * logged and the loop continues; only an interrupt while waiting ends the thread.
 */
package com.tencent.gcloud.gpm.stepevent;

import android.content.Context;

import com.tencent.gcloud.gpm.apm.NetworkUtil;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class StepEventProcessor implements Runnable
{
    private StepInfoQueue mStepEventQueue ;
    private Semaphore mProcessSemaphore ;
    private Context mContext = null ;
    /**
     * Only key presence matters here; the stored Boolean is never read.
     */
    private Map<String, Boolean> mLinkSessionMap ;
    private SessionState mSessionState ;

    public StepEventProcessor(StepInfoQueue queue, Semaphore semaphore, Context context, SessionState sessionState)
    {
        mLinkSessionMap =  new HashMap<String, Boolean>() ;
        mContext = context ;
        mProcessSemaphore = semaphore  ;
        mStepEventQueue = queue  ;
        mSessionState = sessionState ;
    }

    /**
     * Each call starts another thread consuming the same queue and semaphore, so this is meant to
     * run once per processor.
     */
    public void startProcess()
    {
        Thread thread = new Thread(this) ;
        thread.setName("APM-StepEvent Processing Thread") ;
        thread.start() ;
    }

    private void fillStepEvent(StepInfo stepInfo, boolean isLinked)
    {
        if (mContext != null)
        {
            // The network type is the left element of the pair from getNetworkState. Without a
            // context it is 0.
            stepInfo.networkType = (Integer) NetworkUtil.getNetworkState(mContext).getLeft() ;
        }
        else
        {
            stepInfo.networkType = 0 ;
        }

        // Session ids are read when the event is processed, not when it was posted, so a queued
        // event gets the ids current at send time.
        stepInfo.sessionId = mSessionState.getSessionId() ;
        stepInfo.uniqueSessionId = mSessionState.getUniversalSessionId() ;

        if (isLinked)
        {
            GPMLogger.i("Linked Session") ;
            // For a linked category, the linked id is the same universal session id just stored in
            // uniqueSessionId.
            stepInfo.linkedSessionId = mSessionState.getUniversalSessionId() ;
            stepInfo.isLinked = true ;
        }
    }

    @Override
    public void run()
    {
        while (true)
         {
            try
            {
                // One permit is released per pushed item, so each acquire corresponds to one queue
                // entry.
                mProcessSemaphore.acquire();
            }
            catch (InterruptedException e)
            {
                GPMLogger.e("Semaphone acquire failed");
                return ;
            }

            StepInfo stepInfo = mStepEventQueue.consumeStepEvent();
            // An empty queue despite a permit just leads back to waiting.
            if (stepInfo == null)
            {
                continue;
            }

            if (stepInfo.isLinked)
            {
                GPMLogger.i("Link session: " + stepInfo.eventCategory);
                // Null categories are not recorded, and repeated links for a category change
                // nothing.
                if (stepInfo.eventCategory != null && !mLinkSessionMap.containsKey(stepInfo.eventCategory))
                {
                    mLinkSessionMap.put(stepInfo.eventCategory, true);
                }

                continue;
            }

            // The link state is checked when the event is processed, so a link requested after an
            // event was posted can still apply to it while it waits in the queue.
            fillStepEvent(stepInfo, mLinkSessionMap.containsKey(stepInfo.eventCategory)) ;
            // Catching per event keeps one failed native send from ending the processing thread.
            try
            {
                GPMNativeHelper.packetAndSendByTDM(stepInfo.eventCategory, stepInfo.stepId,
                        stepInfo.stepStatus, stepInfo.stepCode, stepInfo.stepMsg,
                        stepInfo.networkType,(long)stepInfo.stepTime, (int)stepInfo.stepSpanTime,
                        stepInfo.stepRandom, stepInfo.sessionId, stepInfo.uniqueSessionId,
                        stepInfo.linkedSessionId,  stepInfo.extDefinedKey) ;
            }
            catch (Exception e) {
                GPMLogger.e("StepEvent error: " + e.getMessage());
            }
        }
    }
}
