/*
 * Applies each match response to the shared session state and to the offer widgets on screen.
 * consume runs fixed steps: a session check that may reset the session and queue the cart, then
 * matching-group assignment, the message-shown notice, offer creation, update and visibility, and
 * restriction-failure logging. Session and offer changes run inside state.runSynced or
 * runSyncedWithSession. Changes to the next outgoing request are queued as mutations on
 * matchRequestDataQueue. Widget work is handed to the main thread.
 */
package com.garnora.granifysdk.requests.matching.match

import com.garnora.granifysdk.Granify
import com.garnora.granifysdk.campaigns.CampaignStatus
import com.garnora.granifysdk.campaigns.CampaignWidget
import com.garnora.granifysdk.campaigns.campaignLoader.CampaignLoader
import com.garnora.granifysdk.campaigns.webview.WidgetData
import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.helpers.OfferCampaignStatusTracker
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.metrics.Counter
import com.garnora.granifysdk.models.DisplayStatus
import com.garnora.granifysdk.models.Event
import com.garnora.granifysdk.models.campaign.Campaign
import com.garnora.granifysdk.mutators.ModelMutator
import com.garnora.granifysdk.requests.matching.events.EventTypes
import com.garnora.granifysdk.requests.matching.match.mutations.CartMutation
import com.garnora.granifysdk.state.State
import com.garnora.granifysdk.util.ThreadDispatcher

/**
 * Widget maps and session fields are only touched inside the state's synced blocks; callers need
 * not lock.
 */
