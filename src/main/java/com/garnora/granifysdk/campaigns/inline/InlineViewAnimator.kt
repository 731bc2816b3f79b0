/*
 * Animates from an inline view's current height to a target, handing each step's height to a
 * callback rather than resizing the view.
 */
package com.garnora.granifysdk.campaigns.inline

import android.animation.ValueAnimator

import com.garnora.granifysdk.campaigns.inlineView.GranifyInlineView

internal class InlineViewAnimator{

  fun animateInlineViewToHeight(inlineView: GranifyInlineView?, targetHeight: Int, duration: Long, layoutCallback: (Int) -> Unit) {

    // With a null view, nothing animates and the callback never runs.
    inlineView?.let{view ->
      val animator = ValueAnimator.ofInt(view.height, targetHeight)
      animator.addUpdateListener { _ ->
        val value = animator.animatedValue as Int
        layoutCallback(value)
      }

      animator.apply{
        this.duration = duration
        start()
      }
    }

  }

}
