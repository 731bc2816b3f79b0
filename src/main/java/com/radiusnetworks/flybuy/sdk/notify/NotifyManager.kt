package com.radiusnetworks.flybuy.sdk.notify

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.app.SdkConfig
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.executeApi
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.notify.NotifyConfig
import com.radiusnetworks.flybuy.sdk.data.push.FlybuyPushData
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.exceptions.FlyBuyRuntimeException
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.logging.logv
import com.radiusnetworks.flybuy.sdk.notify.beacon.BeaconMonitor
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyErrorType
import com.radiusnetworks.flybuy.sdk.notify.data.events.EventDeviceSource
import com.radiusnetworks.flybuy.sdk.notify.data.events.EventLocalSource
import com.radiusnetworks.flybuy.sdk.notify.data.notification.NotificationLocalSource
import com.radiusnetworks.flybuy.sdk.notify.data.notification.NotificationRemoteCall
import com.radiusnetworks.flybuy.sdk.notify.data.notification.NotificationRemoteErrorHandler
import com.radiusnetworks.flybuy.sdk.notify.data.notification.NotificationRemoteSource
import com.radiusnetworks.flybuy.sdk.notify.data.notification.NotificationResponseType
import com.radiusnetworks.flybuy.sdk.notify.data.notification.NotificationResultCallback
import com.radiusnetworks.flybuy.sdk.notify.geofence.GeofenceClearAction
import com.radiusnetworks.flybuy.sdk.notify.geofence.GeofenceCreateAction
import com.radiusnetworks.flybuy.sdk.notify.geofence.GeofenceRegionCreateAction
import com.radiusnetworks.flybuy.sdk.notify.geofence.GeofenceRemover
import com.radiusnetworks.flybuy.sdk.notify.geofence.GeofenceSyncCoroutine
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyUntriggeredNotificationData
import com.radiusnetworks.flybuy.sdk.notify.operation.CampaignLookupCoroutine
import com.radiusnetworks.flybuy.sdk.notify.operation.NotifyEventOperation
import com.radiusnetworks.flybuy.sdk.notify.operation.NotifyOperation
import com.radiusnetworks.flybuy.sdk.notify.operation.OpenOrdersSyncCoroutine
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.util.NotificationHelper
import com.radiusnetworks.flybuy.sdk.notify.util.isRequestAllowed
import com.radiusnetworks.flybuy.sdk.notify.util.setLastNotifySyncTime
import com.radiusnetworks.flybuy.sdk.util.SingletonHolder
import com.radiusnetworks.flybuy.sdk.util.hasFineAndBackgroundLocationPermissions
import com.radiusnetworks.flybuy.sdk.util.hasFineLocationPermission
import com.radiusnetworks.flybuy.sdk.util.hasPostNotificationsPermissions
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Clock
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Manages Campaign Regions.
 *
 * Campaign Regions event notifications are delivered via the notification tray.
 * Use [handleNotification] to ensure analytics are captured and
 * deep links are handled.
 */
@Keep
class NotifyManager private constructor(unit: Unit) {

    @Keep
    companion object :
        SingletonHolder<NotifyManager, Unit>(::NotifyManager) {
        const val NOTIFICATION_CHANNEL_NOTIFY =
            "notification_channel_flybuy_notify"
        /**
         * This id is kept only so configure can delete the old geofence channel.
         */
        private const val NOTIFICATION_CHANNEL_GEOFENCE =
            "notification_channel_flybuy_geofence"
        const val NOTIFICATION_ID_FLYBUY_NOTIFY: Int = 5141337
        const val INTENT_EXTRA_CAMPAIGN_ID: String = "extra_notify_campaign_id"

        /**
         * Distinct request codes keep the geofence and campaign PendingIntents from matching each
         * other.
         */
        internal const val PENDING_INTENT_GEOFENCE_REQUEST_CODE = 0
        internal const val PENDING_INTENT_CAMPAIGN_GEOFENCE_REQUEST_CODE = 5141338

        @JvmField internal val NOTIFY_CAMPAIGN_GROUP_KEY: String = "com.radiusnetworks.flybuy.sdk.notify.CAMPAIGN_NOTIFICATION_GROUP"
        @JvmField internal val NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_ID = 0
        @JvmField internal val NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_TAG = "flybuy_notify_campaign_group"

        /**
         * @property INTENT_EXTRA_SITE_ID the site id for the site associated
         * with the campaign.
         */
        const val INTENT_EXTRA_SITE_ID: String =
            "extra_notify_site_id"

        const val INTENT_EXTRA_MESSAGE_SOURCE = "message_source"
        const val INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY = "flybuy.notify"
        const val INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY_CAMPAIGN = "flybuy.notify.campaign"

        const val INTENT_EXTRA_BEACON_MAJOR = "extra_notify_beacon_major"
        const val INTENT_EXTRA_BEACON_MINOR = "extra_notify_beacon_minor"

        const val ACTION_GEOFENCE_V1_EVENT = "com.radiusnetworks.flybuy.sdk.notify.ACTION_GEOFENCE_EVENT"
        const val ACTION_GEOFENCE_CAMPAIGN_EVENT = "com.radiusnetworks.flybuy.sdk.notify.ACTION_CAMPAIGN_EVENT"

        const val INTENT_EXTRA_NOTIFICATION_INFO: String =
            "EXTRA_NOTIFICATION_INFO"
    }

