/*
 * Shows a campaign slider as a frameless dialog fragment that hosts a WebView, and keeps it hidden
 * until the caller asks for it. create shows a new instance whose Bundle comes from prepareArgs,
 * and onCreate copies that Bundle into fields; onStart then hides the dialog, and show() reveals
 * it again. positioning() merges the base safe area, any matching per-screen offsets, the minimum
 * sizes and sliderConfiguration into a SliderPositioning. setupLayout writes that into the dialog
 * window, and prepareAndLoadWebView loads the asset, then pushes sizing and the config script once
 * each page finishes. A rotation or a close tap tears the slider down and publishes a notification
 * keyed by offerId.
 */
package com.garnora.granifysdk.campaigns.slider

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.garnora.granifysdk.R
import com.garnora.granifysdk.campaigns.CampaignWidgetViewController
import com.garnora.granifysdk.campaigns.LayoutType
import com.garnora.granifysdk.campaigns.slider.sliderPositions.MinimumSizes
import com.garnora.granifysdk.campaigns.webview.SliderWebViewDelegate
import com.garnora.granifysdk.campaigns.webview.campaignUpdaters.WebViewSizeCampaignUpdater
import com.garnora.granifysdk.config.CloseButtonStyle
import com.garnora.granifysdk.extensions.getScreen
import com.garnora.granifysdk.helpers.OfferEventNotifier
import com.garnora.granifysdk.helpers.SliderWasRotatedNotifier
import com.garnora.granifysdk.helpers.ViewClosedNotifier
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.DeviceType
import com.garnora.granifysdk.models.OfferEventInfo
import com.garnora.granifysdk.models.PageType
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.requests.matching.offerEvents.OfferEventType
import com.garnora.granifysdk.util.ThreadDispatcher

/**
 * Lifecycle callbacks run inside safeExecute or safeExecuteQuietly, so their exceptions are logged
 * with a "Slider:" prefix before being rethrown or swallowed.
 */
internal class SliderViewController : DialogFragment(), CampaignWidgetViewController {

    companion object {
        /**
         * Used as the fragment tag when create calls showNow.
         */
        private const val TAG = "GranifySlider"

        /**
         * These keys are written by prepareArgs and read back by onCreate, so a key renamed in one
         * place must be renamed in the other.
         */
        const val URL_KEY = "assetURL"
        const val CLOSE_BUTTON_STYLE_KEY = "closeButtonStyle"
        const val SAFE_AREA_KEY = "safeArea"
        const val MIN_WIDGET_KEY = "minWidgetDimensions"
        const val OFFER_ID_KEY = "offerId"
        const val INITIAL_PAGE_TYPE_KEY = "initialPageType"
        const val CONFIG_SCRIPT_KEY = "configScript"
        const val SAFE_AREA_OFFSETS_KEY = "safeAreaOffsets"

        /**
         * Returns null when the manager is already destroyed or when showNow throws
         * IllegalStateException, for example after the host has saved its state. showNow commits
         * synchronously, so a returned slider is already attached.
         */
        fun create(fragmentManager: FragmentManager, argBundle: Bundle): SliderViewController? {
            if (fragmentManager.isDestroyed) {
                Logger.write({ "Slider: Skipping creation; fragment manager destroyed" }, Level.DEBUG)
                return null
            }

            return try {
                val slider = SliderViewController()
                slider.arguments = argBundle
                slider.showNow(fragmentManager, TAG)
                slider
            } catch (e: IllegalStateException) {
                Logger.write("Slider creation was prevented by IllegalStateException: ${e.stackTraceToString()}", Level.ERROR)
                null
            }
        }

        /**
         * A null safeArea, minWidgetDimensions or initialPageType is stored as null. onCreate
         * replaces a missing minWidgetDimensions with default MinimumSizes and a missing offsets
         * list with an empty list.
         */
        fun prepareArgs(
            assetURL: String,
            closeButtonStyle: CloseButtonStyle,
            safeArea: SliderMargins?,
            minWidgetDimensions: MinimumSizes?,
            offerId: String,
            initialPageType: PageType?,
            configScript: String,
            safeAreaOffsets: ArrayList<SafeAreaOffsets>
        ): Bundle {
            val bundle = Bundle()
            bundle.putString(URL_KEY, assetURL)
            bundle.putSerializable(CLOSE_BUTTON_STYLE_KEY, closeButtonStyle)
            bundle.putParcelable(SAFE_AREA_KEY, safeArea)
            bundle.putParcelable(MIN_WIDGET_KEY, minWidgetDimensions)
            bundle.putString(OFFER_ID_KEY, offerId)
            bundle.putSerializable(INITIAL_PAGE_TYPE_KEY, initialPageType)
            bundle.putString(CONFIG_SCRIPT_KEY, configScript)
            bundle.putParcelableArrayList(SAFE_AREA_OFFSETS_KEY, safeAreaOffsets)
            return bundle
        }

    }

