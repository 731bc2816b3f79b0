/*
 * A card that inflates one layout holding an activity header, a container of transaction rows, a
 * spinner, error and retry text, a statements link group and a paperless footer. bindStyle applies
 * colours and stores the header and footer preferences from Style. showLoading and showError hide
 * the footer and make the header non-clickable. showTransactions rebuilds the rows and restores
 * those stored preferences, so bindStyle should run before it. Retry taps go to listener.onRetry.
 */
package com.obrito.plugin.coreviews

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.core.widget.TextViewCompat
import com.obrito.plugin.FormStyle
import com.obrito.plugin.ConfigManager2
import com.obrito.plugin.ContentItem
import com.obrito.plugin.PaperlessCardFooter
import com.obrito.plugin.R
import com.obrito.plugin.Transaction
import com.obrito.plugin.TransactionItemView

class TransactionCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {

    internal val groupViewStatement: Group
    internal val paperlessViewHolder: PaperlessCardFooter

    internal val tvPaperlessLabel: TextView
    internal val ivPaperlessCaret: ImageView
    internal val tvViewStatementsLink: TextView

    internal val tvActivityLabel: TextView
    internal val tvActivityMessage: TextView
    internal val tvActivityError: TextView
    internal val tvActivityRetry: TextView

    internal val transactionsContainer: ViewGroup
    internal val activityCardView: CardView
    internal val activityCardDivider: View

    internal val activityProgressView: ProgressBar

    /**
     * Styled header preference: bindStyle sets it and showTransactions applies it again after
     * showLoading or showError turned the header off.
     */
    internal var isActivityHeaderClickable = true

    /**
     * Hold the styled footer preferences so showTransactions can restore them after showLoading or
     * showError hid them.
     */
    internal var isPaperlessShown = true
    internal var isStatementsShown = true

