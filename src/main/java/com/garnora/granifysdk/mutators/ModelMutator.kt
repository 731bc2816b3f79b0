package com.garnora.granifysdk.mutators

/**
 * Interface for collecting and managing mutations to a model of a given type.
 */
interface ModelMutator<T> {
    /**
     * Add a new model mutation to this collection.
     */
    fun addMutation(mutation: ModelMutation<T>)

    /**
     * Add a new model mutation to this collection.
     */
    fun addMutation(handler: (model: T) -> Unit)

    /**
     * Invoke all mutations collected here, applying them to [targetModel].
     */
    fun invokeAllMutations(targetModel: T)
}
