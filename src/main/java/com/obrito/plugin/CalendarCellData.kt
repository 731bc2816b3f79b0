/*
 * Carries the data for one calendar cell; date and styling may be null, and only cellType can be
 * reassigned.
 */
package com.obrito.plugin

import java.util.Date

data class CalendarCellData(
        val date: Date?,
        var cellType: CalendarCellView.CellState,
        val headerText: String = "",
        val primaryText: String = "",
        val hasEvent: Boolean = false,
        val isDueDate: Boolean = false,
        val isCurrentDay: Boolean = false,
        val styling: FormStyle?
)
