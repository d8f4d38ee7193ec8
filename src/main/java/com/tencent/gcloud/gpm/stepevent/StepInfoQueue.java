package com.tencent.gcloud.gpm.stepevent;

import java.util.Deque;
import java.util.LinkedList;

public class StepInfoQueue
{
    private Deque<StepInfo> mStepInfoQueue ;

    public StepInfoQueue()
    {
        mStepInfoQueue = new LinkedList<StepInfo>() ;
    }

    /**
     * Null is refused and reported by returning false, and the caller still releases a permit, so
     * a null push only causes an empty wakeup.
     */
    public synchronized boolean pushStepInfo(StepInfo updatingStatus)
    {
        if (updatingStatus == null)
        {
            return false ;
        }
        mStepInfoQueue.add(updatingStatus);
        return true ;
    }

    public synchronized StepInfo consumeStepEvent()
    {
        if (mStepInfoQueue.isEmpty())
        {
            return null ;
        }

        // Takes from the head, the end opposite to where add appends, so events are processed in
        // posting order.
        StepInfo updatingStat = mStepInfoQueue.removeFirst() ;
        return updatingStat ;
    }
}
