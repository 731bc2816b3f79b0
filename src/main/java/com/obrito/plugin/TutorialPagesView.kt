/*
 * Runs a tutorial flow over the given pages. When bound, it sets the toolbar title from the
 * more-menu tutorials config ref, and when the flow ends it finishes the screen controller.
 */
package com.obrito.plugin

class TutorialPagesView
    (tutorialPages: List<BaseStyledCell>,
     sypi: PlugInCore

    ): BaseTutorialFlow(
    tutorialPages,
    sypi), CardBinder {

    // ------------------------------------------------------------------
    // CardBinder
    // ------------------------------------------------------------------
    override fun bindView(toolbarControl: ToolbarController) {
        toolbarControl.setTitle(sypi.networkClient.getRef("more", "menu", "tutorials").value)
    }

    override fun onFinished() {
        sypi.screenController.finish()
    }
}
