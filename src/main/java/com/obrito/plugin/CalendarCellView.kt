/*
 * Draws one calendar day cell and keeps its look, click handling and accessibility text in step
 * with a CalendarCellData value. The init block inflates the layout and finds the child views, so
 * they exist before any call. bind stores the data and listener, sets both texts, then picks a
 * style method from cellType. markActive and markSelected copy the stored data with a new state
 * and call bind again through refresh. Each style method either enables or disables interaction,
 * takes colours from cellData.styling with a fixed fallback, shows or hides the circle, and most
 * of them rebuild the content description.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import java.text.SimpleDateFormat
import java.util.Locale

class CalendarCellView(context: Context) : ConstraintLayout(context) {
    private lateinit var centerContentView: AppCompatTextView
    private lateinit var headerContentView: AppCompatTextView
    private lateinit var eventMarkerView: AppCompatImageView
    private lateinit var circleView: ImageView // highlighted circle within our view
    private var clickListener: CellClickListener? = null
    /**
     * A fixed US locale keeps day and month names in the spoken description in English whatever
     * the device locale.
     */
    private val dateFormat = SimpleDateFormat("EEE, MMMM d yyyy", Locale.US)
    lateinit var cellData: CalendarCellData
    private val fullAlpha = 255

    /**
     * Each style sets only the properties it touches, so visibility and alpha left by an earlier
     * style stay as they were.
     */
    fun bind(data: CalendarCellData, listener: CellClickListener?) {
        cellData = data
        clickListener = listener
        centerContentView.text = data.primaryText
        headerContentView.text = data.headerText

        when (data.cellType) {
            CellState.WEEKDAY -> applyWeekdayStyle()
            CellState.ACTIVE -> applyActiveStyle()
            CellState.SELECTED -> applySelectedStyle()
            CellState.DISABLED -> applyDisabledStyle()
            CellState.HIDDEN -> applyHiddenStyle()
            else -> { }
        }

        // The marker is only ever shown here; it is hidden only by the weekday and hidden styles.
        if (data.hasEvent) {
            showEventMarker()
        }
    }

    /**
     * Makes the cell reachable by accessibility services, and routes taps through onCellClicked to
     * the stored listener.
     */
    fun setupClickListener() {
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        setOnClickListener { onCellClicked(it) }
        isClickable = true
        isFocusable = true
    }

    /**
     * The reverse of setupClickListener, and it also hides the highlight circle so a cell that
     * cannot be tapped never shows it.
     */
    fun disableInteraction() {
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        setOnClickListener(null)
        isClickable = false
        isFocusable = false
        circleView.visibility = View.GONE
    }

    enum class CellState {
        WEEKDAY, ACTIVE, SELECTED, DISABLED, HIDDEN
    }
    fun applyHiddenStyle() {
        disableInteraction()
        headerContentView.visibility = View.GONE
        centerContentView.visibility = View.GONE
        eventMarkerView.visibility = View.GONE
    }

    /**
     * Requires an earlier bind, because cellData is lateinit and reading it first throws. The
     * listener is reused because refresh passes the stored one back to bind.
     */
    fun markActive() {
        cellData = cellData.copy(cellType = CellState.ACTIVE)
        refresh()
    }

    fun markSelected() {
        cellData = cellData.copy(cellType = CellState.SELECTED)
        refresh()
    }

    /**
     * The checks run in order: a cell that is both a due date and the current day gets the event
     * style and no today circle.
     */
    fun applyActiveStyle() {
        setupClickListener()
        when {
            cellData.isDueDate -> applyEventStyle()
            cellData.isCurrentDay -> applyTodayStyle()
            else -> {
                val activeColor = cellData.styling?.onSurfaceColor ?: Color.BLACK
                centerContentView.setTextColor(activeColor)
                headerContentView.setTextColor(activeColor)
                circleView.visibility = View.GONE
                updateContentDescription()
            }
        }
    }

    fun applyDisabledStyle() {
        disableInteraction()
        // When styling is null the text falls back to light gray; the 0.38 alpha then dims
        // whichever colour was chosen.
        val disabledColor = cellData.styling?.onSurfaceColor ?: Color.LTGRAY
        centerContentView.setTextColor(disabledColor)
        centerContentView.alpha = 0.38f
        headerContentView.setTextColor(disabledColor)
        headerContentView.alpha = 0.38f
    }

    fun applyEventStyle() {
        circleView.visibility = View.GONE
        // No circle is drawn; a due date stands out only by its primary-coloured text.
        val bodyTextColor = cellData.styling?.primaryColor ?: Color.BLACK
        headerContentView.setTextColor(bodyTextColor)
        centerContentView.setTextColor(bodyTextColor)
        updateContentDescription()
    }

    fun refresh() {
        bind(cellData, clickListener)
    }

    fun showEventMarker() {
        // Tints the marker with the success colour, or with green when styling is null.
        val appearance = ( (cellData.styling?.successColor) ?: Color.GREEN)
        eventMarkerView.setColorFilter(appearance)
        eventMarkerView.visibility = View.VISIBLE
    }

    fun applySelectedStyle() {
        setupClickListener()
        // The circle is filled with the primary colour and the text uses onPrimary so it stays
        // readable on that fill.
        val colorPrimary = (cellData.styling?.primaryColor) ?: Color.GREEN
        val textColorOnColorPrimary = (cellData.styling?.onPrimaryColor) ?: Color.WHITE

        // Update circle fill color
        circleView.setColorFilter(colorPrimary) // Set the fill color
        circleView.visibility = View.VISIBLE

        // Make text inside the circle visible
        centerContentView.setTextColor(textColorOnColorPrimary)
        headerContentView.setTextColor(textColorOnColorPrimary)
        updateContentDescription()
    }
    fun applyTodayStyle() {
        val toDayColor = cellData.styling?.onQuaternaryColor ?: Color.BLACK
        centerContentView.setTextColor(toDayColor)
        headerContentView.setTextColor(toDayColor)
        // Today gets a circle in the quaternary colour; see getQuaternaryColor for its fallback.
        circleView.setColorFilter(getQuaternaryColor())
        circleView.visibility = View.VISIBLE
        updateContentDescription()
    }

    /**
     * Weekday headers cannot be tapped. The header text and marker use INVISIBLE rather than GONE
     * so they keep their space and the row lines up with the date cells.
     */
    fun applyWeekdayStyle() {
        disableInteraction()
        val weekdayTextColor = cellData.styling?.primaryColor ?: Color.BLACK
        centerContentView.setTextColor(weekdayTextColor)
        headerContentView.visibility = View.INVISIBLE
        eventMarkerView.visibility = View.INVISIBLE
    }

    /**
     * Returns early when date is null, leaving the previous description unchanged. The selected
     * state wins over today: a selected cell reads as the formatted date followed by ". selected",
     * today reads as the date followed by ", today", and any other cell reads as headerText, a
     * comma, then the date.
     */
    fun updateContentDescription() {
        val cellDate = cellData.date ?: return
        val formattedDate = dateFormat.format(cellDate)
        val baseDescription = cellData.headerText
        val finalDescription: String
        when {
            cellData.cellType == CellState.SELECTED ->
                finalDescription = String.format("%s%s", formattedDate, ". selected")
            cellData.isCurrentDay ->
                finalDescription = String.format("%s%s", formattedDate, ", today")
            else -> {
                finalDescription = String.format("%s, %s", baseDescription, formattedDate)
            }
        }
        contentDescription = finalDescription
    }

    private fun getQuaternaryColor(): Int {
        val color = cellData.styling?.quaternaryColor
        // Both a null colour and -1 fall back to light gray.
        return if (color == null || color == -1) Color.LTGRAY else color
    }

    private fun onCellClicked(view: View) {
        // The cast holds because this method is only set as the click handler of this view in
        // setupClickListener.
        clickListener?.onCellClick(view as CalendarCellView)
    }

    interface CellClickListener {
        fun onCellClick(cell: CalendarCellView)
    }

    init {
        // attachToRoot is true, so the inflated children become children of this layout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.sypi_calendar_cell_view, this, true)
        centerContentView = findViewById(R.id.tvCenterContent)
        headerContentView = findViewById(R.id.tvHeaderContent)
        eventMarkerView = findViewById(R.id.ivEventMarker)
        circleView = findViewById(R.id.ivCircle)
        // On screens under 300 dpi both texts shrink to 13sp and 10sp; this runs once, at
        // construction.
        if (resources.displayMetrics.densityDpi < 300) {
            centerContentView.textSize = 13f
            headerContentView.textSize = 10f
        }
    }
}
