/*
 * Gates actions behind an escalating cooldown: after setCooldownTimer, performActionWithCooldown
 * skips actions until a main-looper callback clears the timer once the current interval, in
 * seconds, has passed.
 */
package com.garnora.granifysdk.periodic

import android.os.Handler
import android.os.Looper

class CooldownManager(private val cooldownIntervals: ArrayList<Int>) {
    private val cooldownHandler = Handler(Looper.getMainLooper())
    internal var currentCooldownIndex = 0
    internal var cooldownTimer: (() -> Unit)? = null

    fun performActionWithCooldown(action: () -> Unit) {
        if (cooldownIntervals.isNotEmpty() && cooldownTimer != null) return
        action()
    }

    fun setCooldownTimer() {
        if (cooldownTimer != null) return
        cooldownTimer = {
            cooldownTimer = null
        }
        if (cooldownIntervals.isNotEmpty()) {
            cooldownTimer?.let {
                // With intervals [5, 30], successive cooldowns last 5 s, then 30 s every time
                // after that, because the index stops at the last entry.
                cooldownHandler.postDelayed({ it() }, (cooldownIntervals[currentCooldownIndex]).toLong() * 1000)
                if (currentCooldownIndex < cooldownIntervals.size - 1) {
                    currentCooldownIndex += 1
                }
            }
        }
    }
}
