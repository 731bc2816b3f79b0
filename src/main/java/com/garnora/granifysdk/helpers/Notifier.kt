/*
 * Pushes payloads to forever-observers through LiveData, unless isDisabledCallback returns true at
 * publish time; postValue delivers on the main thread, and rapid posts may collapse into the
 * latest value.
 */
package com.garnora.granifysdk.helpers

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

open class Notifier<Payload: Any>(val isDisabledCallback: () -> Boolean = { false }) {
    private val liveData = MutableLiveData<Payload>()

    fun subscribe(handler: Observer<Payload>) {
        liveData.observeForever(handler)
    }

    fun publish(payload: Payload) {
        if (!isDisabledCallback()){
            liveData.postValue(payload)
        }
    }
}
