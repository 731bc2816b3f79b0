/*
 * A full-screen view that shows either a list of billing statements or a message in their place.
 * Call applyStyles before any row is created, because each view holder reads changeInTerms, a
 * lateinit, and the colours when it is built. setStatements decides between the list and the
 * no-statements message, and setMessageText shows a message with its first sentence in bold and a
 * larger size. Tapping a row passes its BillingCycle to the listener set through setListener. The
 * progress bar is shown and hidden on its own, apart from the switch between list and message.
 */
package com.obrito.plugin

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

@SuppressLint("ViewConstructor")
internal class StatementsView(context: Context) : FrameLayout(context) {
    private val adapter: StatementsAdapter
    private val statementsList: RecyclerView
    private val progressView: ProgressBar
    private val messageBodyView: TextView
    private val layoutManager: LinearLayoutManager
    /**
     * These are defaults until applyStyles overrides them; rows built before that keep these
     * colours.
     */
    private var primaryColor = Color.GREEN
    private var secondaryColor = Color.GRAY
    private var listener: ValueListener? = null
    /**
     * StatementViewHolder reads this in its init, so building a holder before applyStyles throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var changeInTerms: String
    private var noStatementsText = ""
    /**
     * Holds the last non-null message given to setMessageText, without the added newlines or
     * spans.
     */
    var statementMessageText = ""

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        inflate(context, R.layout.sypi_statements, this)
        layoutManager = LinearLayoutManager(getContext())
        messageBodyView = findViewById(R.id.tvMessageBody)
        statementsList = findViewById(R.id.statementsList)
        progressView = findViewById(R.id.statementProgressView)
        adapter = StatementsAdapter()
        setupRecyclerView()
    }

    fun applyStyles(styleService: ConfigManager2) {
        styleService.styles.run {
            applyBackground(this@StatementsView)
            applyOnBackgroundText(messageBodyView)
        }
        primaryColor = styleService.styles.primaryColor
        // The change-in-terms text uses the onSurface colour with FormStyle.mediumAlpha as its
        // alpha.
        secondaryColor =
                ColorUtils.setAlphaComponent(styleService.styles.onSurfaceColor, FormStyle.mediumAlpha)
        noStatementsText =
                styleService.getContent("activity", "pdfStatement", "noStatements").value
        changeInTerms =
                styleService.getContent("activity", "pdfStatement", "changeInTerms").value
    }

    private fun setupRecyclerView() {
        statementsList.adapter = adapter
        statementsList.layoutManager = layoutManager
        statementsList.isNestedScrollingEnabled = true
    }

    fun showProgress() {
        progressView.visibility = VISIBLE
    }

    private fun showStatements() {
        messageBodyView.visibility = GONE
        statementsList.visibility = VISIBLE
    }

    fun setListener(listener: ValueListener?) {
        this.listener = listener
    }

    fun hideProgress() {
        progressView.visibility = GONE
    }

    fun setMessageText(message: String?) {
        if (message != null) {
            //format the first sentence bold and larger if the message has more than one sentence
            val parts = message.split(".")
            // Any period makes at least two parts. "Done." splits into ["Done", ""], so even a
            // single sentence ending in a period goes down the formatting path.
            if (parts.size > 1) {
                var formattedMessage = message
                // The header runs up to and including the first period: for "Hi. Bye." the header
                // is "Hi." and the body is " Bye.".
                val messageHeader = message.substring(0, parts[0].length + 1)
                val messageBody = message.substring(messageHeader.length, message.length)
                if (!messageBody.trim().startsWith("\n")) {
                    formattedMessage = "$messageHeader\n\n$messageBody"
                }
                val spannableString = SpannableString(formattedMessage)
                // Both spans cover exactly the header's characters, which stay at the start after
                // the newlines are inserted.
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    messageHeader.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                spannableString.setSpan(
                    RelativeSizeSpan(1.3f),
                    0,
                    messageHeader.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                messageBodyView.text = spannableString
            } else {
                messageBodyView.text = message
            }
            // This stores the raw message, not the formatted text.
            statementMessageText = message
        }
        // Even a null message switches to the message view, and the text shown before stays in
        // place.
        messageBodyView.visibility = VISIBLE
        statementsList.visibility = GONE
    }

    fun setStatements(statementsList: List<BillingCycle>) {

        // If at least one cycle has an e-bill, the list shows only the cycles with e-bills, in
        // their given order. If none do, or the input is empty, the no-statements text is shown.
        // For example, [A without bill, B with bill, C with bill] shows B and C.
        if (statementsList.isNotEmpty()) {
            // The outer loop only finds out whether any e-bill exists; the first match filters the
            // whole list and returns.
            for (statement in statementsList) {
                if (statement.isEBillAvailable) {
                    showStatements()
                    val items: MutableList<BillingCycle> = ArrayList()
                    statementsList.forEach {
                        if (it.isEBillAvailable) {
                            items.add(it)
                        }
                    }
                    adapter.setStatements(items)
                    return
                }
            }
            setMessageText(noStatementsText)
        } else {
            setMessageText(noStatementsText)
        }
    }

    /**
     * There is a single view type, and every row is bound from the list most recently passed to
     * setStatements.
     */
    inner class StatementsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val viewType = 1
        private var statements: List<BillingCycle> = emptyList()
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType2: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(
                this@StatementsView.context
            ).inflate(R.layout.sypi_statement_date_range_item, parent, false)
            return StatementViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is StatementViewHolder) {
                holder.bind(statements[position])
            }
        }

        override fun getItemViewType(position: Int): Int {
            return viewType
        }

        fun getStatementAt(index: Int): BillingCycle {
            return statements[index]
        }

        fun setStatements(statements: List<BillingCycle>) {
            // The list reference is swapped under the adapter's lock, and notifyDataSetChanged
            // then rebinds all rows.
            synchronized(this) {
                this.statements = statements
            }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return statements.size
        }

        private inner class StatementViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            private val dateRangeView: TextView
            private val citDot: ImageView
            private val citContainer: LinearLayout
            private val changeInTermsView: TextView

            init {
                // Clicks are routed back through the adapter, so a row resolves its BillingCycle
                // from the current list at click time.
                itemView.setOnClickListener { v: View? -> onItemClick(this@StatementsAdapter, this, v) }
                ViewAccessibility.setButtonAccessibility(itemView)
                dateRangeView = itemView.findViewById(R.id.statementDateRange)
                citDot = itemView.findViewById(R.id.cit_dot)
                citContainer = itemView.findViewById(R.id.cit_container)
                changeInTermsView = itemView.findViewById(R.id.change_in_terms)
                // Text and colours are fixed when the holder is built, so a later applyStyles call
                // does not restyle rows that already exist.
                changeInTermsView.text = changeInTerms
                dateRangeView.setTextColor(primaryColor)
                changeInTermsView.setTextColor(secondaryColor)
                citDot.setColorFilter(primaryColor)
            }

            /**
             * A null cycle leaves the label null and hides the change-in-terms marker.
             */
            fun bind(u: BillingCycle?) {
                dateRangeView.text = u?.label
                if (u?.isChangeInTerms == true) {
                    citContainer.visibility = VISIBLE
                } else {
                    citContainer.visibility = GONE
                }
            }
        }

        private fun onItemClick(adapter: StatementsAdapter, holder: StatementViewHolder, view: View?) {
            // The holder's layout position indexes the adapter's statements, and the listener
            // receives that BillingCycle.
            val u = adapter.getStatementAt(holder.layoutPosition)
            listener?.onValue(u)
        }
    }
}
