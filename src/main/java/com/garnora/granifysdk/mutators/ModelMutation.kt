package com.garnora.granifysdk.mutators

/**
 * One change to a model, applied when the model is next built.
 */
fun interface ModelMutation<T> {
    fun mutate(model: T)
}
