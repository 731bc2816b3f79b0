package com.garnora.granifysdk.mutators

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * An implementation of [ModelMutator] that collects mutations in a Queue, invoking them in the order
 * received by calling [invokeAllMutations].
 */
class ModelMutatorQueue<T> : ModelMutator<T> {
    /**
     * Concurrent queue so mutations can be added from other threads while another thread drains
     * it.
     */
    private val queue: Queue<ModelMutation<T>> = ConcurrentLinkedQueue()

    override fun addMutation(handler: (T) -> Unit) {
        val mutation = ModelMutation<T> {
            handler(it)
        }
        queue.add(mutation)
    }

    override fun addMutation(mutation: ModelMutation<T>) {
        queue.add(mutation)
    }

    override fun invokeAllMutations(targetModel: T) {
        // Drains the queue: each mutation runs once, and ones added during draining run in the
        // same pass.
        while (!(queue.isEmpty())) {
            queue.remove().mutate(targetModel)
        }
    }
}