    private var assetURL: String? = null
    private var closeButtonStyle: CloseButtonStyle? = null
    private var baseSafeArea: SliderMargins? = null
    private var minWidgetDimensions: MinimumSizes = MinimumSizes()
    private var offerId: String? = null
    /**
     * Screen orientation captured on the first show(). onConfigurationChanged compares against it
     * to detect a rotation.
     */
    private var orientation: Int? = null
    override var pageType: PageType? = null
        private set
    private var configScript: String? = null
    /**
     * Assigned only by setupLayout, so reading it before any layout has been applied throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var layoutType: LayoutType
    /**
     * Only setupLayout reads this flag, so it takes effect the next time a layout is applied.
     */
    var captureKeyboard: Boolean = false

    /**
     * Passed to SliderPositioning.Factory on every positioning() call, so a change here is picked
     * up by the next layout.
     */
    var sliderConfiguration: SliderConfiguration = SliderConfiguration()
    private var safeAreaOffsets: ArrayList<SafeAreaOffsets> = ArrayList()

    /**
     * Set in onCreateView and cleared in onDestroyView. While it is null, every view operation
     * below quietly does nothing.
     */
    private var sliderViews: SliderViews? = null

    /**
     * Computes positioning on the caller's thread and returns false if that fails. A true result
     * only means the UI work was queued on the main thread, not that it has already run.
     */
    override fun show(): Boolean {
        val childConfig = positioning()
        if (childConfig == null) {
            Logger.write({ "Slider: Ignoring show request; positioning error" }, Level.DEBUG)
            return false
        }

        ThreadDispatcher().runOnMain {
            Logger.write({ "Slider: Showing" }, Level.DEBUG)
            this.view?.visibility = View.VISIBLE
            this.dialog?.show()
            this.setupLayout(childConfig)
            this.prepareAndLoadWebView(childConfig)

            // Only the first show() records orientation. After that, onConfigurationChanged keeps
            // it current.
            if (this.orientation == null) {
                this.orientation = this.context?.getScreen()?.orientation
            }
        }

        return true
    }

    /**
     * Hiding keeps the dialog and its WebView alive, so a later show() can reveal them again
     * without reloading the fragment.
     */
    override fun hide() {
        Logger.write({ "Slider: Hiding" }, Level.DEBUG)
        ThreadDispatcher().runOnMain {
            Logger.write({ "Slider: Hiding UI on main thread" }, Level.DEBUG)
            this.dialog?.hide()
        }
    }

    /**
     * Dismissing with state loss allowed lets this run even after the host has saved its state.
     * Any IllegalStateException is logged and ignored.
     */
    override fun destroy() {
        Logger.write({ "Slider: Destroying" }, Level.DEBUG)
        try {
            this.dismissAllowingStateLoss()
        } catch (e: IllegalStateException) {
            Logger.write({ "Slider: Ignoring exception on destroy: $e" }, Level.DEBUG)
        }
    }