    /**
     * Stays null until a presenter assigns it; retry taps before that are ignored because of the
     * safe call.
     */
    var listener: Listener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_card_activity, this, true)
        // The card fills its parent's width and wraps its height; a parent may replace these
        // params when it adds the view.
        this.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        groupViewStatement = findViewById(R.id.groupViewStatement)
        paperlessViewHolder = PaperlessCardFooter(findViewById(R.id.paperlessCardFooter))

        tvPaperlessLabel = findViewById(R.id.tvPaperlessLabel)
        ivPaperlessCaret = findViewById(R.id.ivPaperlessCaret)
        tvViewStatementsLink = findViewById(R.id.tvViewStatementsLink)

        tvActivityLabel = findViewById(R.id.tvActivityLabel)
        tvActivityMessage = findViewById(R.id.tvActivityMessage)
        tvActivityError = findViewById(R.id.tvActivityError)
        tvActivityRetry = findViewById(R.id.tvActivityRetry)
        tvActivityRetry.setOnClickListener { listener?.onRetry() }

        // This container under the activityMessage id holds the generated transaction rows,
        // separate from tvActivityMessage.
        transactionsContainer = findViewById(R.id.activityMessage)
        activityCardView = findViewById(R.id.activityCard)
        activityCardDivider = findViewById(R.id.activity_card_divider)

        activityProgressView = findViewById(R.id.activityProgressView)
    }

    fun bindStyle(style: Style) {
        style.cardStyle.apply {
            applyIndeterminateTint(activityProgressView)
            applySurfaceBackground(activityCardView)
        }
        style.labelStyle.applyLinkStyle(tvActivityLabel)
        style.messageStyle.applyLinkStyle(tvActivityMessage)
        style.errorStyle.applyLinkStyle(tvActivityError)

        style.retryStyle.applyTextColor(tvActivityRetry)
        // Tints the retry text's compound drawable with the card's primary colour so the icon
        // matches the style.
        TextViewCompat.setCompoundDrawableTintList(tvActivityRetry, ColorStateList.valueOf(style.cardStyle.primaryColor))

        // The preferences are stored before they are applied, so a later showTransactions can
        // bring the footers back after loading or error hid them.
        isPaperlessShown = style.isPaperlessVisible
        isStatementsShown = style.isStatementsVisible
        setPaperlessVisible(isPaperlessShown)
        setStatementsVisible(isStatementsShown)

        isActivityHeaderClickable = style.isHeaderClickable
        paperlessViewHolder.applyStyle(style.sharedState)
    }

    fun showTransactions(transactions: List<Transaction>, config: ConfigManager2) {
        activityProgressView.visibility = View.GONE
        tvActivityRetry.visibility = View.GONE
        tvActivityError.visibility = View.GONE

        // Old rows are cleared first, so repeated refreshes replace the list instead of adding to
        // it.
        transactionsContainer.removeAllViews()
        if (transactions.isNotEmpty()) {
            tvActivityMessage.visibility = View.GONE
            transactionsContainer.visibility = View.VISIBLE
            // An explicit iterator lets the loop detect the final element through hasNext without
            // tracking indexes.
            val iterator = transactions.iterator()
            while (iterator.hasNext()) {
                val each = iterator.next()
                val row = TransactionItemView(context)
                row.applyTheme(config)
                // childCount is read before addView, giving a 0-based position: with three
                // transactions the rows get 0, 1 and 2, and only the row at 2 hides its divider.
                row.bind(each, transactionsContainer.childCount, config)
                transactionsContainer.addView(row)
                // The last row has no divider below it
                if (!iterator.hasNext()) {
                    row.hideDivider()
                }
            }
        } else {
            // An empty list shows the message text instead of an empty container.
            tvActivityMessage.visibility = View.VISIBLE
            transactionsContainer.visibility = View.GONE
        }

        // Loading and error turn the header and footer off, so the styled values are applied again here.
        setActivityHeaderClickable(isActivityHeaderClickable)
        activityCardDivider.visibility = View.VISIBLE
        setStatementsVisible(isStatementsShown)
        setPaperlessVisible(isPaperlessShown)
    }

    fun showError() {
        transactionsContainer.visibility = View.GONE
        activityProgressView.visibility = View.GONE
        tvActivityMessage.visibility = View.GONE
        tvActivityError.visibility = View.VISIBLE
        tvActivityRetry.visibility = View.VISIBLE
        activityCardDivider.visibility = View.GONE

        // Unlike showLoading, this leaves the statements group at its current visibility and hides
        // only the paperless footer.
        paperlessViewHolder.hide()

        setActivityHeaderClickable(false)
    }

    fun showLoading() {
        activityProgressView.visibility = View.VISIBLE
        tvActivityError.visibility = View.GONE
        tvActivityRetry.visibility = View.GONE
        tvActivityMessage.visibility = View.GONE
        transactionsContainer.visibility = View.GONE
        // Loading hides the statements link together with the footer; showTransactions restores it
        // from isStatementsShown.
        groupViewStatement.visibility = View.GONE
        activityCardDivider.visibility = View.GONE

        paperlessViewHolder.hide()

        setActivityHeaderClickable(false)
    }

    fun setActivityHeaderClickable(enable: Boolean) {
        tvActivityLabel.isClickable = enable
        tvActivityLabel.isFocusable = enable

        if (enable) {
            // The end (right) compound drawable is a chevron that marks the label as tappable;
            // passing 0 for the other positions means no drawable there.
            tvActivityLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sypi_chevron_right, 0)
        } else {
            // Passing all zeros removes every compound drawable, so the chevron disappears when
            // the header is not clickable.
            tvActivityLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    fun setStatementsVisible(show: Boolean) {
        if (show) {
            groupViewStatement.visibility = View.VISIBLE
        } else {
            groupViewStatement.visibility = View.GONE
        }
    }

    fun setPaperlessVisible(show: Boolean) {
        if (show) {
            paperlessViewHolder.show()
        } else {
            paperlessViewHolder.hide()
        }
    }

    /**
     * Supplies what bindStyle needs: text styles, the card colours, footer and header preferences,
     * and the shared config that showTransactions and the paperless footer use.
     */
    interface Style {
        val sharedState: ConfigManager2
        val cardStyle: FormStyle
        val isPaperlessVisible: Boolean
        val isHeaderClickable: Boolean
        val messageStyle: ContentItem
        val labelStyle: ContentItem
        val isStatementsVisible: Boolean
        val errorStyle: ContentItem
        val retryStyle: ContentItem
    }

    /**
     * Adds onRetry to the paperless footer's callbacks, so one listener handles both the footer
     * and the retry text.
     */
    interface Listener : PaperlessCardFooter.PaperlessFooterListener {
        fun onRetry()
    }
}
