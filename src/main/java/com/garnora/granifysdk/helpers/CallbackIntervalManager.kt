/*
 * Throttles a callback so it fires once per run of calls, using the intervals in order and then
 * repeating the last one.
 */
package com.garnora.granifysdk.helpers

class CallbackIntervalManager<T> (private val intervals: ArrayList<Int>, private val callback: (T) -> Unit) {
    private var count = 0
    private var currentIndex = 0

    fun invokeCallback(param: T) {
        count++
        if (intervals.size >= (currentIndex + 1) && count >= intervals[currentIndex]) {
            callback(param)
            count = 0
            if (currentIndex != intervals.size - 1) currentIndex++
        }
    }
}