    /**
     * Called when the slider is created; a slider restored from saved state is dismissed instead
     */
    override fun onCreate(savedInstanceState: Bundle?) = safeExecuteQuietly {
        Logger.write({ "Slider: onCreate starting" }, Level.DEBUG)
        super.onCreate(savedInstanceState)
        // The close button style cast below needs a non-null value. If it is missing, the cast throws,
        // safeExecuteQuietly logs it, and the remaining fields keep their defaults.
        if (savedInstanceState == null) {
            this.assetURL = arguments?.getString(URL_KEY)
            this.closeButtonStyle = arguments?.getSerializable(CLOSE_BUTTON_STYLE_KEY) as CloseButtonStyle
            this.baseSafeArea = arguments?.getParcelable(SAFE_AREA_KEY)
            this.minWidgetDimensions = arguments?.getParcelable(MIN_WIDGET_KEY) ?: MinimumSizes()
            this.offerId = arguments?.getString(OFFER_ID_KEY)
            this.pageType = arguments?.getSerializable(INITIAL_PAGE_TYPE_KEY) as PageType?
            this.configScript = arguments?.getString(CONFIG_SCRIPT_KEY)
            this.safeAreaOffsets = arguments?.getParcelableArrayList(SAFE_AREA_OFFSETS_KEY) ?: ArrayList()

            // A theme of 0 lets DialogFragment choose its default theme. The no-frame style
            // removes the dialog's own title and frame.
            this.setStyle(STYLE_NO_FRAME, 0)

            Logger.write({ "Slider: onCreate completed" }, Level.DEBUG)
        } else {
            Logger.write("Slider: Already created, activity is restoring state", Level.DEBUG)
            try {
                // In this branch nothing is read from arguments, so assetURL, offerId and
                // closeButtonStyle stay null.
                this.dismissAllowingStateLoss()
            } catch (e: IllegalStateException) {
                Logger.write({ "Slider: Ignoring exception on already created destroy: $e" }, Level.DEBUG)
            }
        }
    }

    /**
     * Called to create the UI from the layout - will be called every time the Slider is created
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = safeExecute {
        Logger.write({ "Slider: onCreateView starting" }, Level.DEBUG)
        val view = inflater.inflate(R.layout.slider, container)
        this.sliderViews = SliderViews(view)
        val childConfig = positioning()
        // Back presses and outside taps cannot dismiss the slider, so it closes only through
        // destroy().
        this.isCancelable = false

        this.setupClickListeners()
        this.setButtonStyle()

        // If positioning fails here, for example with no context, layout and loading wait until
        // show() runs them.
        if (childConfig != null) {
            this.setupLayout(childConfig)
            this.prepareAndLoadWebView(childConfig)
        }
        Logger.write({ "Slider: onCreateView completed" }, Level.DEBUG)
        view
    }

    /**
     * Called when UI has become visible
     */
    override fun onStart() = safeExecuteQuietly {
        Logger.write({ "Slider: onStart starting" }, Level.DEBUG)
        super.onStart()
        // The dialog is hidden right after it starts, so it stays invisible until show() sets the
        // view VISIBLE and shows the dialog again.
        this.hide()
        this.view?.visibility = View.INVISIBLE
        Logger.write({ "Slider: onStart completed" }, Level.DEBUG)
    }

    /**
     * Called when UI is deleted from the ViewController
     */
    override fun onDestroyView() = safeExecuteQuietly {
        Logger.write({ "Slider: onDestroyView starting" }, Level.DEBUG)
        super.onDestroyView()
        // Dropping the references makes later evaluateJavaScript, layout and sizing calls no-ops
        // until a new view is created.
        this.sliderViews = null
        Logger.write({ "Slider: onDestroyView completed" }, Level.DEBUG)
    }

    /**
     * Called when UI rotates
     */
    override fun onConfigurationChanged(newConfig: Configuration) = safeExecuteQuietly {
        Logger.write({ "Slider: onConfigurationChanged starting" }, Level.DEBUG)
        super.onConfigurationChanged(newConfig)

        val oldOrientation = this.orientation
        val newOrientation = newConfig.orientation

        // With no recorded orientation, any change counts as a rotation. Example: recorded
        // portrait, new landscape: the slider is destroyed and SliderWasRotatedNotifier gets
        // offerId. A change that keeps the orientation only hides the slider.
        if (oldOrientation == null || oldOrientation != newOrientation) {
            this.orientation = newConfig.orientation
            this.hide()
            this.destroy()
            offerId?.let { SliderWasRotatedNotifier.publish(it) }
        } else {
            this.hide()
        }
        Logger.write({ "Slider: onConfigurationChanged completed" }, Level.DEBUG)
    }

    /**
     * Replaces the base safe area and re-applies the layout. The reload fires onPageFinished
     * again, and that callback uses the positioning captured when prepareAndLoadWebView installed
     * the client.
     */
    override fun onLayoutChange(safeArea: SliderMargins?) = safeExecuteQuietly {
        Logger.write({ "Slider: processing positioning change in onLayoutChange" }, Level.DEBUG)
        this.baseSafeArea = safeArea
        positioning()?.let {
            setupLayout(it)
        } ?: Logger.write({ "Slider: positioning is null, cannot apply new position" }, Level.DEBUG)

        this.sliderViews?.webView?.reload()
    }

