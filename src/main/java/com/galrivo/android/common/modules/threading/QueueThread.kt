/*
 * Collects items in a bounded queue and hands them in batches to processObjectsList on one worker
 * run by an executor. start launches the worker once, run blocks for the first item and then
 * drains more, and stop ends the loop by clearing the flag and enqueuing a marker that the
 * consumer turns into an InterruptedException.
 */
package com.galrivo.android.common.modules.threading

import com.galrivo.android.common.CommonFactory
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

abstract class QueueThread<ObjectType>(queueMaxSize: Int, private val batchMaxSize: Int) : Runnable {

    private var taskExecutor: Executor = CommonFactory.getInstance().cachedExecutor

    private val isThreadLife = AtomicBoolean(false)
    private val objectsQueue: BlockingQueue<Any?> = LinkedBlockingQueue(queueMaxSize)

    override fun run() {

        while (isThreadLife.get()) {
            try {
                // waiting for object
                val anObject = queueTake()

                // dequeuing objects
                val listOfObjects = ArrayList<ObjectType>(objectsQueue.size + 1)

                if (anObject != null) {
                    listOfObjects.add(anObject)
                }

                // Each poll waits up to one second, so a batch closes when it reaches batchMaxSize
                // or the queue stays empty that long; with batchMaxSize 3, one take plus two polls
                // fill it.
                while (true) {
                    val tempObj = queuePoll()
                    if (tempObj != null) {
                        listOfObjects.add(tempObj)
                    }

                    if (tempObj == null || listOfObjects.size >= batchMaxSize) {
                        break
                    }
                }
                processObjectsList(listOfObjects)
            } catch (e: InterruptedException) {
                isThreadLife.set(false)
                return
            }

        }

        isThreadLife.set(false);
    }

    @Throws(InterruptedException::class)
    private fun queueTake(): ObjectType? {
        val anObject = objectsQueue.take()
        // The stop marker is raised as an interruption so the catch in run ends the loop even
        // while blocked here.
        if (anObject is StopQueueThreadItem) {
            throw InterruptedException()
        }
        @Suppress("UNCHECKED_CAST")
        return anObject as? ObjectType
    }

    @Throws(InterruptedException::class)
    private fun queuePoll(): ObjectType? {
        val anObject = objectsQueue.poll(1, TimeUnit.SECONDS)
        if (anObject is StopQueueThreadItem) {
            throw InterruptedException()
        }
        @Suppress("UNCHECKED_CAST")
        return anObject as? ObjectType
    }

    @Throws(InterruptedException::class)
    protected abstract fun processObjectsList(listOfObjects: List<ObjectType>)

    fun add(x: ObjectType) {
        // offer returns false and the item is dropped when the queue already holds queueMaxSize
        // items.
        objectsQueue.offer(x)
    }

    fun start() {
        // getAndSet lets only the first call while stopped submit the worker.
        if (!isThreadLife.getAndSet(true)) {
            taskExecutor.execute(this);
        }
    }

    fun stop() {
        // break thread loop
        isThreadLife.set(false)
        // add special stop item so queue just wont stay at take()
        objectsQueue.add(StopQueueThreadItem())
    }

    class StopQueueThreadItem
}
