/*
 * Tracks one offer's campaign widget through the statuses pending display, hidden, showing,
 * pending destroy and dismissed, and drives its view controller to match. On creation it
 * subscribes, through ThreadDispatcher.runOnMain, to notifiers for load completion, view closing,
 * inline detaching and slider rotation, each filtered by offerId. A load completion marks the
 * widget loaded and may call show. show checks restrictions against the shared State, runs the
 * controller's show under the cooldown manager and publishes one ACK offer event. hide starts the
 * cooldown timer, and updateViewController swaps in a new controller, which resets loaded so show
 * waits for the next load.
 */
package com.garnora.granifysdk.campaigns.hidableCampaign

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.garnora.granifysdk.campaigns.CampaignStatus
import com.garnora.granifysdk.campaigns.CampaignWidget
import com.garnora.granifysdk.campaigns.CampaignWidgetViewController
import com.garnora.granifysdk.campaigns.restrictable.Restrictable
import com.garnora.granifysdk.campaigns.webview.WidgetData
import com.garnora.granifysdk.campaigns.webview.campaignUpdaters.UpdateCampaignUpdater
import com.garnora.granifysdk.helpers.InlineWasDetachedNotifier
import com.garnora.granifysdk.helpers.LoadCompleteNotifier
import com.garnora.granifysdk.helpers.OfferCampaignStatusTracker
import com.garnora.granifysdk.helpers.OfferEventNotifier
import com.garnora.granifysdk.helpers.SliderWasRotatedNotifier
import com.garnora.granifysdk.helpers.ViewClosedNotifier
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.OfferEventInfo
import com.garnora.granifysdk.models.PageType
import com.garnora.granifysdk.models.RestrictionState
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.periodic.CooldownManager
import com.garnora.granifysdk.requests.matching.offerEvents.OfferEventType
import com.garnora.granifysdk.state.State
import com.garnora.granifysdk.util.ThreadDispatcher

/**
 * hideOnStart and initialCampaignStatus only decide the starting status in init; hideOnStart is
 * also read again when a load completes.
 */
