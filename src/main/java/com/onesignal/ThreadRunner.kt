package com.onesignal

/** Runs a task on a new named thread, or on the calling thread otherwise. */
open class ThreadRunner {
    fun runOffMainThread(runnable: Runnable, threadName: String) {
        if (OSUtils.isRunningOnMainThread()) {
            Thread(runnable, threadName).start()
        } else {
            // On this path the caller blocks until the task ends, and threadName goes unused.
            runnable.run()
        }
    }
}
