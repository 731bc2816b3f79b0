/*
 * Records the size the loaded inline campaign page reports, either a fixed height or an aspect
 * ratio, together with a label, on the inline controller's configuration. It then runs the base
 * class's no-argument finish handler.
 */
package com.garnora.granifysdk.campaigns.webview

import com.garnora.granifysdk.campaigns.inline.InlineViewController

internal class InlineWebViewDelegate(
    private val inlineViewController: InlineViewController,
    override val offerId: String?
): BaseWebViewDelegate(inlineViewController, offerId) {
    override fun campaignWebViewDidFinishLoading(height: Int, label: String) {
        inlineViewController.inlineConfiguration.staticHeight = height
        inlineViewController.inlineConfiguration.inlineViewLabelString = label
        // The configuration is written before the base handler runs, so anything it reads from
        // there already sees the reported values.
        campaignWebViewDidFinishLoading()
    }

    override fun campaignWebViewDidFinishLoading(aspectRatio: Float, label: String) {
        inlineViewController.inlineConfiguration.aspectRatio = aspectRatio
        inlineViewController.inlineConfiguration.inlineViewLabelString = label
        campaignWebViewDidFinishLoading()
    }
}