    private var initialized: Boolean = false
    internal var maxSites: Int = 5
        private set
    internal var config: NotifyConfig? = null
    internal lateinit var notifyOperation: NotifyOperation
    internal lateinit var notifyEventOperation: NotifyEventOperation
    internal var lastKnownLocation: Location? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    internal lateinit var applicationContext: Context


    /**
     * Location permission is checked inside the sync path before location is read.
     */
    @SuppressLint("MissingPermission")
    private val configObserver = Observer<Pair<SdkConfig, FlybuyPushData?>> { (sdkConfig, pushData) ->
        sdkConfig.notifyMaxSites?.toInt()?.let { notifyMaxSites ->
            if (notifyMaxSites >= 0) {
                maxSites = notifyMaxSites
            }
        }
        // A missing notifyConfig keeps the last one received rather than clearing it.
        sdkConfig.notifyConfig?.let {
            this.config = it
        }
        // Forcing happens only for a "background_sync" push that also sets
        // forceSyncNotifyCampaigns. Every other config change syncs unforced.
        val force = if (pushData?.messageType == "background_sync") {
            pushData?.forceSyncNotifyCampaigns == true
        } else {
            false
        }
        sync(force)
    }

    /**
     * An empty list of open orders triggers no sync. runBlocking holds the observer until the sync
     * coroutine returns.
     */
    private val openOrdersObserver = Observer<List<Order>> { openOrders ->
        if (openOrders.isNotEmpty()) {
            runBlocking {
                OpenOrdersSyncCoroutine(notifyOperation)
            }
        }
    }

    internal suspend fun clearAllNotifications(): Exception? {
        val activeGeofences = notifyOperation.activeCampaignSites()
        val geofenceIDs =
            activeGeofences.map { "${it.first.id}:${it.second.id}" }
        GeofenceRemover.removeNotifications(this, geofenceIDs)
        BeaconMonitor.stop(applicationContext)
        // Always returns null.
        return null
    }

