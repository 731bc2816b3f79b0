package com.garnora.granifysdk.helpers

import com.garnora.granifysdk.campaigns.calltoaction.ShowProductHandler
import com.garnora.granifysdk.models.OfferEventInfo

// The SDK's own notifications between its parts; the String payloads are offer ids.

object OfferEventNotifier : Notifier<OfferEventInfo>()

object ThreadDispatcherExceptionNotifier : Notifier<Exception>()

object LoadCompleteNotifier : Notifier<String>()

object ViewClosedNotifier : Notifier<String>()

object InlineWasDetachedNotifier : Notifier<String>()

object SliderWasRotatedNotifier : Notifier<String>()

internal object ShowProductNotifier : Notifier<ShowProductHandler.ResultParams>()

object ShowCartNotifier : Notifier<() -> Unit>()

object AddToCartNotifier : Notifier<() -> Unit>()