    /**
     * requireContext throws IllegalStateException when the fragment is detached. That exception,
     * or one of the same type from the factory, yields null instead of a layout.
     */
    fun positioning(): SliderPositioning? {
        return try {
            SliderPositioning.Factory.create(
                requireContext(),
                this.safeAreaWithOffsets(),
                this.minWidgetDimensions,
                this.sliderConfiguration
            )
        } catch (e: IllegalStateException) {
            Logger.write("Slider: positioning attempted without context! Returning null", Level.WARN)
            null
        }
    }

    /**
     * The first offsets entry whose isValid matches the current orientation, pageType and device
     * type wins, and its dp margins are added to the pixel base. Example: base left 10px, offset
     * left 8dp, density 2 gives 26px. A match with no base gives all zeros; no match returns the
     * base, possibly null.
     */
    private fun safeAreaWithOffsets(): SliderMargins? {
        for (offsets in safeAreaOffsets) {
            val orientation: Int? = this.context?.getScreen()?.orientation
            val pageType: PageType? = this.pageType
            val deviceType: DeviceType? = this.context?.getScreen()?.deviceType

            if (offsets.isValid(orientation, pageType, deviceType)) {
                val safeArea = this.baseSafeArea ?: return SliderMargins(0, 0, 0, 0)

                return SliderMargins(
                    left = safeArea.left + convertDpToPixel(offsets.sliderMargins?.left ?: 0, this.context),
                    top = safeArea.top + convertDpToPixel(offsets.sliderMargins?.top ?: 0, this.context),
                    right = safeArea.right + convertDpToPixel(offsets.sliderMargins?.right ?: 0, this.context),
                    bottom = safeArea.bottom + convertDpToPixel(offsets.sliderMargins?.bottom ?: 0, this.context)
                )
            }
        }

        return this.baseSafeArea
    }

