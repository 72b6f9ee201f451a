package com.onesignal

/** Raises the priority of the thread it runs on to the maximum. */
open class PriorityRaisingRunnable : Runnable {
    override fun run() {
        val thread: Thread = Thread.currentThread()
        // Only the current thread changes, and it keeps the raised priority after run returns.
        thread.priority = Thread.MAX_PRIORITY
    }
}
