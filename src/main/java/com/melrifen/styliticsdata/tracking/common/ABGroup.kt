/*
 * Lists the A/B test groups, each with the string it carries.
 */
package com.melrifen.styliticsdata.tracking.common

enum class ABGroup(val value: String){
    INELIGIBLE("ineligible"),
    CONTROL("control"),
    PRESENT("present")
}
