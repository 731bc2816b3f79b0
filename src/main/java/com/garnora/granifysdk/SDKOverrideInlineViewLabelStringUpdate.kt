package com.garnora.granifysdk

import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.state.State

internal class SDKOverrideInlineViewLabelStringUpdate(private val label: String?) : (State.Accessor) -> Unit
{
    override fun invoke(accessor: State.Accessor)
    {
        Logger.write("GranifyInlineViewLabel String overridden to: $label", Level.INFO)
        // A null label is stored as it is, so it replaces any earlier override instead of being
        // skipped.
        accessor.overrideInlineViewLabelString = label
    }
}
