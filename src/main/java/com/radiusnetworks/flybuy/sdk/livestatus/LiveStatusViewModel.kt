/*
 * Turns one Order into the content of an ongoing pickup-status notification. The constructor reads
 * the order once and precomputes every string, visibility flag and progress level, so a view model
 * instance reflects only the order as it was at construction. buildNotification is the only public
 * entry point. If the site's progress-state configuration lacks any of created, preparing or
 * ready, it fills the builder with fixed title and text resources. Otherwise it attaches a
 * collapsed and an expanded RemoteViews built from those fields, where the expanded one draws a
 * three-step tracker from level-list drawables and tinted connector lines.
 */
package com.radiusnetworks.flybuy.sdk.livestatus

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.LevelListDrawable
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.Keep
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModel
import com.radiusnetworks.flybuy.sdk.data.pickup_config.OrderProgressState
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.toFormattedTimeWithDateIfNotToday
import com.radiusnetworks.flybuy.sdk.pickup.R as PickupR
import java.util.Locale

@Keep
internal class LiveStatusViewModel(order: Order, locale: Locale) : ViewModel() {
    /**
     * Chooses between the fixed-text notification and the custom tracker views in
     * buildNotification.
     */
    private val showDefaultNotification: Boolean
    private val displayName: String
    private val orderId: String
    private val orderProgressStates: List<OrderProgressState>
    private val orderStatusString: String
    private val estimatedReadyTime: String
    private val hideEstimatedReadyTime: Boolean

    // Drawable levels: 0 = not reached, 1 = current step, 2 = completed step
    private val placedLevel: Int
    private val preparingLevel: Int
    private val readyLevel: Int

    init {
        displayName = order.displayName ?: ""

        // Prefers the customer-facing identifier, then partnerIdentifier, then an empty string; an
        // empty id later hides the order id label and text.
        orderId = order.partnerIdentifierForCustomer ?: order.partnerIdentifier ?: ""

        orderProgressStates = order.site.pickupConfig.orderProgressStates
        val filterByCreated = orderProgressStates.find {
            it.state == "created"
        }
        val filterByPreparing = orderProgressStates.find {
            it.state == "preparing"
        }
        val filterByReady = orderProgressStates.find {
            it.state == "ready"
        }
        // True when fewer than three states are configured or any of the three required state
        // names is absent. Example: a config listing only created and ready has size 2, so the
        // default notification is used.
        showDefaultNotification = orderProgressStates.size < 3 || listOf(
            filterByCreated,
            filterByPreparing,
            filterByReady
        ).any { it == null }

        // Uses the localized label of the configured state whose name equals order.state. An order
        // state with no matching entry yields an empty status text rather than failing.
        orderStatusString = orderProgressStates.find {
            order.state == it.state
        }?.stateLocalizedString ?: ""

        estimatedReadyTime = order.estimatedReadyAt.toFormattedTimeWithDateIfNotToday(
            locale
        )
        // The ready time is hidden when formatting produced nothing or the order is already ready,
        // since an estimate is moot at that point.
        hideEstimatedReadyTime =
            estimatedReadyTime.isBlank() || order.state == "ready"

        // Traced levels (placed, preparing, ready): created gives 1,0,0; preparing gives 2,1,0;
        // ready gives 2,2,1. Any other state name falls into the same 2,1,0 as preparing.
        placedLevel =
            if (order.state == "created") 1 else 2
        preparingLevel =
            when (order.state) {
                "created" -> 0
                "ready" -> 2
                else -> 1
            }
        readyLevel =
            if (order.state == "ready") 1 else 0
    }

    /**
     * Compact layout: order id, status and ready time, each hidden per the precomputed flags.
     */
    private fun getCollapsedRemoteViews(context: Context): RemoteViews =
        RemoteViews(
            context.packageName,
            R.layout.notification_flybuy_live_status
        ).apply {
            setTextViewText(
                R.id.textOrderId,
                orderId
            )
            setTextViewText(
                R.id.textOrderStatus,
                orderStatusString
            )
            setTextViewText(
                R.id.textEstimatedReadyTime,
                estimatedReadyTime
            )
            if (hideEstimatedReadyTime) {
                setViewVisibility(
                    R.id.labelEstimatedReadyTime,
                    View.GONE
                )
                setViewVisibility(
                    R.id.textEstimatedReadyTime,
                    View.GONE
                )
            }
            // The collapsed view drops the order id whenever a ready time string exists, so it
            // shows at most one of the two. Example: a ready order with a formatted time hides the
            // time (ready state) and the id (time not blank), leaving only the status.
            if (orderId.isBlank() || estimatedReadyTime.isNotBlank()) {
                setViewVisibility(
                    R.id.labelOrderId,
                    View.GONE
                )
                setViewVisibility(
                    R.id.textOrderId,
                    View.GONE
                )
            }
        }