    /**
     * Configures the `NotifyManager`.
     *
     * @param context the context used to work with notifications
     */
    fun configure(context: Context) {
        try {
            // A second call throws, even after a successful first one. The lock keeps two
            // concurrent first calls from both passing the check.
            synchronized(this) {
                if (this.initialized) {
                    throw FlyBuyRuntimeException("NotifyManager.configure called more than once.")
                }

                // The application context is kept rather than the caller's context, so no Activity
                // is retained.
                this.applicationContext = context.applicationContext

                val db = NotifyDatabase.getInstance(this.applicationContext)
                this.notifyOperation = NotifyOperation(
                    Clock.systemDefaultZone(),
                    NotificationLocalSource(db),
                    NotificationRemoteSource(context)
                )

                this.notifyEventOperation = NotifyEventOperation(
                    EventLocalSource(db),
                    EventDeviceSource(this.applicationContext)
                )

                // Create Notification Channel
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // Delete the old geofence channel
                notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_GEOFENCE)

                val channelName =
                    context.getString(R.string.notif_flybuy_notify_channel_name)
                // Android ignores a new importance for a channel that already exists. Users who
                // already have this channel keep their own settings.
                val notificationChannel = NotificationChannel(
                    NOTIFICATION_CHANNEL_NOTIFY, channelName,
                    NotificationManager.IMPORTANCE_HIGH
                )
                notificationChannel.setShowBadge(false)
                notificationManager.createNotificationChannel(notificationChannel)

                FlyBuyCore.config.addConfigChangeListener(configObserver)
                FlyBuyCore.orders.addOpenOrdersChangeListener(openOrdersObserver)

                this.fusedLocationClient =
                    LocationServices.getFusedLocationProviderClient(context)

                notifyEventOperation.initialize()
                // This flag is set only after every step above succeeds, so a call that throws
                // partway leaves it false.
                this.initialized = true

                logv(false, "NotifyManager configured")
            }
        }
        catch (e: Exception) {
            // The crash is reported and then rethrown, so the caller still sees the exception.
            FlyBuyCore.crashManager.reportCrash(e)
            throw e
        }
    }

    /**
     * Restarts beacon monitoring and syncs campaign regions. Call this
     * when location permissions have changed.
     */
    fun onPermissionChanged() {
        try {
            // Calling this before configure throws, because applicationContext is lateinit.
            BeaconMonitor.start(applicationContext)
            sync()
        }
        catch (e: Exception) {
            FlyBuyCore.crashManager.reportCrash(e)
            throw e
        }
    }

    /**
     * Syncs the local database store with notifications available to the given location.
     */
    @SuppressLint("MissingPermission")
    fun sync(force: Boolean=false, callback: ((e: SdkError?) -> Unit)?=null) {
        // Returns at once. The sync runs on an IO coroutine, and any result reaches the caller
        // only through the callback.
        CoroutineScope(Dispatchers.IO).launch {
            NotifySyncCoroutine(
                force,
                this@NotifyManager,
                callback)
        }
    }

    /**
     * Manually create notifications for a list of campaign sites.
     * Typically for use with geofence-API powered apps, or custom geo-region
     * measurement that are still firing notification events for location-based
     * messaging.
     *
     * @param sites list of sites to calculate notification locations for; it cannot
     * be larger than the maximum number of sites.
     *
     * @param callback called upon completion of notification setup, and pass along any known runtime error.
     */
    @SuppressLint("MissingPermission")
    fun createForSites(sites: List<Site>,
                       notificationInfo: NotificationInfo,
                       callback: ((e: SdkError?) -> Unit)) {
        // error if passed a notification count over maxSites
        if (sites.size > maxSites) {
            callback.invoke(NotifyError(NotifyErrorType.REACHED_THE_MAXIMUM_NUMBER_OF_SITES))
        } else {
            // A missing permission is handed to the action as an error rather than returned here,
            // so the action decides how to report it.
            val error = if (!hasFineAndBackgroundLocationPermissions(applicationContext)) {
                NotifyError(NotifyErrorType.NO_LOCATION_PERMISSION)
            } else null

            GeofenceCreateAction(notificationInfo, this, sites, callback).invoke(error)
        }
    }

    /**
     * Manually create notifications for all visible sites
     * that would get an event if given a region of this size.
     *
     * Typically for use with geofence-API powered apps, or custom geo-region
     * measurement that are still firing notification events for location-based
     * messaging.
     *
     * @param region the circular region in which to calculate site intersections
     * @param callback Notifier will call this callback with a list of the sites created for
     * this region, and an [SdkError] if one occurred.
     */
    fun createForSitesInRegion(region: CircularRegion,
                               notificationInfo: NotificationInfo,
                               callback: ((sites: List<Site>, e: SdkError?) -> Unit)) {
        val error = if (!hasFineAndBackgroundLocationPermissions(applicationContext)) {
            NotifyError(NotifyErrorType.NO_LOCATION_PERMISSION)
        } else null

        GeofenceRegionCreateAction(region, notificationInfo, this, callback).invoke(error)
    }

    /**
     * Clears notifications away from the Notify service. Once called, notification
     * events will not fire for sites that were previously set.
     *
     * @param callback The callback will be executed upon geofence removal, which may be
     * asynchronous. The callback is called with an [SdkError] if one occurred.
     */
    fun clear(callback: ((e: SdkError?) -> Unit)) =
        GeofenceClearAction(this, callback).invoke(
            if (!hasFineAndBackgroundLocationPermissions(applicationContext))
                NotifyError(NotifyErrorType.NO_LOCATION_PERMISSION) else null
        )

    /**
     * Returns the location and value of each campaign site notification that has not been triggered.
     */
    fun getUntriggeredGeofenceNotifications(): List<NotifyUntriggeredNotificationData> {
        // A campaign with no radius is reported with radius 0.
        return notifyOperation.untriggeredCampaignSites().map { (campaign, site) ->
            NotifyUntriggeredNotificationData(
                site.latitude.toDouble(),
                site.longitude.toDouble(),
                campaign.radius ?: 0
            )
        }
    }

    internal fun showCampaignNotificationIfNotDeferred(
        campaignId: Int,
        siteId: Int?,
        beaconMajor: Int?=null,
        beaconMinor: Int?=null,
    ) {
        val campaign = runBlocking {
            CampaignLookupCoroutine(notifyOperation, campaignId)
        }
        // Comparing with false skips both a null campaign and a deferred one. In either case
        // nothing is shown or recorded.
        if (campaign?.deferred == false) {
            val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            NotificationHelper.showCampaignNotification(manager, applicationContext, campaign, siteId, beaconMajor, beaconMinor)
            // The site id is recorded as a string, or null when there is none.
            notifyEventOperation.recordShown(campaignId, if (siteId != null) "$siteId" else null, beaconMajor, beaconMinor)
        }
    }

    /**
     * Syncs the local database store with notifications available to the given search radius,
     * fetched from the current (given) location.
     */
    @SuppressLint("MissingPermission")
    private suspend fun getLocationAndSync(force: Boolean, notifyConfig: NotifyConfig): SdkError? {
        // The sync below waits until the LastLocationListener given this continuation resumes it,
        // so the remote fetch reads lastKnownLocation only after the lookup has completed.
        suspendCoroutine { cont ->
            if (hasFineLocationPermission(applicationContext) && fusedLocationClient != null) {
                fusedLocationClient?.lastLocation?.addOnCompleteListener(
                    LastLocationListener(this, cont))
            } else {
                cont.resume(Unit)
            }
        }
        val error = syncDatabase(force, notifyConfig)
        // The sync time is stored only on success, so a failed sync does not count against the
        // rate limit.
        if (error == null) {
            setLastNotifySyncTime(applicationContext, System.currentTimeMillis())
        }
        return error
    }


    private suspend fun getRemoteData(force: Boolean, radius: Float): SdkError? {
        // Remote fetches are rate-limited by isRequestAllowed against the operation's clock.
        // Passing force skips that check.
        val allowed = force || isRequestAllowed(applicationContext, notifyOperation.clock)
        if (allowed) {
            return suspendCoroutine { cont ->
                val location = lastKnownLocation
                if (location != null) {
                    // Coordinates are rounded before the request, to 3 decimal places unless the
                    // config says otherwise. For example, 40.712776 becomes 40.713. HALF_EVEN
                    // sends exact ties to the even digit, so 0.0125 becomes 0.012.
                    val precisionOfLatitude = config?.sitesFetchLatitudePrecision ?: 3
                    val precisionOfLongitude = config?.sitesFetchLongitudePrecision ?: 3
                    // The BigDecimal is built from the string form of the double, so the scale
                    // applies to the printed digits and not to the double's full binary expansion.
                    val lat = BigDecimal(location.latitude.toString())
                        .setScale(precisionOfLatitude, RoundingMode.HALF_EVEN)
                        .toDouble()
                    val long = BigDecimal(location.longitude.toString())
                        .setScale(precisionOfLongitude, RoundingMode.HALF_EVEN)
                        .toDouble()
                    val remoteSource = notifyOperation.remoteSource
                    executeApi(
                        remoteSource.api,
                        NotificationRemoteCall(lat, long, radius),
                        NotificationResponseType,
                        NotificationRemoteErrorHandler(remoteSource),
                        NotificationResultCallback(NotifyRemoteDataCallback(this, cont))
                    )
                } else {
                    // Without a known location no request is made, and the sync fails with
                    // LOCATION_UNAVAILABLE.
                    cont.resume(
                        NotifyError(NotifyErrorType.LOCATION_UNAVAILABLE)
                    )
                }
            }
        }
        // A throttled request also returns null. The caller treats it as success, so geofence
        // sync, beacon monitoring and the last-sync timestamp still go ahead.
        return null
    }

    /**
     * Handles notification intents. If the intent is for a notification triggered by
     * a Notify campaign, the open event is recorded and, if a deep link exists for the
     * campaign, it will be opened.
     *
     * Immediately returns `null` if the intent is NOT for a notification triggered by Notify.
     *
     * @return the metadata of the related campaign, or an empty map if none existed.
     */
    fun handleNotification(intent: Intent) : Map<String, String>? {
        try {
            var data: Map<String, String>? = null

            // Only campaign-sourced intents are handled. An intent with source "flybuy.notify"
            // also returns null here, even though isFlybuyNotifyIntent matches it.
            if (intent.getStringExtra(INTENT_EXTRA_MESSAGE_SOURCE) != INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY_CAMPAIGN) return data

            // From here the result is never null: an empty map unless the campaign carries payload
            // data.
            data = mapOf()

            // remove notification group if present
            if (hasPostNotificationsPermissions(applicationContext)) {
                val notificationManager =
                    applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val activeGroupedNotifications = notificationManager.activeNotifications.filter {
                    it.notification.group == NOTIFY_CAMPAIGN_GROUP_KEY
                }
                // The group summary is cancelled only when at most one grouped notification is
                // still active, so opening one of several leaves the group in place.
                if (activeGroupedNotifications.size <= 1) {
                    notificationManager.cancel(
                        NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_TAG,
                        NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_ID
                    )
                }
            }

            // A missing campaign id looks up campaign 0. getIntExtra returns -1 when a site or
            // beacon extra is present but is not an int.
            val campaignId: Int = intent.getIntExtra(INTENT_EXTRA_CAMPAIGN_ID, 0)
            val optionalSiteId: Int? = if (intent.hasExtra(INTENT_EXTRA_SITE_ID)) intent.getIntExtra(INTENT_EXTRA_SITE_ID, -1) else null
            val optionalBeaconMajor: Int? = if (intent.hasExtra(INTENT_EXTRA_BEACON_MAJOR)) intent.getIntExtra(INTENT_EXTRA_BEACON_MAJOR, -1) else null
            val optionalBeaconMinor: Int? = if (intent.hasExtra(INTENT_EXTRA_BEACON_MINOR)) intent.getIntExtra(INTENT_EXTRA_BEACON_MINOR, -1) else null

            val campaign = runBlocking {
                CampaignLookupCoroutine(notifyOperation, campaignId)
            }

            // The open is recorded even when the campaign lookup finds nothing.
            notifyEventOperation.recordOpened(campaignId, if (optionalSiteId != null) "$optionalSiteId" else null, optionalBeaconMajor, optionalBeaconMinor)

            campaign?.payload?.deepLink?.let { deepLinkUrl -> openDeepLink(applicationContext, deepLinkUrl) }

            // Payload data replaces the empty map. Without it, the empty map is returned.
            campaign?.payload?.data?.let { data = it }

            return data
        }
        catch (e: Exception) {
            FlyBuyCore.crashManager.reportCrash(e)
            throw e
        }
    }

    fun isFlybuyNotifyIntent(intent: Intent) : Boolean {
        return intent.getStringExtra(INTENT_EXTRA_MESSAGE_SOURCE) == INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY
    }

    /**
     *
     *
     *
     * INTERNAL FUNCTIONS
     *
     *
     *
     */

    private fun openDeepLink(context: Context, deepLinkUrl: String) {
        // An empty deep link is skipped. A link that fails to launch is logged and never thrown to
        // the caller.
        if (deepLinkUrl.isNotEmpty()) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl))
                // started from the application context, so a new task is required
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ContextCompat.startActivity(context, intent, null)
            } catch (e: Exception) {
                loge(true, e)
            }
        }
    }

    private suspend fun syncDatabase(force: Boolean, notifyConfig: NotifyConfig): SdkError? {
        val error = getRemoteData(force, notifyConfig.defaultSiteSearchRadiusMeters)
        if (error == null) {
            if (hasFineAndBackgroundLocationPermissions(applicationContext)) {
                // Geofence sync is launched and not awaited, so the returned error never reflects
                // its outcome. It runs only with both fine and background location permission.
                CoroutineScope(Dispatchers.IO).launch {
                    GeofenceSyncCoroutine(this@NotifyManager)
                }
            }
            logv(true, "createNotifications called")
            // Beacon monitoring starts after any successful fetch, whether or not the geofence
            // permission check passed.
            BeaconMonitor.start(applicationContext)
        }
        return error
    }

}