    /**
     * layoutType is updated before the window check, so it changes even when no window exists yet.
     */
    fun setupLayout(childConfig: SliderPositioning) {
        this.layoutType = childConfig.layoutType
        val window = this.dialog?.window
        if (window == null) {
            Logger.write({ "Slider: setupLayout failed to get window" }, Level.DEBUG)
            return
        }

        val wlp = window.attributes

        // x and y are offsets from the edges chosen by gravity.
        wlp.gravity = childConfig.gravity
        wlp.x = childConfig.leftMargin
        wlp.y = childConfig.topMargin

        wlp.width = childConfig.width
        wlp.height = childConfig.height

        wlp.windowAnimations = childConfig.animationStyle

        // Reassigning the attributes is what applies them to the window; editing wlp alone does
        // not.
        window.attributes = wlp

        // This padding leaves room for the shadow drawable, and loadWidgetSizing subtracts the
        // same padding from the size it reports.
        sliderViews?.constraintLayout?.setPadding(
            childConfig.shadowPadding.left,
            childConfig.shadowPadding.top,
            childConfig.shadowPadding.right,
            childConfig.shadowPadding.bottom
        )

        this.sliderViews?.constraintLayout?.background = ResourcesCompat.getDrawable(resources, R.drawable.shadow_left_top_right_bottom, null)

        // NOT_TOUCH_MODAL lets touches outside the slider reach the activity beneath. Clearing
        // NOT_FOCUSABLE lets the window take focus, so the keyboard can type into the WebView.
        if (this.captureKeyboard) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            );
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            this.sliderViews?.webView?.isFocusableInTouchMode = true;
            this.sliderViews?.webView?.isFocusable = true;
            this.sliderViews?.webView?.isClickable = true;
        } else {
            // Without keyboard capture the window never takes input focus, and this flag also
            // implies NOT_TOUCH_MODAL.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Lets the window extend past the screen bounds, so positioning offsets are not clamped to
        // the display.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );
    }

    override fun setCaptureKeyboardFlag(value: Boolean) {
        this.captureKeyboard = value
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupClickListeners() {
        // Setting the package limits delivery of this broadcast to receivers in the host app.
        val intent = Intent("com.garnora.granifysdk.activityTrackerTap").apply {
            setPackage(context?.packageName)
        }

        // The closed notification and the CLKCLOSE offer event are published only when offerId is
        // set, but destroy() runs in every case.
        this.sliderViews?.closeButton?.setOnClickListener {
            offerId?.let {
                ViewClosedNotifier.publish(it)
                val event = OfferEventInfo(OfferEventType.CLKCLOSE, it, null, null)
                OfferEventNotifier.publish(event)
            }
            this.destroy()
        }
        // Returning false leaves the touch unconsumed, so the close click and the WebView's own
        // touch handling still run after the broadcast.
        this.sliderViews?.closeButton?.setOnTouchListener { _, _ ->
            this.context?.applicationContext?.sendBroadcast(intent)
            false
        }

        this.sliderViews?.webView?.setOnTouchListener { _, _ ->
            this.context?.applicationContext?.sendBroadcast(intent)
            false
        }
    }

    fun setButtonStyle() {
        // A null style, which happens when arguments were not read, falls back to the default
        // icon.
        val id = when (this.closeButtonStyle) {
            CloseButtonStyle.PLAIN -> R.drawable.ic_close_plain
            CloseButtonStyle.OUTLINE -> R.drawable.ic_close_outline
            else -> R.drawable.ic_close_default
        }

        this.sliderViews?.closeButton?.setImageResource(id)
    }

    /**
     * Nothing is loaded when assetURL is null. The client is installed after loadCampaignUrl is
     * called.
     */
    fun prepareAndLoadWebView(positioning: SliderPositioning) {
        val webView = this.sliderViews?.webView

        this.assetURL?.let {
            webView?.loadCampaignUrl(it, this, SliderWebViewDelegate(this, offerId))
        }

        webView?.webViewClient = object : WebViewClient() {
            // Runs after every page finish, reloads included: sizing first, then the config
            // script.
            override fun onPageFinished(view: WebView, url: String) {
                loadWidgetSizing(positioning)
                executeConfigScript()
            }
        }
    }

    private fun executeConfigScript() {
        this.configScript?.let { evaluateJavaScript(it) }
    }

    /**
     * Logs and rethrows, so callers that need a return value, such as onCreateView, still see the
     * failure.
     */
    private fun <T> safeExecute(handler: () -> T): T {
        try {
            return handler()
        } catch (e: Exception) {
            Logger.write({ "Slider: caught exception in safe execution handler: $e" }, Level.WARN)
            throw e
        }
    }

    /**
     * Logs and swallows the exception, so the rest of the callback is skipped but the host keeps
     * running.
     */
    private fun safeExecuteQuietly(handler: () -> Unit) {
        try {
            handler()
        } catch (e: Exception) {
            Logger.write({ "Slider: caught exception in safe execution handler: $e" }, Level.WARN)
        }
    }

    /**
     * Reports the content area, without shadow padding, in pixels together with the density.
     * Example: height 400 with top 10 and bottom 20 padding sends 370. Returns early when there is
     * no context or no layout.
     */
    private fun loadWidgetSizing(childConfig: SliderPositioning) {
        val displayMetrics: DisplayMetrics = this.context?.resources?.displayMetrics ?: return
        val density = displayMetrics.density
        val layout = this.sliderViews?.constraintLayout ?: return
        val height = childConfig.height - (layout.paddingBottom + layout.paddingTop)
        val width = childConfig.width - (layout.paddingLeft + layout.paddingRight)
        val scriptSource = WebViewSizeCampaignUpdater.getScript(height, width, density)
        this.sliderViews?.webView?.evaluateJavascript(scriptSource) { _ -> }
    }

    /**
     * Always posts to the main thread and does nothing once the views have been released.
     */
    override fun evaluateJavaScript(scriptSource: String) {
        this.sliderViews?.let { sliderView ->
            ThreadDispatcher().runOnMain {
                sliderView.webView.evaluateJavascript(scriptSource) { _ -> }
            }
        }
    }

    /**
     * Recomputed on every read, so it follows the current orientation, pageType and base safe
     * area.
     */
    override val safeArea: SliderMargins? get() = safeAreaWithOffsets()

    /**
     * This only changes which offsets match later; it does not re-apply the layout.
     */
    override fun updatePageType(pageType: PageType) {
        this.pageType = pageType
    }

    /**
     * With no context the density becomes 0, so every margin converts to 0px. Example: 8dp at
     * density 2.75 gives 22.0, truncated to 22.
     */
    private fun convertDpToPixel(dp: Int, context: Context?): Int {
        val density = context?.getScreen()?.metrics?.density ?: 0f
        return (dp * density).toInt()
    }

}