internal class HidableCampaign(
    override var offerId: String?,
    override var activity: FragmentActivity,
    private var hideOnStart: Boolean,
    override var state: State,
    override var widgetData: WidgetData?,
    override var viewController: CampaignWidgetViewController?,
    private var restrictionStateController: Restrictable,
    private var cooldownManager: CooldownManager,
    initialCampaignStatus: CampaignStatus? = null) :

    CampaignWidget {
    /**
     * Defaults to PENDINGDISPLAY; init may overwrite it.
     */
    override var status = CampaignStatus.PENDINGDISPLAY
    /**
     * Set true only by a load-complete event for this offerId. It is reset by slider rotation and
     * by a controller swap, and while false, show only records PENDINGDISPLAY.
     */
    internal var loaded = false

    /**
     * Set by inline-detach or slider-rotate events for this offer, so updateViewController
     * replaces the controller even when the activity is unchanged; cleared after the swap.
     */
    override var requiresNewViewController: Boolean = false

    /**
     * Keeps the ACK event to at most one per instance.
     */
    var ackSent = false

    init {
        ThreadDispatcher().runOnMain {
            subscribeLoadCompleteNotifier()
            subscribeViewDestroyedNotifier()
            InlineWasDetachedNotifier.subscribe(Observer<String> {
                if (this.offerId == it) {
                    this.requiresNewViewController = true
                }
            })
            SliderWasRotatedNotifier.subscribe(Observer<String> {
                if (this.offerId == it) {
                    this.requiresNewViewController = true
                    this.loaded = false
                }
            })
        }
        // Worked cases: hideOnStart true with initial DISMISSED gives DISMISSED; hideOnStart true
        // with null gives HIDDEN; hideOnStart false with null keeps PENDINGDISPLAY.
        status = if (hideOnStart && initialCampaignStatus != CampaignStatus.DISMISSED) {
            // Hide on start was requested and the campaign is not dismissed, so start hidden
            CampaignStatus.HIDDEN
        } else {
            if (initialCampaignStatus == null) {
                // No initial status given; keep the default
                status
            } else {
                // Use the explicitly given initial status
                initialCampaignStatus
            }
        }
        Logger.write("Campaign (offerId: $offerId) initialized with status '$status'", Level.INFO)
    }

    private fun subscribeLoadCompleteNotifier() {
        LoadCompleteNotifier.subscribe(Observer {
            // A load reported after dismissal is ignored, so a closed campaign is not marked
            // loaded or shown again.
            if (it == this.offerId && status != CampaignStatus.DISMISSED) {

                loaded = true

                // Auto-shows only a still-pending campaign; with hideOnStart the campaign stays
                // hidden until show is called from outside.
                if (this.status == CampaignStatus.PENDINGDISPLAY && !hideOnStart) {
                    show()
                }
            }
        })
    }

    private fun subscribeViewDestroyedNotifier() {
        ViewClosedNotifier.subscribe(Observer {
            if (it == this.offerId) {
                status = CampaignStatus.DISMISSED
                OfferCampaignStatusTracker.trackOffer(it, status)
                // Dropping the controller turns later safe calls such as hide and onLayoutChange
                // into no-ops on the view.
                viewController = null
            }
        })
    }

    override fun show() {
        // These statuses are terminal for showing; nothing here moves a campaign out of them.
        if (status == CampaignStatus.DISMISSED || status == CampaignStatus.PENDINGDESTROY) {
            return
        }

        if (loaded) {
            state.runSynced {
                // it is the State passed in by runSynced; its page and general restrictions must
                // both allow display.
                if (restrictionStateController.canShow(it.pageRestriction, it.restriction)) {
                    if (status == CampaignStatus.HIDDEN || status == CampaignStatus.PENDINGDISPLAY) {
                        // The cooldown manager decides whether this block runs; hide arms it
                        // through setCooldownTimer.
                        cooldownManager.performActionWithCooldown {
                            // A missing controller counts as a failed show and leaves the status
                            // unchanged.
                            val show = viewController?.show() ?: false
                            if (show) {
                                status = CampaignStatus.SHOWING
                                Logger.write("ViewController show now showing", Level.DEBUG)
                            } else {
                                Logger.write("ViewController show returned false", Level.DEBUG)
                            }
                        }
                    } else {
                        Logger.write(
                            "Status (${status}) is not hidden" +
                                " or pending display, ViewController show not called",
                            Level.DEBUG
                        )
                    }

                    // The ACK goes out once restrictions pass, even if the status check skipped
                    // the show or the controller returned false. ackSent is set even when offerId
                    // is null.
                    if (!ackSent) {
                        Logger.write({"${logPrefix()}: Sending ack"}, Level.DEBUG)
                        this.offerId?.let {
                            OfferEventNotifier.publish(OfferEventInfo(OfferEventType.ACK, it, null, null))
                        }
                        ackSent = true
                    }
                }
            }
        } else {
            Logger.write({"${logPrefix()}: Ignoring show request; not loaded"}, Level.DEBUG)
            // Recording the request lets the load-complete handler show the campaign once loading
            // finishes.
            status = CampaignStatus.PENDINGDISPLAY
        }
    }

    override fun hide() {
        // The controller is told to hide even when dismissed; only the status change and cooldown
        // are skipped then.
        viewController?.hide()
        if (status != CampaignStatus.DISMISSED) {
            Logger.write({"${logPrefix()}: Changing status from $status to ${CampaignStatus.HIDDEN}"}, Level.DEBUG)
            status = CampaignStatus.HIDDEN
            cooldownManager.setCooldownTimer()
        }
    }

    override fun destroy() {
        viewController?.destroy()
        // Dismisses regardless of the current status.
        status = CampaignStatus.DISMISSED
        this.offerId?.let { OfferCampaignStatusTracker.trackOffer(it, status) }
    }

    override fun pendingDestroy() {
        // Only blocks show; the other methods still act normally in this status.
        status = CampaignStatus.PENDINGDESTROY
    }

    override fun onLayoutChange(safeAreaCallback: (() -> SliderMargins?)?) {
        if (status != CampaignStatus.DISMISSED) {
            // The safe-area callback is invoked only for campaigns that are not dismissed.
            viewController?.onLayoutChange(safeAreaCallback?.invoke())
        }
    }

    override fun updateWidgetData(widgetData: WidgetData?) {
        // A null argument is ignored; otherwise the data is stored and pushed to the controller as
        // a script.
        widgetData?.let {
            this.widgetData = it
            val script = UpdateCampaignUpdater.getScript(it)
            this.viewController?.evaluateJavaScript(script)
        }
    }

    override fun updateViewController(activity: FragmentActivity, newViewController: CampaignWidgetViewController?) {
        // Activities are compared by their toString text, not by reference.
        if (this.activity.toString() != activity.toString() || requiresNewViewController) {
            Logger.write({"${logPrefix()}: Updating activity from ${this.activity} to $activity"}, Level.DEBUG)
            this.activity = activity
            this.viewController?.destroy()
            this.viewController = null
            this.viewController = newViewController
            // The new controller must report loading again before show can act; the closing hide
            // marks the campaign HIDDEN and arms the cooldown.
            this.loaded = false
            this.requiresNewViewController = false
            this.hide()
        }
    }

    internal fun logPrefix(): String {
        // With no controller this yields "HidableCampaign()".
        return "HidableCampaign(${viewController?.let { it::class.simpleName } ?: ""})"
    }

    override fun restrictionStateChanged(pageRestricted: RestrictionState?, restricted: RestrictionState?) {
        // Only hides; lifting a restriction does not re-show the campaign here.
        if (!restrictionStateController.canShow(pageRestricted, restricted)) {
            hide()
        }
    }

    override fun updatePageType(pageType: PageType) {
        viewController?.updatePageType(pageType)
    }
}
