/*
 * Builds analytics payloads and sends them as JSON strings through trackEvent. The class has no
 * public members, so creating an instance sends the event: init picks a handler by event type.
 * Each handler copies the base payload, adds the caller's properties and an event name, and
 * serializes the map with JSONObject. A handler sends nothing when its required key or custom name
 * is missing. Order completion also reads the stored rules pic key from the repository to add a
 * campaign context.
 */
package com.solsario.inked.analytics

import com.solsario.inked.data.MovableRepository
import com.solsario.inked.network.api.trackEvent

import kotlinx.coroutines.runBlocking

import org.json.JSONObject

class EventTracker(
    repository: MovableRepository,
    eventType: EventType,
    eventName: String?,
    properties: Map<String, Any?>
) {
    /**
     * Init runs for both constructors, so every instance dispatches exactly once. Because
     * EventType is sealed, this when must cover each subtype, and a new subtype needs a branch
     * here.
     */
    init {
        when (eventType) {
            is EventType.ProductViewed -> productViewedEvent(repository, properties)
            is EventType.CategoryViewed -> categoryViewedEvent(repository, properties)
            is EventType.ProductSearched -> productSearchedEvent(repository, properties)
            is EventType.ProductAdded -> productAddedEvent(repository, properties)
            is EventType.OrderCompleted -> orderCompletedEvent(repository, properties)
            is EventType.IdentifyUser -> identifyUserEvent(repository, properties)
            is EventType.CustomEvent -> customUserEvent(repository, eventName, properties)
            is EventType.ProductRemoved -> productRemovedEvent(repository, properties)
        }
    }

    /**
     * This constructor passes a null eventName. Used with CustomEvent, it therefore sends nothing,
     * since customUserEvent requires a name.
     */
    constructor(
        repository: MovableRepository,
        eventType: EventType,
        properties: Map<String, Any?>
    ) : this(repository, eventType, null, properties)

    private fun productViewedEvent(
        repository: MovableRepository,
        properties: Map<String, Any?>
    ) {
        if (properties.containsRequiredKey("id")) {
            val data =
                commonMap(repository).apply {
                    // These puts run after the base payload is copied in, so they replace any
                    // same-named keys that came from it.
                    put("properties", properties)
                    put("event", "product_viewed")
                }.toMap()

            trackEvent(repository, JSONObject(data).toString())
        }
    }

    private fun categoryViewedEvent(
        repository: MovableRepository,
        properties: Map<String, Any?>
    ) {
        if (properties.containsRequiredKey("id")) {
            val data =
                commonMap(repository).apply {
                    put("properties", properties)
                    put("event", "category_viewed")
                }.toMap()

            trackEvent(repository, JSONObject(data).toString())
        }
    }

    private fun productSearchedEvent(
        repository: MovableRepository,
        properties: Map<String, Any?>
    ) {
        if (properties.containsRequiredKey("query")) {
            val data =
                commonMap(repository).apply {
                    put("properties", properties)
                    put("event", "product_searched")
                }.toMap()

            trackEvent(repository, JSONObject(data).toString())
        }
    }

    private fun productAddedEvent(
        repository: MovableRepository,
        properties: Map<String, Any?>
    ) {
        if (properties.containsRequiredKey("id")) {
            val data =
                commonMap(repository).apply {
                    put("properties", properties)
                    put("event", "product_added")
                }.toMap()

            trackEvent(repository, JSONObject(data).toString())
        }
    }

    private fun orderCompletedEvent(
        repository: MovableRepository,
        properties: Map<String, Any?>
    ) {
        // Only the presence of "products" is checked here; its value is sent as given, even if it
        // is null or not a list.
        if (properties.containsRequiredKey("products")) {
            val data =
                commonMap(repository).apply {
                    put("properties", properties)
                    put("event", "order_completed")

                    // The context is added only when a non-empty key is stored. An empty stored
                    // key leaves the payload without "context".
                    rulesPicKeyValue(repository)?.let { pic ->
                        put(
                            "context",
                            mapOf("campaign" to mapOf("rules_pic_key" to pic))
                        )
                    }
                }.toMap()

            trackEvent(repository, JSONObject(data).toString())
        }
    }

    private fun identifyUserEvent(
        repository: MovableRepository,
        properties: Map<String, Any?>
    ) {
        // The payload comes only from basePayloadIdentifyUser; no properties or event name are
        // added to it.
        val data = identifyUserMap(repository).toMap()

        trackEvent(repository, JSONObject(data).toString())
    }

    private fun customUserEvent(
        repository: MovableRepository,
        eventName: String?,
        properties: Map<String, Any?>
    ) {
        // The event name comes from the caller, and isCustomEvent is passed through to the base
        // payload builder.
        if (eventName != null) {
            val data =
                commonMap(repository, isCustomEvent = true).apply {
                    put("properties", properties)
                    put("event", eventName)
                }.toMap()

            trackEvent(repository, JSONObject(data).toString())
        }
    }

    private fun productRemovedEvent(
        repository: MovableRepository,
        properties: Map<String, Any?>
    ) {
        if (properties.containsRequiredKey("id")) {
            val data =
                commonMap(repository).apply {
                    put("properties", properties)
                    put("event", "product_removed")
                }.toMap()

            trackEvent(repository, JSONObject(data).toString())
        }
    }

    private fun commonMap(
        repository: MovableRepository,
        isCustomEvent: Boolean = false
    ): MutableMap<String, Any> {
        // A fresh mutable copy lets each handler add keys without touching what basePayload
        // returned.
        return mutableMapOf<String, Any>().apply {
            putAll(basePayload(repository, isCustomEvent))
        }
    }

    private fun identifyUserMap(repository: MovableRepository): MutableMap<String, Any> {
        return mutableMapOf<String, Any>().apply {
            putAll(basePayloadIdentifyUser(repository))
        }
    }

    /**
     * The check looks only at whether the key is present. For example, mapOf("id" to null) passes
     * and is sent, while emptyMap() fails.
     */
    private fun Map<String, Any?>.containsRequiredKey(key: String): Boolean =
        this.isNotEmpty() && this.containsKey(key)

    // Reads the stored rules pic key, blocking the caller; an empty key counts as absent.
    private fun rulesPicKeyValue(repository: MovableRepository): String? {
        val rulesPicKey = runBlocking { repository.getRulesPicKey() }

        return rulesPicKey.ifEmpty { null }
    }
}
