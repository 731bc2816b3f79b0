/*
 * Keeps an in-memory map of offer id to campaign status that is mirrored into LocalDataStore. Each
 * status is stored as an int under its offer id, and the set of tracked ids is stored under
 * trackedOfferIdsKey. initialize reloads that set and its statuses into the map. After that,
 * trackOffer and untrackOffer update the map and both stored entries together.
 */
package com.garnora.granifysdk.helpers

import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.garnora.granifysdk.campaigns.CampaignStatus
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * @suppress
 */
object OfferCampaignStatusTracker {
    private val dataStoreCoroutineScope = CoroutineScope(Dispatchers.Default)

    val trackedOfferIdsKey = stringSetPreferencesKey("trackedOfferIds")

    val trackedOfferCampaignStatuses = ConcurrentHashMap<String, CampaignStatus>()

    fun initialize() {
        loadOffersFromDataStore()
    }

    private fun loadOffersFromDataStore() {
        Logger.write({
            "Loading previous offer statuses from data store..."
        }, Level.INFO)
        // Blocks the calling thread until the stored id set and each int are read; ids whose int
        // maps to no CampaignStatus are dropped.
        runBlocking {
            val offers = mutableMapOf<String, CampaignStatus>()

            LocalDataStore.retrieveStringSet(trackedOfferIdsKey)?.forEach { offerId ->
                CampaignStatus.fromInt(LocalDataStore.retrieveInt(offerId))?.let { campaignStatus ->
                    offers[offerId] = campaignStatus
                }
            }
            // The map is filled from a local map in one putAll, under the same lock that
            // clearTrackedOffers holds.
            synchronized(trackedOfferCampaignStatuses) {
                trackedOfferCampaignStatuses.putAll(offers)
            }
        }
        Logger.write({
            "Loaded previous offer statuses from data store:\n${offersAsLog()}"
        }, Level.INFO)
    }

    private fun offersAsLog(): String {
        return trackedOfferCampaignStatuses.map {
            "Offer ${it.key} -> ${it.value.name}"
        }.toString()
    }

    fun trackOffer(offerId: String, offerCampaignStatus: CampaignStatus) {
        Logger.write({
            "Tracking offer status in data store ($offerId -> ${offerCampaignStatus.name})"
        }, Level.INFO)
        trackedOfferCampaignStatuses[offerId] = offerCampaignStatus
        LocalDataStore.storeInt(offerId, offerCampaignStatus.value)
        // The whole current key set is rewritten after each change, so the stored id list matches
        // the map at that moment.
        LocalDataStore.storeStringSet(trackedOfferIdsKey, trackedOfferCampaignStatuses.keys)
    }

    fun untrackOffer(offerId: String) {
        trackedOfferCampaignStatuses.remove(offerId)
        LocalDataStore.removeInt(offerId)
        LocalDataStore.storeStringSet(trackedOfferIdsKey, trackedOfferCampaignStatuses.keys)
    }

    fun getOfferCampaignStatus(offerId: String): CampaignStatus? {
        return trackedOfferCampaignStatuses[offerId]
    }

    fun clearTrackedOffers() {
        Logger.write({
            "Clearing all tracked offer statuses in data store"
        }, Level.INFO)
        synchronized(trackedOfferCampaignStatuses) {
            // This iterates the live key view while untrackOffer removes entries from it;
            // ConcurrentHashMap iterators tolerate such removal without throwing.
            getTrackedOffers().forEach {
                untrackOffer(it)
            }
        }
    }

    private fun getTrackedOffers(): Set<String> {
        return trackedOfferCampaignStatuses.keys
    }
}
