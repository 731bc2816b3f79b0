package com.garnora.granifysdk.campaigns.inlineView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.garnora.granifysdk.helpers.InlineWasDetachedNotifier
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger

class GranifyInlineView(activityContext: Context, attributeSet: AttributeSet): FrameLayout(activityContext, attributeSet) {
  @get:Synchronized
  @set:Synchronized
  internal var offerId: String? = null

  @get:Synchronized
  @set:Synchronized
  internal var wasRecycledCallback: (() -> Unit)? = null

  @get:Synchronized
  @set:Synchronized
  internal var tryRedisplayRecycledViewCallback: (() -> Unit)? = null

  @get:Synchronized
  @set:Synchronized
  internal var specialCaseAncestor: View? = null

  @get:Synchronized
  internal var label: GranifyInlineViewLabel? = null
    private set

  fun setLabel(label: GranifyInlineViewLabel) {
    val existingLabel = this.label
    this.label = label

    // A new label on a view that still holds an offer inside a list ancestor
    // means the view was recycled and has to be cleared first.
    if (this.offerId != null && label != existingLabel && this.label != null && this.specialCaseAncestor != null) {
      // The old offer is cleared, then the owner looks again for the view to show it in, which
      // may be this one under its new label.
      prepareRecycledViewForRedisplay()
    } else {
      // Any other label change, including the first label, lets the owner try to show content in
      // this view.
      this.tryRedisplayRecycledViewCallback?.invoke()
    }
  }

  private var expandHandler: ((GranifyInlineView, Int) -> Unit)? = null

  fun setExpandHandler(expandHandler: (GranifyInlineView, Int) -> Unit) {
    this.expandHandler = expandHandler
  }

  private var collapseHandler: ((GranifyInlineView, Int) -> Unit)? = null

  fun setCollapseHandler(collapseHandler: (GranifyInlineView, Int) -> Unit) {
    this.collapseHandler = collapseHandler
  }

  /**
   * The default callback publishes a detach only while an offer is shown. A view with no offerId
   * stays silent.
   */
  @get:Synchronized
  @set:Synchronized
  internal var wasDetachedCallback: () -> Unit = {
    offerId?.let { offerId ->
      Logger.write("GranifyInlineView: $label no longer in view", Level.DEBUG)
      InlineWasDetachedNotifier.publish(offerId)
    }
  }

  internal fun expand(toHeight: Int, label: GranifyInlineViewLabel) {
    // Expansions requested for an older label are dropped, so a recycled view is not resized for
    // content it no longer holds.
    if (labelStillValid(label)) {
      this.expandHandler?.invoke(this, toHeight)
    }
  }

  private fun labelStillValid(label: GranifyInlineViewLabel): Boolean {
    return label == this.label
  }

  internal fun collapse(toHeight: Int) {
    collapseHandler?.invoke(this, toHeight)
  }

  override fun onFinishTemporaryDetach() {
    super.onFinishTemporaryDetach()
    tryRedisplayRecycledViewCallback?.invoke()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Inside a list ancestor, row detaches are normal recycling. The listener on the ancestor
    // reports the detach instead.
    if (this.specialCaseAncestor == null) {
      wasDetachedCallback()
    }
  }

  // Special case ancestors are RecyclerViews and ListViews.
  // This method and its listener detect whether the app's RecyclerView
  // or ListView (if any) that this GranifyInlineView is a descendant of
  // has been detached from the window.
  internal fun checkForSpecialCaseAncestor() {
    val ancestor = findSpecialCaseAncestor()
    this.specialCaseAncestor = ancestor

    ancestor?.let { specialCaseAncestor ->

      if (!ViewCompat.isAttachedToWindow(specialCaseAncestor)) {
        // The ancestor is already detached and no detach event will follow, so the detach is
        // reported now.
        this.wasDetachedCallback()
      } else {

        specialCaseAncestor.addOnAttachStateChangeListener( object: OnAttachStateChangeListener {
          override fun onViewAttachedToWindow(v: View) { }

          override fun onViewDetachedFromWindow(v: View) {
            // The listener removes itself before reporting, so it fires at most once per
            // registration.
            specialCaseAncestor.removeOnAttachStateChangeListener(this)
            wasDetachedCallback()
          }
        })

      }
    }
  }

  private fun findSpecialCaseAncestor(): View? {
    var parent = parent

    while (parent != null) {
      if (parent is RecyclerView || parent is ListView) {
        return parent as? View
      }
      parent = parent.parent
    }

    return null
  }

  internal fun detachFromWindow() {
    onDetachedFromWindow()
  }

  private fun prepareRecycledViewForRedisplay() {
    collapse(0)
    val wasRecycled = this.wasRecycledCallback
    // Clearing offerId keeps a later detach from publishing the old offer again.
    this.offerId = null
    this.wasRecycledCallback = null
    removeAllViews()
    // Run last, so the owner may show its campaign in this view again.
    wasRecycled?.invoke()
  }
}
