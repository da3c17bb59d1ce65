/*
 * Lets subclasses run blocking work on a worker executor and send results through a main-thread
 * executor.
 */
package online.drasavel.cmnsdk.interactors

import online.drasavel.cmnsdk.request.StdioExecutors
import java.util.concurrent.Executor

/**
 * Base Interactor for layer Interactors.
 */
open class BaseInteractor {
    private val workerExecutor: Executor? = StdioExecutors.worker()
    private val callbackExecutor: Executor? = StdioExecutors.mainThread()

    protected fun submitSubTask(taskRunnable: Runnable) {
        // If an executor is null, the runnable is skipped without error and never runs.
        workerExecutor?.execute(taskRunnable)
    }

    protected fun mainThreadCallback(callbackRunnable: Runnable) {
        callbackExecutor?.execute(callbackRunnable)
    }
}
