/*
 * A process-wide executor with one thread: tasks run one at a time, in the order submitted, on a
 * daemon thread named EventCollection that does not hold the VM open.
 */
package com.syvitia.sdk.eventcollection.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One background thread that runs the collection's tasks in order.
 */
class EventCollectionExcutor private constructor() {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "EventCollection").apply { isDaemon = true }
    }

    fun execute(task: Runnable) {
        executor.execute(task)
    }

    companion object {
        private val instance = EventCollectionExcutor()

        @JvmStatic
        fun instance(): EventCollectionExcutor = instance
    }
}
