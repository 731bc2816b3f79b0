package com.solsario.inked

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import com.solsario.inked.analytics.EventTracker
import com.solsario.inked.analytics.EventType
import com.solsario.inked.analytics.order.OrderCompletedProperties
import com.solsario.inked.analytics.product.Category
import com.solsario.inked.analytics.product.ProductProperties
import com.solsario.inked.analytics.product.ProductSearched
import com.solsario.inked.data.InstallType
import com.solsario.inked.data.MIUHandler
import com.solsario.inked.data.MovableRepository
import com.solsario.inked.data.ResolvedURLHolder
import com.solsario.inked.data.logAppInstallEvent
import com.solsario.inked.inAppMessage.InAppMessageView
import com.solsario.inked.inAppMessage.MovableInAppClient
import com.solsario.inked.inAppMessage.MovableMessageView
import com.solsario.inked.network.api.MILinkResolver
import com.solsario.inked.utils.ClipboardUtils
import com.solsario.inked.utils.Utils
import com.solsario.inked.utils.initializeSDK
import com.solsario.inked.utils.possibleMIPaths
import com.solsario.inked.utils.log.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The Movable Ink SDK Interface.
 */
object MIClient {

    /**Instance of the [MovableRepository]*/
    internal val repository = MovableApp.repository

    private val scope = CoroutineScope(Dispatchers.IO)

    private val logger = AppLogger()

    /**Contains the Values of the pasteboard of the Client*/
    private val pasteboardValues = mutableListOf<String>()

    /**Returns a List Of Pasteboard Values*/
    fun getValidPasteboardValues() = pasteboardValues

    private val resolvedURLHolder = ResolvedURLHolder()

    /**Starts the sdk.*/
    @JvmStatic
    fun start() {
        initializeSDK()
    }

    /**Enables or disables the app install event*/
    @JvmStatic
    fun appInstallEventEnabled(value: Boolean) {
        // This returns before the value is saved; the write happens later on the IO scope.
        scope.launch {
            repository.saveAppInstallEnabled(value)
        }
    }

    /**Sets the user's MIU in the cache*/
    @JvmStatic
    fun setMIU(value: String) {
        MIUHandler.saveUserMIU(value, true)
    }

    /**Tracks the product view event.*/
    @JvmStatic
    fun productViewed(properties: Map<String, *>) {
        ProductProperties.Factory.create(properties).onSuccess {
            EventTracker(repository, EventType.ProductViewed, it.toMap())
        }.onFailure {
            logger.log(Log.ERROR, "Product Viewed: " + it.message.toString())
        }
    }

    /**Tracks category views*/
    @JvmStatic
    fun categoryViewed(properties: Map<String, *>) {
        Category.Factory.create(properties).onSuccess {
            EventTracker(repository, EventType.CategoryViewed, it.toMap())
        }.onFailure {
            logger.log(Log.ERROR, "category Viewed ${it.message}")
        }
    }

    /**Tracks the event for when the user searches the app for a product*/
    @JvmStatic
    fun productSearched(properties: Map<String, *>) {
        ProductSearched.Factory.create(properties).onSuccess {
            EventTracker(repository, EventType.ProductSearched, it.toMap())
        }.onFailure {
            logger.log(Log.ERROR, "Product Searched: " + it.message.toString())
        }
    }

    /**Tracks the event for when the user adds the product to a cart*/
    @JvmStatic
    fun productAdded(properties: Map<String, *>) {
        ProductProperties.Factory.create(properties).onSuccess {
            // The factory only validates here; the caller's map is what gets tracked.
            EventTracker(repository, EventType.ProductAdded, properties)
        }.onFailure {
            logger.log(Log.ERROR, "product Added ${it.message}")
        }
    }

    /**Tracks the event for when the user removes the product from her cart*/
    @JvmStatic
    fun productRemoved(properties: Map<String, *>) {
        ProductProperties.Factory.create(properties).onSuccess {
            EventTracker(repository, EventType.ProductRemoved, properties)
        }.onFailure {
            logger.log(Log.ERROR, " product Removed${it.message}")
        }
    }

    /**Tracks the event for when the user completes an order*/
    @JvmStatic
    fun orderCompleted(properties: Map<String, *>) {
        OrderCompletedProperties.Factory.create(properties).onSuccess {
            EventTracker(repository, EventType.OrderCompleted, it.toMap())
        }.onFailure {
            logger.log(Log.ERROR, "order Completed ${it.message}")
        }
    }