    /**
     * Full layout: display name, order id, status, ready time and the three-step progress tracker.
     */
    private fun getExpandedRemoteViews(context: Context): RemoteViews =
        RemoteViews(
            context.packageName,
            R.layout.notification_flybuy_live_status_expanded
        ).apply {
            // Header
            setTextViewText(
                R.id.textDisplayName,
                displayName
            )
            setTextViewText(
                R.id.textOrderId,
                orderId
            )

            // Status
            setTextViewText(
                R.id.textOrderStatus,
                orderStatusString
            )
            setTextViewText(
                R.id.textEstimatedReadyTime,
                estimatedReadyTime
            )
            if (hideEstimatedReadyTime) {
                setViewVisibility(
                    R.id.labelEstimatedReadyTime,
                    View.GONE
                )
                setViewVisibility(
                    R.id.textEstimatedReadyTime,
                    View.GONE
                )
            }
            // Unlike the collapsed view, the order id is hidden here only when it is blank.
            if (orderId.isBlank()) {
                setViewVisibility(
                    R.id.labelOrderId,
                    View.GONE
                )
                setViewVisibility(
                    R.id.textOrderId,
                    View.GONE
                )
            }

            // Progress 1
            val placedCircleDrawable = ContextCompat.getDrawable(
                context,
                R.drawable.level_list_flybuy_live_status_circle
            ) as? LevelListDrawable
            // The level must be set before toBitmap so the rendered bitmap shows the chosen state;
            // a failed cast leaves a null drawable and a null bitmap is passed.
            placedCircleDrawable?.level = placedLevel
            setImageViewBitmap(
                R.id.imageViewCirclePlaced,
                placedCircleDrawable?.toBitmap()
            )
            val placedIconDrawable = ContextCompat.getDrawable(
                context,
                R.drawable.level_list_flybuy_live_status_placed
            ) as? LevelListDrawable
            placedIconDrawable?.level = placedLevel
            setImageViewBitmap(
                R.id.imageViewIconPlaced,
                placedIconDrawable?.toBitmap()
            )

            // Progress 2
            val preparingCircleDrawable = ContextCompat.getDrawable(
                context,
                R.drawable.level_list_flybuy_live_status_circle
            ) as? LevelListDrawable
            preparingCircleDrawable?.level = preparingLevel
            setImageViewBitmap(
                R.id.imageViewCirclePreparing,
                preparingCircleDrawable?.toBitmap()
            )
            val preparingIconDrawable = ContextCompat.getDrawable(
                context,
                R.drawable.level_list_flybuy_live_status_preparing
            ) as? LevelListDrawable
            preparingIconDrawable?.level = preparingLevel
            setImageViewBitmap(
                R.id.imageViewIconPreparing,
                preparingIconDrawable?.toBitmap()
            )
            // The first connector turns active once preparing is current or completed (level 1 or
            // 2).
            val linePlacedToPreparingColor = if (preparingLevel == 0)
                R.color.flybuy_live_status_line_inactive else R.color.flybuy_live_status_line_active
            // RemoteViews invokes ImageView.setColorFilter(int) by name in the process that draws
            // the notification, passing the resolved color value.
            setInt(
                R.id.imageViewLinePlacedToPreparing,
                "setColorFilter",
                ContextCompat.getColor(context, linePlacedToPreparingColor)
            )

            // Progress 3
            val readyCircleDrawable = (ContextCompat.getDrawable(
                context,
                R.drawable.level_list_flybuy_live_status_circle
            ) as? LevelListDrawable)
            readyCircleDrawable?.level = readyLevel
            setImageViewBitmap(
                R.id.imageViewCircleReady,
                readyCircleDrawable?.toBitmap()
            )
            val readyIconDrawable = (ContextCompat.getDrawable(
                context,
                R.drawable.level_list_flybuy_live_status_ready
            ) as? LevelListDrawable)
            readyIconDrawable?.level = readyLevel
            setImageViewBitmap(
                R.id.imageViewIconReady,
                readyIconDrawable?.toBitmap()
            )
            // The second connector turns active only when the order is ready, since readyLevel is
            // 1 only then.
            val linePreparingToReadyColor = if (readyLevel == 0)
                R.color.flybuy_live_status_line_inactive else R.color.flybuy_live_status_line_active
            setInt(
                R.id.imageViewLinePreparingToReady,
                "setColorFilter",
                ContextCompat.getColor(context, linePreparingToReadyColor)
            )
        }

    /**
     * Configures the caller's builder in place and returns nothing; the caller still builds and
     * posts the notification.
     */
    fun buildNotification(context: Context, notificationBuilder: NotificationCompat.Builder) {
        if (showDefaultNotification) {
            // Fixed-text path: generic in-progress title and body, also used as the expanded big
            // text, at low priority.
            notificationBuilder.setSmallIcon(PickupR.drawable.ic_stat_location_service)
                .setColor(
                    ContextCompat.getColor(
                        context,
                        PickupR.color.ic_stat_location_service
                    )
                )
                .setContentTitle(context.getString(PickupR.string.notif_flybuy_order_in_progress_title))
                .setContentText(context.getString(PickupR.string.notif_flybuy_order_in_progress_content))
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(context.getString(PickupR.string.notif_flybuy_order_in_progress_content))
                        .setBigContentTitle(context.getString(PickupR.string.notif_flybuy_order_in_progress_title))
                )
                .setPriority(NotificationCompat.PRIORITY_LOW)
        } else {
            // Custom path: DecoratedCustomViewStyle wraps both RemoteViews in the system
            // notification frame, and the notification is colorized with black.
            notificationBuilder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(getCollapsedRemoteViews(context))
                .setCustomBigContentView(getExpandedRemoteViews(context))
                .setColorized(true)
                .setColor(Color.BLACK)
        }
    }
}
