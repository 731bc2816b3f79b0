/*
 * A credit decision presenter whose dismissal finishes the current activity.
 */
package com.obrito.plugin

class ContinueFlowStep(sypi: PlugInCore, resp: ApplicationResult) : CreditDecisionPresenter(sypi, resp)
{
    override fun dismissDecision()
    {
        session.screenController.finishActivity()
    }
}
