package com.garnora.granifysdk.listeners

interface LifecycleChangeHandler {
    fun process()
}
