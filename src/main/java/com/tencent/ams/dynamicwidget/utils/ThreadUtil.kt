/*
 * Wraps dsdk DynamicUtils for UI-thread and async posting, and wraps the WorkThreadManager pools
 * for immediate, high and low priority work. Every call fetches the shared manager instance.
 */
package com.tencent.ams.dynamicwidget.utils

import com.tencent.ams.dsdk.utils.DynamicUtils
import com.tencent.ams.dsdk.utils.WorkThreadManager
import java.util.concurrent.Executor

object ThreadUtil {
    private const val TAG = "ThreadUtil"

    fun runOnUiThread(task: Runnable) {
        DynamicUtils.runOnUiThread(task)
    }

    /**
     * The delayed variant accepts a nullable runnable and passes it on as it is.
     */
    fun runOnUiThread(runnable: Runnable?, delay: Long) {
        DynamicUtils.runOnUiThread(runnable, delay)
    }

    fun runOnAsyncThread(runnable: Runnable?) {
        DynamicUtils.runOnAsyncThread(runnable)
    }

    /**
     * 执行一个立刻执行并返回的任务
     */
    fun runImmediateTask(task: Runnable) {
        WorkThreadManager.getInstance().immediateThreadPool.execute(task)
    }

    /**
     * 执行一个高优先级的任务
     */
    fun runHighPriorityTask(task: Runnable) {
        // High priority maps to the manager's cached pool, and low priority below maps to its
        // background pool. The getters return these same pools.
        WorkThreadManager.getInstance().cachedThreadPool.execute(task)
    }

    /**
     * 执行一个低优先级的任务
     */
    fun runLowPriorityTask(task: Runnable) {
        WorkThreadManager.getInstance().backgroundThreadPool.execute(task)
    }

    /**
     * 获取立即执行任务的线程池
     */
    fun getImmediateThreadPool(): Executor {
        return WorkThreadManager.getInstance().immediateThreadPool
    }

    /**
     * 获取高优先级线程池
     */
    fun getHighPriorityThreadPool(): Executor {
        return WorkThreadManager.getInstance().cachedThreadPool
    }

    /**
     * 获取低优先级线程池
     */
    fun getLowPriorityThreadPool(): Executor {
        return WorkThreadManager.getInstance().backgroundThreadPool
    }
}