    /**Tracks the custom Event. For this function you can pass it any name
     * and pass a map containing arbitrary values.*/
    @JvmStatic
    fun logEvent(eventName: String, properties: Map<String, *>) {
        EventTracker(repository, EventType.CustomEvent, eventName, properties)
    }

    /**Resolves A Link Async */
    @JvmStatic
    fun resolveUrlAsync(url: String, callBack: (url: String?) -> Unit)  {
        // The callback receives null when the link is not resolvable or resolving fails, and it is
        // always invoked on the main thread.
        scope.launch {
            val resolvedUrl = urlResolver(url)
            withContext(Dispatchers.Main) {
                callBack(resolvedUrl)
            }
        }
    }

    private suspend fun urlResolver(url: String): String? {
        val context = MovableApp.context

        // Any failure, including one from the resolver, is logged and turns into a null result
        // instead of propagating.
        return try {
            val result = scope.async {
                // Wrapped links resolve only against the stored accepted domains. Other links
                // resolve only when they contain one of possibleMIPaths. Everything else yields
                // null without a network call.
                if (Utils.isWrappedLink(url)) {
                    val acceptedDomains = repository.acceptedDomains()

                    if (canResolveWrappedUrl(acceptedDomains, url)) {
                        MILinkResolver().fetchClickThrough(url, context)
                    } else {
                        null
                    }
                } else {
                    when {
                        Utils.containsPath(url, possibleMIPaths) ->
                            MILinkResolver().fetchClickThrough(url, context)
                        else -> null
                    }
                }

            }.await()

            // Only non-null results replace the last resolved URL, so a failed resolve keeps the
            // previous value.
            storeLastResolvedURL(result)
            result
        } catch (e: Throwable) {
            logger.log(Log.INFO, "Error Resolving Link")
            null
        }
    }

    /**Stores the last url resolved object*/
    private fun storeLastResolvedURL(resolvedURL: String?) {
        resolvedURL?.let {
            resolvedURLHolder.setLastResolved(it)
        }
    }

    /**
     * Pass your values.
     * @param values
     */
    @JvmStatic
    fun validPasteboardValues(values: List<String>) {
        // Values are appended, so repeated calls keep duplicates. The getter hands out this same
        // mutable list.
        pasteboardValues.addAll(values)
    }

    /**Checks the pasteboard on first install.
     * Resolves the pasteboard text, passes the result to [callBack] and logs a deferred install event.*/
    @JvmStatic
    fun checkPasteboardOnInstall(callBack: (url: String?) -> Unit) {
        scope.launch {
            // A saved flag makes this run at most once. It is saved before the clipboard is read,
            // so later calls return early even when the clipboard held no text.
            if(repository.isFirstInstall()) {
                return@launch
            }
            repository.saveIsFirstInstall()

            val text = ClipboardUtils.getText(MovableApp.context)

            // With no clipboard text, the callback is never invoked and no deferred install event
            // is logged.
            text?.let {
                // The callback runs on the main thread, so callers may touch views in it.
                // Resolving happens inside this block, so the callback waits for that result.
                withContext(Dispatchers.Main) {
                    val resolvedUrl = urlResolver(text)
                    callBack(resolvedUrl)
                }
                logAppInstallEvent(InstallType.DEFERRED)
            }
        }
    }

    /**Used to roll link in webview shown over the given Activity.*/
    @JvmStatic
    fun showInAppBrowser(context: Context, link: String, urlLoadingListener: MovableInAppClient.OnUrlLoadingListener?) {
        val webView = MovableInAppClient(urlLoadingListener)


        val view = InAppMessageView().apply {
            initializeWebView(context, webView, urlLoadingListener)
        }

        // This blocks the calling thread until the user identifier has been read.
        val userIdentifier = runBlocking {
            repository.userIdentifier()
        }
        val viewGroup = MovableMessageView(context, view, link, userIdentifier)

        // The view is attached only to an Activity and fills its content area. Any other context
        // just logs, and nothing is shown.
        if (context is Activity) {
            context.addContentView(
                viewGroup,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        } else {
            logger.log(Log.INFO, "Context must be an Activity for this operation")
        }
    }

    /**Checks if the Link can be resolved sends out  false if the AcceptedDomains is empty
     * @return - True If Link is resolvable, otherwise False*/
    @VisibleForTesting
    internal fun canResolveWrappedUrl(acceptedDomains: List<String>, url: String): Boolean {
        return when {
            // An empty domain list always rejects, without consulting Utils.
            acceptedDomains.isNotEmpty() -> {
                Utils.canHandleDomain(url, acceptedDomains)
            }
            else -> false
        }
    }
}
