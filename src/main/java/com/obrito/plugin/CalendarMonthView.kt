/*
 * A ConstraintLayout that shows one month as a GridLayout of seven weekday header cells followed
 * by 42 day cells covering six weeks. setData must run before anything else: it stores the
 * CalendarViewData, the listener and the month offset that the lateinit fields and every helper
 * read. It then clears the grid and rebuilds the label, the navigation buttons and all cells. Each
 * day cell's state comes from its month, the selected date and today, and it is also flagged for
 * due date, events and today. selectedCell is shared by cell building, click handling and
 * setSelectedDate.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalendarMonthView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    private lateinit var controlTabs: LinearLayout
    private lateinit var backButton: ImageView
    private lateinit var monthLabel: TextView
    private lateinit var nextButton: ImageView
    private lateinit var monthGrid: GridLayout
    private lateinit var calendarViewData: CalendarViewData
    private lateinit var listener: MonthViewListener
    /**
     * Stays null until setData; only the value 0 disables the back button.
     */
    private var monthOffset: Int? = null
    /**
     * When set, buildCalendarDays uses it as today instead of reading the clock, so it must be set
     * before setData to affect the built cells.
     */
    private var todaysCalendar: Calendar? = null

    init {
        inflate(context, R.layout.sypi_month_view, this).apply {
            controlTabs = findViewById(R.id.llMonthViewControlTabs)
            backButton = findViewById(R.id.ivBackButton)
            monthLabel = findViewById(R.id.tvMonthLabel)
            nextButton = findViewById(R.id.ivNextButton)
            monthGrid = findViewById(R.id.glMonthGrid)
        }
    }

    /**
     * The cell currently drawn as selected. It is set while building when a cell comes out
     * SELECTED, replaced on click, and cleared by setSelectedDate.
     */
    private var selectedCell: CalendarCellView? = null

    /**
     * Six rows of seven days. A 31-day month starting on a Saturday needs 6 leading days plus 31,
     * or 37 cells, so 42 fits every month.
     */
    private val cellCount = 42
    /**
     * The "d" pattern gives an unpadded day of month, for example "5" rather than "05".
     */
    private val dayFormat = SimpleDateFormat("d", Locale.US)
    /**
     * The list is Sunday-first to match the leading-day count in buildCalendarDays; only each
     * name's first letter is displayed.
     */
    private val weekdayNames = listOf(
        "Sunday", "Monday", "Tuesday",
        "Wednesday", "Thursday", "Friday", "Saturday"
    )
    private fun setMonthLabel(date: Date) {
        val monthText = DateHelper.formatMonthOffset(date, 0)
        // Falls back to black when there is no style service or it returns no styles.
        val color = calendarViewData.styleService?.getStyles()?.onSurfaceColor ?: Color.BLACK
        monthLabel.setTextColor(color)
        monthLabel.text = monthText
        monthLabel.contentDescription = monthText
    }

    private fun createCellListener(): CalendarCellView.CellClickListener =
        object : CalendarCellView.CellClickListener {
            override fun onCellClick(ccv: CalendarCellView) {
                // Tapping the already-selected cell returns early, so the listener is not told
                // twice about the same day.
                if (selectedCell == ccv) return
                // The previous selection reverts to the active look before the new cell is marked.
                selectedCell?.markActive()
                ccv.markSelected()
                selectedCell = ccv
                listener.onDaySelected(ccv.cellData)
            }
        }

    private fun getDueLabel(date: Date): String {
        val label = calendarViewData.styleService
            ?.getContent("payment", "selectDate", "calendarDueDateLabel")
            ?.getValue() ?: "DUE"
        // The label, or "DUE" when the content lookup yields nothing, is returned only for the day
        // equal to dueDate; every other day gets an empty string.
        return if (isWithinMonth(date)) label else ""
    }

    private fun isWithinMonth(date: Date): Boolean {
        return DateHelper.isSameDay(calendarViewData.dueDate, date)
    }

    // With pending transactions, a day only has an event if a transaction also matches it
    private fun hasEvent(date: Date): Boolean {
        calendarViewData.pendingTransactions.let {
            // Equality here is structural, so any empty list takes this branch, and only the range
            // and the event dates decide.
            if (it == emptyList<Transaction>()) return !isOutOfRange(date) && calendarViewData.events.any {
                DateHelper.isSameDay(
                    it,
                    date
                )
            }
            // Otherwise a matching event date is not enough: a pending transaction whose
            // postedDate matches the same day is also required.
            return !isOutOfRange(date) && calendarViewData.events.any {
                DateHelper.isSameDay(
                    it,
                    date
                )
            } && it.any { DateHelper.isSameDateString(it.postedDate, date) }
        }
    }

    private fun isOutOfRange(date: Date): Boolean {
        // True for the leading and trailing grid days that fall in the neighbouring months of
        // referenceDate.
        return !DateHelper.isSameMonth(calendarViewData.referenceDate, date)
    }

    private fun isSelectedDate(date: Date): Boolean {
        return DateHelper.isSameDay(calendarViewData.currentSelectedDate, date)
    }

    /**
     * The only effect is clearing an existing selection when newSelectedDate lies in a different
     * month from referenceDate. A date in the same month, or no current selection, changes
     * nothing, and no cell is marked for the new date here.
     */
    fun setSelectedDate(newSelectedDate: Date) {
        if (selectedCell != null) {
            if (DateHelper.isSameMonth(calendarViewData.referenceDate, newSelectedDate)) return
            if (!DateHelper.isSameMonth(
                    calendarViewData.referenceDate,
                    newSelectedDate
                )
            ) {
                selectedCell?.markActive()
                selectedCell = null
            }
        }
    }

    fun setTodaysDate(cal: Calendar) {
        this.todaysCalendar = cal
    }

    private fun updateNavigationButtons() {
        val color = calendarViewData.styleService?.getStyles()?.onSurfaceColor ?: Color.BLACK
        nextButton.setOnClickListener { listener.onNextMonth() }
        nextButton.setColorFilter(color)

        // At offset 0 the back button loses its click listener and is greyed and disabled, so the
        // first month cannot page earlier.
        if (monthOffset == 0) {
            backButton.setOnClickListener(null)
            backButton.setColorFilter(Color.LTGRAY)
            backButton.isEnabled = false
        } else {
            backButton.isEnabled = true
            backButton.setOnClickListener { listener.onPreviousMonth() }
            backButton.setColorFilter(color)
        }
    }

    // Fills six weeks of cells, starting on the Sunday on or before the first of the month
    private fun buildCalendarDays(date: Date): List<CalendarCellData> {
        val days = mutableListOf<CalendarCellData>()
        val referenceCal: Calendar = DateHelper.rollToNextDayIfLate(Calendar.getInstance())
        referenceCal.time = date
        // Falls back to the current time, adjusted by rollToNextDayIfLate, when setTodaysDate was
        // never called.
        val today: Calendar = todaysCalendar ?: DateHelper.rollToNextDayIfLate(Calendar.getInstance())
        val calendar: Calendar = DateHelper.rollToNextDayIfLate(Calendar.getInstance())
        calendar.time = referenceCal.time
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. If the 1st is a Wednesday (4), leading is
        // 3 and the calendar steps back to the preceding Sunday.
        val leading = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        calendar.add(Calendar.DAY_OF_MONTH, -leading)

        // Exactly 42 cells are produced, one day apart. Each cell takes the date the working
        // calendar holds at that point.
        while (days.size < cellCount) {
            val cell = createDayCell(
                startPoint = referenceCal,
                today = today,
                workingCalendar = calendar
            )
            days.add(cell)
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        return days
    }

    private fun formatDate(date: Date): String = dayFormat.format(date)


    /**
     * The data and listener are stored first because the label, buttons and cells read them.
     * removeAllViews keeps a repeat call from appending a second month, and headers go in before
     * day cells so they take grid positions 0–6.
     */
    fun setData(cvd: CalendarViewData, listener: MonthViewListener, i: Int) {
        calendarViewData = cvd
        this.listener = listener
        monthOffset = i
        monthGrid.removeAllViews()
        setMonthLabel(cvd.referenceDate)
        updateNavigationButtons()
        addWeekdayHeaders()
        addDayCells(cvd.referenceDate)
    }

    private fun addWeekdayHeaders() {
        weekdayNames.forEachIndexed { index, day ->
            val calCellData = createWeekdayCell(day)
            val c = CalendarCellView(context)
            // Header cells are bound with no click listener.
            c.bind(calCellData, null)
            setCellLayout(c)
            monthGrid.addView(c, index)
        }

    }

    private fun addDayCells(date: Date) {
        val data = buildCalendarDays(date)
        data.forEach { data ->
            val c = CalendarCellView(context)
            // Remembering the cell built as SELECTED lets the first tap on another cell un-mark
            // it.
            if (data.cellType == CalendarCellView.CellState.SELECTED) selectedCell = c
            c.bind(data, createCellListener())
            setCellLayout(c, )
            monthGrid.addView(c)
        }
    }

    private fun createDayCell(
        startPoint: Calendar,
        today: Calendar,
        workingCalendar: Calendar
    ): CalendarCellData {

        val date = workingCalendar.time
        val startDate: Date = startPoint.time
        val todayDate: Date = today.time
        // The order of the checks matters. An out-of-month date is HIDDEN even if it is the
        // selected date. A selected date stays SELECTED even if it is before today, and other
        // in-month days before today become DISABLED.
        val state = when {
            isOutOfRange(date) -> CalendarCellView.CellState.HIDDEN
            isSelectedDate(date) -> CalendarCellView.CellState.SELECTED
            isAvailable(startDate, todayDate, date) -> CalendarCellView.CellState.ACTIVE
            else -> CalendarCellView.CellState.DISABLED
        }

        val dueLabel = getDueLabel(date)
        val eventLabel = formatDate(date)
        val hasEvent = hasEvent(date)
        // Despite the name, this is true only for the single day equal to dueDate.
        val isWithinDueMonth = isWithinMonth(date)
        val isToday = isSameDay(todayDate, date)
        return CalendarCellData(
            date = date,
            cellType = state,
            headerText = dueLabel,
            primaryText = eventLabel,
            hasEvent = hasEvent,
            isDueDate = isWithinDueMonth,
            isCurrentDay = isToday,
            styling = calendarViewData.styleService?.getStyles()
        )
    }

    private fun createWeekdayCell(day: String): CalendarCellData {
        return CalendarCellData(
            date = null,
            cellType = CalendarCellView.CellState.WEEKDAY,
            headerText = "",
            primaryText = day.first().toString(),
            hasEvent = false,
            isDueDate = false,
            isCurrentDay = false,
            styling = calendarViewData.styleService?.getStyles()
        )
    }

    private fun isSameDay(date: Date, date1: Date): Boolean = DateHelper.isSameDay(date, date1)

    /**
     * A date is available when it is in the same month as the first argument and not before the
     * second; createDayCell passes the reference date and today.
     */
    private fun isAvailable(date: Date, date1: Date, date2: Date) =
        DateHelper.isSameMonth(date, date2) && !DateHelper.isBefore(
            date2,
            date1
        )

    private fun setCellLayout(
        childView: CalendarCellView,
    ) {
        // Every cell gets weight 1 in both directions, so cells share the grid space evenly.
        val rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f)
        val columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f)
        childView.layoutParams = GridLayout.LayoutParams(rowSpec, columnSpec).apply {
            setMargins(2, 2, 2, 2)
            setGravity(Gravity.FILL)
        }
    }

    /**
     * onDaySelected comes from cell taps; onPreviousMonth and onNextMonth come from the navigation
     * buttons.
     */
    interface MonthViewListener {
        fun onDaySelected(data: CalendarCellData)
        fun onPreviousMonth()
        fun onNextMonth()
    }
}
