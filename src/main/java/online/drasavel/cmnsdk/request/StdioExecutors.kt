/*
 * Provides two executors: a fixed pool of three background-priority threads for work, and a
 * main-looper executor that posts runnables to the UI thread.
 */
package online.drasavel.cmnsdk.request

import android.os.Handler
import android.os.Looper
import android.os.Process
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@SuppressWarnings("Unused")
internal object StdioExecutors {

    private val workerThreadExecutor: ExecutorService = Executors.newFixedThreadPool(3) { r ->
        Thread(Runnable {
            // Priority is set inside the new thread because setThreadPriority applies to the
            // calling thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            r.run()
        })
    }

    private val mainThreadExecutor: Executor = object : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }

    fun worker(): Executor = workerThreadExecutor

    fun mainThread(): Executor = mainThreadExecutor
}