internal class MatchResponseProcessor(
    val state: State,
    private val matchRequestDataQueue: ModelMutator<MatchRequestModel>,
    private val campaignLoader: CampaignLoader,
    private val threadDispatcher: ThreadDispatcher,
    val config: SDKConfiguration
) {
    fun consume(response: MatchResponseModel) {
        // The session step must run first so every later step works on the reset session; a true
        // result means a CartMutation is queued for the next request.
        if (processNewSession(response))
            sendCartToMatching()

        processMatchingGroup(response)
        processMessageShown(response)
        processOffer(response)
        processRestrictionFailure(response)
    }

    private fun processMatchingGroup(response: MatchResponseModel) {
        response.matchingGroup?.let { matchingGroup ->
            state.runSyncedWithSession("processMatchingGroup") { _, session ->
                if (session.matchingGroup == null) {
                    // A group is stored only while the session has none, so repeated groups in
                    // later responses do not re-publish, re-count or re-send GROUP_ASSIGNED.
                    Logger.write({ "Assigned to matching group ${matchingGroup.name} (id=${matchingGroup.groupId})" }, Level.INFO)
                    session.matchingGroup = matchingGroup

                    Granify.instance.groupAssignedNotifier.publish(matchingGroup)

                    // For groupId 7 this gives the counter name "trigger.matchinggroupassigned.7".
                    val counterName = String.format("trigger.matchinggroupassigned.%d", matchingGroup.groupId)
                    Counter.count(counterName)

                    // The event is built from state after the group is stored on the session.
                    val createdEventWithMatchingGroup = Event.createEventWithMatchingGroup(EventTypes.GROUP_ASSIGNED, state)
                    Granify.instance.sendEvent(createdEventWithMatchingGroup, Granify.instance.activatedSDKContext)
                }
            }
        }
    }

    private fun processMessageShown(response: MatchResponseModel) {
        response.sns?.let { sns ->
            val status = if(sns.canShow) DisplayStatus.SHOWN else DisplayStatus.NOT_SHOWN
            Logger.write({ "Received sns: ${sns}" }, Level.DEBUG)
            // The status is published for both outcomes, but a MESSAGE_SHOWN event is sent only
            // when canShow is true.
            Granify.instance.messageShownNotifier.publish(status)

            if(sns.canShow) {
                val createdEventWithMatchingGroup = Event.createEventWithMatchingGroup(EventTypes.MESSAGE_SHOWN, state)
                Granify.instance.sendEvent(createdEventWithMatchingGroup, Granify.instance.activatedSDKContext)
            }
        }
    }

    private fun processNewSession(response: MatchResponseModel): Boolean {
        return state.runSynced { accessor ->
            accessor.session?.sessionId = response.sessionId
            
            // The sessionId is written to any existing session first; a missing session also
            // forces a reset and a true result, even without newSessionStart.
            if (response.newSessionStart || accessor.session == null) {
                Logger.write({ "Starting new session (ss: ${response.sessionId}, nss: ${response.newSessionStart})" }, Level.DEBUG)
                accessor.resetSession()

                // Only a server-flagged new session queues the acknowledgement, an optional
                // replacement session id, and clears tracked offers.
                if (response.newSessionStart) {
                    matchRequestDataQueue.addMutation { it.newSessionAck = true }

                    if (response.resetSessionId != null) {
                        matchRequestDataQueue.addMutation { it.sessionId = response.resetSessionId }
                    }
                    OfferCampaignStatusTracker.clearTrackedOffers()
                }
                return@runSynced true
            }
            return@runSynced false
        }
    }

    private fun processOffer(response: MatchResponseModel) {
        // A single campaign takes precedence over multiMatchCampaign; at most one campaign is
        // handled per response.
        val campaign = response.campaign ?: response.multiMatchCampaign

        // The campaign is handled before visibility so a newly created offer is already in
        // activeOffers. For example, campaign A with visibility {A: true} is loaded as not hidden,
        // then shown in the same pass.
        threadDispatcher.runOnMain {
            campaign?.let {
                // A campaign without a visibility entry passes null here.
                processCampaign(it, response.visibility?.get(it.offerId))
            }

            processActiveOffers(response.visibility)
        }
    }

    internal fun processCampaign(campaign: Campaign, visible: Boolean?) {
        state.runSyncedWithSession("processCampaign") { accessor, session ->
            if (session.getActiveOffer(campaign.offerId) != null) {
                Logger.write({ "Updating offer ${campaign.offerId}" }, Level.DEBUG)
                processUpdateOfferWidgetData(
                    session.getActiveOffer(campaign.offerId),
                    WidgetData(campaign, campaign.buildAssetURL(config))
                )
            } else {
                Logger.write({ "Creating offer ${campaign.offerId}" }, Level.DEBUG)
                processCreateOffer(campaign, visible, accessor.isRestricted())
            }
        }
    }

    internal fun processActiveOffers(visibility: Map<String, Boolean>?) {
        state.runSyncedWithSession("processActiveOffers") { _, session ->
            val pendingDestroy = mutableListOf<String>()

            // Removal takes two responses. Offers with no visibility entry, or when the map is
            // null, are hidden and marked with pendingDestroy(). Offers whose status is already
            // PENDINGDESTROY are destroyed. Their ids are collected and dropped after the loop, so
            // the map is not changed while its keys are iterated. Example: offers {A, B} with
            // visibility {A: false} refreshes and hides A, and marks B.
            session.activeOffers.keys.forEach { key ->
                session.getActiveOffer(key)?.let { offer ->
                    when (offer.status) {
                        CampaignStatus.PENDINGDESTROY -> {
                            offer.destroy()
                            offer.offerId?.let {
                                pendingDestroy.add(it)
                            }
                        }
                        else -> {
                            // Offers without a visibility entry are hidden and scheduled for destruction
                            visibility?.getOrElse(key, { null })?.let { visible ->
                                processUpdateOfferActivity(offer)
                                // processUpdateOfferActivity runs before show or hide, so the
                                // widget is attached to the current activity first.
                                processShowOffer(offer, visible)
                            } ?: run {
                                offer.hide()
                                offer.pendingDestroy()
                            }
                        }
                    }
                }
            }
            // A new mutable map replaces activeOffers, without the destroyed ids.
            session.activeOffers = session.activeOffers.filter { entry ->
                !pendingDestroy.contains(entry.key)
            }.toMutableMap()
        }
    }

    private fun processRestrictionFailure(response: MatchResponseModel) {
        response.campaignRestrictionFailure?.let {
            // A restriction failure is only logged; offers are not changed.
            Logger.write("Failed to Show Campaign: $it", Level.WARN)
        }
    }

    internal fun processUpdateOfferActivity(offer: CampaignWidget) {
        state.runSynced { accessor ->
            accessor.page?.let { pageInfo ->
                if(offer.activity.toString() != pageInfo.currentActivity.toString() || offer.requiresNewViewController) {
                    Logger.write("Activity changed, updating widget view controller", Level.DEBUG)
                    offer.widgetData?.let { widgetData ->
                        Logger.write("Offer has widgetData, proceeding with view controller refresh", Level.DEBUG)
                        val vc = campaignLoader.createViewController(widgetData.campaign)
                        offer.updateViewController(pageInfo.currentActivity, vc)
                    }
                }
            }
        }
    }

    internal fun processUpdateOfferWidgetData(activeOffer: CampaignWidget?, widgetData: WidgetData?) {
        // A null offer makes this a no-op.
        activeOffer?.updateWidgetData(widgetData)
    }

    internal fun processCreateOffer(campaign: Campaign, visible: Boolean?, restricted: Boolean) {
        state.runSyncedWithSession("processCreateOffer") { _, session ->
            campaign.offerId?.let { offerId ->
                if (session.activeOffers[offerId] == null) {
                    campaignLoader.load(campaign, visible == false)?.let { offer ->
                        session.activeOffers[offerId] = offer
                    } ?: run {
                        Logger.write("MatchResponseProcessor: Unable to load offer from campaign in processCreateOffer", Level.DEBUG)
                    }
                }
            }
        }
    }

    internal fun processShowOffer(campaign: CampaignWidget, show: Boolean) {
        if (show) {
            campaign.show()
        } else {
            campaign.hide()
        }
    }

    private fun sendCartToMatching() {
        // The cart is not sent here; the mutation is queued and applied to the next match request
        // model.
        matchRequestDataQueue.addMutation(CartMutation(state))
    }
}
