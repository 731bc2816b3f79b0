package com.obrito.plugin

internal class CardFreezeState(private val sypi: AppContext) {
    /**
     * Synchronized accessors make a write from one thread visible to reads from others.
     */
    @get:Synchronized @set:Synchronized
    var frozen = false

    val isFreezeCardEnabled: Boolean
        get() = Feature.FreezeCard.isEnabled(sypi.styleService)

    fun reset() {
        frozen = false
    }

    fun updateFreezeStatus(status: Boolean) {
        frozen = status
        // Records the new status as "true" or "false". reset sends no event.
        sypi.pluginConfig.newEventWithLabels("account", "freeze status", status.toString()).newEvent()
    }
}
