/*
 * Runs an inline campaign inside a host-provided GranifyInlineView. At construction it builds and
 * loads a campaign web view, and it runs the config script whenever a page finishes loading.
 * Showing finds a view through the shared State, then records its label, offer id and recycle
 * callback, and may turn on keyboard capture. It then computes a height, inserts the web view and
 * animates the view open on the main thread. If the view is recycled, the controller clears its
 * reference, finds a view again and redisplays instantly; a recycled view returning with the same
 * label can also trigger redisplay.
 */
package com.garnora.granifysdk.campaigns.inline

import android.content.Context
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garnora.granifysdk.campaigns.CampaignWidgetViewController
import com.garnora.granifysdk.campaigns.LayoutType
import com.garnora.granifysdk.campaigns.inlineView.GranifyInlineView
import com.garnora.granifysdk.campaigns.inlineView.GranifyInlineViewIdentifier
import com.garnora.granifysdk.campaigns.inlineView.GranifyInlineViewLabel
import com.garnora.granifysdk.campaigns.webview.CampaignWebView
import com.garnora.granifysdk.campaigns.webview.CampaignWebViewProvider
import com.garnora.granifysdk.campaigns.webview.InlineWebViewDelegate
import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.PageType
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.state.State
import com.garnora.granifysdk.util.ThreadDispatcher

/**
 * Primary class responsible for interaction with and lifecycle management of the host
 * application's GranifyInlineView.
 */
