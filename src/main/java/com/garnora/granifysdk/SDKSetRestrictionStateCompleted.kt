package com.garnora.granifysdk

import com.garnora.granifysdk.models.RestrictionState

internal class SDKSetRestrictionStateCompleted(private val sdk: SDK, private val restrictionState: RestrictionState) : () -> String
{
    // The restriction state appears in the message through its string form.
    override fun invoke(): String = "Completed: setRestrictionState (state: $restrictionState)"
}
