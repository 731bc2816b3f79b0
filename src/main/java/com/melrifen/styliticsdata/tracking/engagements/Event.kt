package com.melrifen.styliticsdata.tracking.engagements

enum class Event(val value: String) {
    LOAD("load"),
    VIEW("view"),

    // Call when an user swaps details within itemCard to an alternative product
    SWAP("swap"),

    // Call when an user hovers over a widget
    HOVER("hover"),

    // Call when user clicks on any element within a widget.
    CLICK("click"),
    VISIT("visit"),
    ADD_TO_CART("add-to-cart"),
    JUMPLINK("jumplink");

    companion object {
        /**
         * LOAD and JUMPLINK are the only events excluded from content tracking.
         */
        fun skipForContentTracking(event: Event) =
            event == LOAD || event == JUMPLINK
    }
}