internal class InlineViewController(
    val state: State,
    private val context: Context,
    private val assetURL: String?,
    val offerId: String?,
    private val configScript: String,
    private val sdkConfiguration: SDKConfiguration,
    private val inlineViewIdentifier: GranifyInlineViewIdentifier = GranifyInlineViewIdentifier(),
    private val campaignWebViewProvider: CampaignWebViewProvider = CampaignWebViewProvider(),
    private val threadDispatcher: ThreadDispatcher = ThreadDispatcher(),
    private val animator: InlineViewAnimator = InlineViewAnimator()
): CampaignWidgetViewController {

    /**
     * Label used to identify the GranifyInlineView within the window for instantiation and
     * for expansion
     */
    var selectedViewLabel: GranifyInlineViewLabel? = null

    /**
     * Instance of the GranifyInlineView for use with instantiation and expansion
     */
    var inlineView: GranifyInlineView? = null

    /**
     * Configuration used to define inline campaign behavior based on input parameters
     */
    var inlineConfiguration: InlineConfiguration = InlineConfiguration()

    //true if the current view was one that was recycled and brought back
    var viewWasRecycled: Boolean = false

    /**
     * Read only when a view is identified, so setCaptureKeyboardFlag must be called before show
     * for it to take effect.
     */
    private var captureKeyboard: Boolean = false
    /**
     * Nulled by destroy; afterwards insertWebView adds nothing and evaluateJavaScript does
     * nothing.
     */
    private var webView: CampaignWebView? = null

    init {
        // The web view is created before any view is wired, so a redisplay callback firing early
        // still has a web view to insert.
        prepareAndLoadWebView()
        state.runSynced {
            it.page?.inlineViews?.let { views ->
                for (view in views) {
                    // Only views with a specialCaseAncestor are wired here; other views get the
                    // same callback from identifyInlineView.
                    if (view.specialCaseAncestor != null) {
                        view.tryRedisplayRecycledViewCallback = { checkIfCanBeRedisplayed(view) }
                    }
                }
            }
        }
    }

    override val layoutType: LayoutType
        get() {
            return LayoutType.INLINE
        }

    override fun show(): Boolean {
        return identifyAndDisplay(false)
    }

    //instant false triggers animation, true expands with zero animation duration
    private fun displayInline(instant: Boolean = false): Boolean {
        inlineView?.let { inlineView ->
            getHeight(inlineView)?.apply {
                // Insertion and expansion are posted to the main thread, and the label check drops
                // the work if another view was selected before the post ran.
                threadDispatcher.runOnMain {
                    if (inlineView.label == selectedViewLabel) {
                        insertWebView(this)
                        expandInlineView(inlineView, this, instant)
                        viewWasRecycled = false
                    }
                }
                // True means a height was found and work was scheduled, not that expansion
                // finished; an exception during expansion is only logged.
                return true
            } ?: Logger.write(
                "getHeight returned null, inline will not expand",
                Level.DEBUG
            )
        } ?: Logger.write(
            "Unable to show Inline Campaign, no valid GranifyInlineView present",
            Level.DEBUG
        )
        return false
    }

    /**
     * Aspect ratio wins over static height: a 1080-pixel-wide view with ratio 2.0 gives 540. A
     * view not yet laid out has width 0 and so gets height 0. A ratio of zero or below, or neither
     * value set, yields null and no expansion.
     */
    private fun getHeight(inlineView: GranifyInlineView): Int? {
        val aspectRatio = inlineConfiguration.aspectRatio
        val staticHeight = inlineConfiguration.staticHeight
        return when {
            aspectRatio != null -> {
                if (aspectRatio > 0.0f)
                    { (inlineView.width.div(aspectRatio)).toInt() }
                else {
                    Logger.write(
                        "Provided aspect ratio is not valid. GranifyInlineView will not expand",
                        Level.WARN
                    )
                    null
                }
            }
            staticHeight != null -> {
                // Scales the static height by the screen density relative to the configuration's
                // scaling factor.
                val densityMultiple = context.resources.configuration.densityDpi.div(
                    inlineConfiguration.DENSITY_DPI_SCALING_FACTOR
                )
                (staticHeight.times(densityMultiple)).toInt()
            }
            else -> {
                Logger.write(
                    "No aspect ratio or static height provided. GranifyInlineView will not expand",
                    Level.WARN
                )
                null
            }
        }
    }

    //redisplays the campaign in a recycled view that came back with the selected label
    internal fun checkIfCanBeRedisplayed(inlineView: GranifyInlineView) {
        // Acts only after wasRecycledCallback set the flag, so ordinary layout passes of other
        // views do nothing.
        if(!viewWasRecycled)
            return
        // Copied to a local because a mutable property cannot be smart-cast after the null check.
        val selectedViewLabelCopy = selectedViewLabel
        if(selectedViewLabelCopy != null) {
            val newViewLabel = inlineView.label
            if(newViewLabel != null && selectedViewLabelCopy == newViewLabel) {
                this.inlineView = inlineView
                postViewIdentificationLogic(inlineView)
                // Instant, because the campaign was already visible before recycling.
                displayInline(true)
            }
        }
    }

    internal fun expandInlineView(inlineView: GranifyInlineView?, height: Int, instant: Boolean = false) {
        inlineView?.apply {
            try {
                Logger.write("GranifyInlineView Invoking Expand Handler", Level.DEBUG)
                // Zero duration makes the animator jump straight to the target height.
                val duration = if (instant) 0L
                else {
                    sdkConfiguration.siteConfiguration.inlineAnimationDuration
                }
                // Each height the animator reports is passed to expand with the current
                // selectedViewLabel; if that label has been cleared by then, expand is skipped.
                animator.animateInlineViewToHeight(this, height, duration) { innerHeight ->
                    selectedViewLabel?.let { label ->
                        this.expand(innerHeight, label)
                    }
                }
            } catch (exception: Exception) {
                Logger.write("Unable to expand GranifyInlineView: ${exception.message}", Level.ERROR)
            }
        }
    }

    private fun collapseInlineView(inlineView: GranifyInlineView?) {
        inlineView?.apply {
            try {
                Logger.write("GranifyInlineView Invoking Collapse Handler", Level.DEBUG)
                val duration = sdkConfiguration.siteConfiguration.inlineAnimationDuration
                // Animates down to 0 with the site's configured duration, passing each reported
                // height to collapse.
                animator.animateInlineViewToHeight(
                    this,
                    0,
                    duration
                ) { height ->
                    this.collapse(height)
                }
            } catch (exception: Exception) {
                Logger.write("Unable to collapse GranifyInlineView: ${exception.message}", Level.ERROR)
            }
        }
    }

    internal fun insertWebView(height: Int) {
        inlineView?.apply {
            // Clears earlier children so repeated displays into the same view do not stack a
            // second copy of the web view.
            removeAllViewsInLayout()
            webView?.let {
                this.addView(
                    it,
                    width,
                    height
                )
            }
        }
    }

    private fun prepareAndLoadWebView() {
        // Without an assetURL the web view is created but nothing is loaded, so onPageFinished and
        // the config script may never run.
        webView = campaignWebViewProvider.getCampaignWebView(context)
        assetURL?.let {
            webView?.loadCampaignUrl(
                it,
                this,
                InlineWebViewDelegate(this, offerId)
            )
        }

        // Replaces any client set before; the config script reruns after every finished page load,
        // including reloads.
        webView?.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                executeConfigScript()
            }
        })
    }

    private fun identifyInlineView() {
        state.runSynced {
            // A label override held in state takes precedence over the configured label.
            inlineView = inlineViewIdentifier.identifyInlineView(state,
                it.overrideInlineViewLabelString ?: inlineConfiguration.inlineViewLabelString) {
                it.tryRedisplayRecycledViewCallback =
                    { checkIfCanBeRedisplayed(it) }
            }
        }
        // If no view matched, inlineView stays null and displayInline logs and returns false.
        inlineView?.let {
            postViewIdentificationLogic(it)
        }
    }

    private fun postViewIdentificationLogic(inlineView: GranifyInlineView) {
        selectedViewLabel = inlineView.label
        populateInlineView(inlineView)
        setKeyboardCaptureInWindow()
    }

    private fun populateInlineView(inlineView: GranifyInlineView) {
        inlineView.offerId = offerId
        // Clearing the reference forces identifyAndDisplay to look up a fresh view instead of
        // reusing the recycled one, and the flag enables checkIfCanBeRedisplayed.
        inlineView.wasRecycledCallback = {
            this.inlineView = null
            viewWasRecycled = true
            identifyAndDisplay(true)
        }
    }

    private fun identifyAndDisplay(instant: Boolean): Boolean {
        // An already-identified view is reused; identification only happens after hide, destroy or
        // recycling cleared it.
        if (inlineView == null) {
            identifyInlineView()
        }
        return displayInline(instant)
    }

    private fun setKeyboardCaptureInWindow() {
        if (!captureKeyboard)
            return
        state.runSynced {
            val window = it.page?.currentActivity?.window
            // FLAG_NOT_TOUCH_MODAL lets touches outside the window pass through, and clearing
            // FLAG_NOT_FOCUSABLE lets the window take focus, so the soft keyboard can reach the
            // web view.
            window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            )
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            webView?.isFocusableInTouchMode = true
            webView?.isFocusable = true
            webView?.isClickable = true
        }
    }

    /**
     * Collapse starts from the current view before the reference is dropped; the next show
     * identifies a view again.
     */
    override fun hide() {
        // First collapse the view
        collapseInlineView(inlineView)

        // Then clear the reference to the inlineView
        inlineView = null
    }

    override fun destroy() {
        // Collapses first, then drops the web view so no later script or insertion reaches it.
        hide()
        webView = null
    }

    override fun evaluateJavaScript(scriptSource: String) {
        // WebView methods must be called on the main thread; the script result is ignored.
        threadDispatcher.runOnMain {
            webView?.evaluateJavascript(scriptSource) {}
        }
    }

    override fun setCaptureKeyboardFlag(captureKeyboard: Boolean) {
        this.captureKeyboard = captureKeyboard
    }

    override val safeArea: SliderMargins?
        get() {
            return state.runSynced {
                // Null when there is no current page or it registered no safe-area callback.
                it.page?.safeAreaCallback?.invoke()
            }
        }

    /**
     * Inline campaigns follow the host layout, so safe-area changes need no handling here.
     */
    override fun onLayoutChange(safeArea: SliderMargins?) {

    }

    /**
     * Page type is read live from state by the pageType getter, so updates need no storage here.
     */
    override fun updatePageType(pageType: PageType) {

    }

    override val pageType: PageType?
        get() {
            return state.runSynced {
                it.page?.pageIdentifier?.pageType
            }
        }

    /**
     * Called from onPageFinished, so the script runs against the loaded campaign page.
     */
    private fun executeConfigScript() {
        evaluateJavaScript(configScript)
    }
}
