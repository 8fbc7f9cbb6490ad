package com.miberen.mapapp

import java.util.concurrent.FutureTask

/**
 * A [FutureTask] implementation that wraps one of the multithreading runnables and adds some helper methods.
 *
 * @param mtRunnable the multithreading runnable.
 */
class MtFutureTask(val mtRunnable: BaseTileTask) : FutureTask<Any?>(mtRunnable, null) {

    /**
     * @return true if the task is complete.
     */
    val isComplete: Boolean
        get() = mtRunnable.isFinished()

    /**
     * Cancel this task.
     *
     * @param mayInterruptIfRunning flag.
     * @return the result of [FutureTask.cancel].
     */
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        // The runnable is told to cancel first, so it sees cancellation even when interruption is
        // not requested. isComplete reads the runnable's own flag, not FutureTask.isDone.
        mtRunnable.cancelTask()
        return super.cancel(mayInterruptIfRunning)
    }

    /**
     * @return the string representation of the underlying multithreading task.
     */
    override fun toString(): String {
        return mtRunnable.toString()
    }
}
