/*
 * Runs doInBackground once on a given executor through a FutureTask, calling onPreExecute on the
 * caller's thread and then onPostExecute or onCancelled with the result. The worker posts its own
 * result, so those callbacks run on the executor thread. The future's done hook posts null only
 * when cancellation stopped the worker from ever starting. status moves from PENDING to RUNNING to
 * FINISHED and blocks running the task twice.
 */
package com.tencent.ams.dynamicwidget.http

import com.tencent.ams.dynamicwidget.utils.Log
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

abstract class StatusTask<Result> {

  @Volatile
  var status: Status = Status.PENDING
    private set

  /**
   * Set at the start of call(), so done() can tell whether the worker already posted its result
   * and must not post again.
   */
  private val mTaskInvoked: AtomicBoolean = AtomicBoolean()

  private val mWorker: Callable<Result?>
  private val mFuture: FutureTask<Result?>

  abstract fun doInBackground(): Result?

  abstract fun onPreExecute()

  abstract fun onPostExecute(result: Result?)

  abstract fun onCancelled()

  init {
    mWorker = object : Callable<Result?> {
      override fun call(): Result? {
        mTaskInvoked.set(true)
        return postResult(doInBackground())
      }
    }
    mFuture = object : FutureTask<Result?>(mWorker) {
      override fun done() {
        try {
          val result: Result? = get()
          postResultIfNotInvoked(result)
        } catch (e: InterruptedException) {
          Log.w(TAG, "An error occurred while executing doInBackground(): " + e.message)
        } catch (e: ExecutionException) {
          // A failure thrown by doInBackground is rethrown wrapped, keeping the original cause.
          throw RuntimeException("An error occurred while executing doInBackground()", e.cause)
        } catch (e: CancellationException) {
          // Cancelled before the worker ran: posts null, which reaches onCancelled because the
          // future reports cancelled.
          postResultIfNotInvoked(null)
        } catch (t: Throwable) {
          throw RuntimeException("An error occurred while executing doInBackground()", t)
        }
      }
    }
  }

  private fun postResultIfNotInvoked(result: Result?) {
    val wasTaskInvoked: Boolean = this.mTaskInvoked.get();
    if (!wasTaskInvoked) {
      postResult(result);
    }
  }

  private fun postResult(result: Result?): Result? {
    finish(result)
    return result
  }

  private fun onCancelled(result: Result?) {
    onCancelled();
  }

  val isCancelled: Boolean
    get() = mFuture.isCancelled()

  fun cancel(mayInterruptIfRunning: Boolean): Boolean {
    return mFuture.cancel(mayInterruptIfRunning)
  }

  @Throws(ExecutionException::class, InterruptedException::class)
  fun get(): Result? {
    return mFuture.get()
  }

  @Throws(
    ExecutionException::class,
    InterruptedException::class,
    TimeoutException::class
  )
  fun get(timeout: Long, unit: TimeUnit): Result? {
    return mFuture.get(timeout, unit)
  }

  fun executeOnExecutor(exec: Executor?) {
    require(exec != null) { "Cannot execute task in a null executor." }
    // A task runs only once; a second call fails with an IllegalStateException naming the current
    // status.
    check(status == Status.PENDING) {
      when (status) {
        Status.RUNNING -> {
          return@check "Cannot execute task: the task is already running."
        }
        Status.FINISHED -> {
          return@check ("Cannot execute task: the task has already been executed "
            + "(a task can be executed only once)")
        }
        else -> {}
      }
      "It should not be."
    }
    status = Status.RUNNING
    onPreExecute()
    exec.execute(mFuture)
  }

  private fun finish(result: Result?) {
    // This is decided when the result arrives: if doInBackground still returns after cancel(true),
    // finish calls onCancelled instead of onPostExecute.
    if (isCancelled) {
      onCancelled(result)
    } else {
      onPostExecute(result)
    }
    status = Status.FINISHED
  }

  enum class Status {
    PENDING, RUNNING, FINISHED
  }

  companion object {
    private const val TAG = "StatusTask"
  }
}
