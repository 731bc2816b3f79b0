/*
 * Feeds a RecyclerView with one flat list that mixes status section headers, transactions and an
 * optional trailing loading row, and also serves sticky headers. getItemViewType maps each item
 * class to a view type. onCreateViewHolder picks the holder from that type and styles it at once,
 * and onBindViewHolder hands the item to the holder. Because the styling happens at creation,
 * styleService must be set before the first holder is created. Items are only appended or, for the
 * loading row, removed from the end, and each change is reported through the matching notify call.
 */
package com.obrito.plugin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrito.plugin.coreviews.StickyHeaderView

open class TransactionListAdapter : RecyclerView.Adapter<TransactionListAdapter.BaseViewHolder<Marker>>(), StickyHeaderView.HeaderProvider {

    /**
     * Holds TransactionStatus entries as section headers, Transaction entries as rows, and at most
     * one LoadingItem, which is kept last.
     */
    val items = mutableListOf<Marker>()
    private var hasLoadingItem: Boolean = false
    private var listener: TransactionClickListener? = null
    /**
     * This is a lateinit property. Reading it before it has been assigned throws
     * UninitializedPropertyAccessException, and onCreateViewHolder and bindHeader both read it.
     */
    lateinit var styleService: ConfigManager2

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The three values must match the branches in onCreateViewHolder. Int.MAX_VALUE (0x7fffffff,
     * the same as 2147483647) marks the loading row, and 0 covers headers and any other Marker.
     */
    override fun getItemViewType(position: Int): Int {
        if (items[position] is Transaction) {
            return 1
        } else return if (items[position] is LoadingItem) {
            0x7fffffff
        } else 0
    }

    /**
     * Walks backward from idx to the nearest header at or before it, and returns 0 if none is
     * found. For example, with items [Status, Tx, Tx] and idx 2, it checks 2 and 1, then finds the
     * header at 0.
     */
    override fun getHeaderPosition(idx: Int): Int {
        var i = idx
        do {
            if (isHeader(i)) {
                return i
            }
        } while (--i >= 0)
        return 0
    }

    override fun getLayoutForHeader(idx: Int): Int {
        return R.layout.sypi_activity_list_header
    }

    /**
     * Binds the sticky header view, which is separate from the HeaderViewHolder rows but gets the
     * same title lookup and quaternary colours.
     */
    override fun bindHeader(header: View, idx: Int) {

        val tvTitle = header.findViewById<TextView>(R.id.title)

        val vm = items[idx]

        if (vm is TransactionStatusMapper.TransactionStatus) bindSectionTitle(vm, tvTitle)

        styleService.palette.applyQuaternaryBackground(header)
        styleService.palette.applyTextColorKey(tvTitle, "onQuaternary")
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return items[itemPosition] is TransactionStatusMapper.TransactionStatus
    }

    override fun onBindViewHolder(holder: BaseViewHolder<Marker>, position: Int) {
        val item = items[position]
        holder.bindItem(item, position)
    }

    /**
     * Every new holder is styled here, once, before it is first bound. For TransactionViewHolder
     * this is also where itemSummaryFullMessage gets its value.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder<Marker> {
        val inflater = LayoutInflater.from(viewGroup.context)
        val viewHolder: BaseViewHolder<Marker>
        when (viewType) {
            0 -> {
                val view = inflater.inflate(R.layout.sypi_activity_list_header, viewGroup, false)
                viewHolder = HeaderViewHolder(view)
            }
            2147483647 -> {
                val progress = ProgressBar(inflater.context)
                viewHolder = ProgressViewHolder(progress)
            }
            else -> {
                val txView = inflater.inflate(R.layout.sypi_transaction_item_v2, viewGroup, false)
                viewHolder = TransactionViewHolder(txView)
            }
        }
        viewHolder.bindStyle(styleService)
        return viewHolder
    }

    /**
     * Takes the complete list and appends only the entries past the current item count. For
     * example, with 3 items held and a list of 5, list[3..5) is appended and an insertion of 2
     * items at position 3 is reported. A list shorter than the current items changes nothing.
     */
    @Synchronized open fun addItems(list: List<Marker>) {
        val origPos = items.size
        val listSize = list.size - origPos
        if (list.size < origPos) {
            return
        }
        val subList = list.subList(origPos, list.size)
        items.addAll(subList)
        notifyItemRangeInserted(origPos, listSize)
    }

    /**
     * Relies on the loading row being the last item, which addLoadingItem guarantees, and does
     * nothing when there is no loading row.
     */
    @Synchronized fun removeLoadingItem() {
        if (hasLoadingItem) {
            val adapterPos = items.size - 1
            items.removeAt(adapterPos)
            notifyItemRemoved(adapterPos)
            hasLoadingItem = false
        }
    }

    fun bindSectionTitle(section: TransactionStatusMapper.TransactionStatus, tv: TextView) {
        val txDetails = styleService.getRef("activity", section.key)
        txDetails.bindText(tv)
    }

    fun setListener(listener: TransactionClickListener) {
        this.listener = listener
    }

    @Synchronized fun addLoadingItem() {
        if (!hasLoadingItem) {
            hasLoadingItem = true

            items.add(LoadingItem())

            val adapterPos = items.size - 1
            notifyItemInserted(adapterPos)
        }
    }

    companion object

    internal abstract class BaseViewHolder<VM>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        abstract fun bindStyle(styleService: ConfigManager2)

        abstract fun bindItem(viewModel: VM, position: Int)

    }

    /**
     * Holds a bare ProgressBar, which has no layout params when it is created, so full width and
     * wrap-content height are set here. Its bind methods do nothing.
     */
    private inner class ProgressViewHolder(itemView: View) : BaseViewHolder<Marker>(itemView) {

        init {
            val lp = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            itemView.setLayoutParams(lp)
        }

        override fun bindStyle(styleService: ConfigManager2) {}

        override fun bindItem(viewModel: Marker, position: Int) {}
    }

    interface TransactionClickListener {
        fun onItemClick(transaction: Transaction)
    }

    /**
     * This is an inner class so that it can use the adapter's bindSectionTitle. A header whose
     * item is not a TransactionStatus keeps whatever title it already had.
     */
    private inner class HeaderViewHolder(itemView: View) : BaseViewHolder<Marker>(itemView) {

        private var titleView: TextView = itemView.findViewById(R.id.title)
        var headerView: View = itemView

        override fun bindStyle(styleService: ConfigManager2) {
            val palette = styleService.palette
            palette.applyBackgroundKey(headerView, "quaternary")
            palette.applyTextColorKey(titleView, "onQuaternary")
        }

        override fun bindItem(viewModel: Marker, position: Int) {
            if (viewModel is TransactionStatusMapper.TransactionStatus) {
                bindSectionTitle(viewModel, titleView)
            }
        }

    }

    internal inner class LoadingItem: Marker

    private inner class TransactionViewHolder(itemView: View) : BaseViewHolder<Marker>(itemView) {

        private val icon: ImageView = itemView.findViewById(R.id.ivIcon)
        private val description: TextView = itemView.findViewById(R.id.tvDescription)
        private val date: TextView = itemView.findViewById(R.id.tvDate)
        private val amount: TextView = itemView.findViewById(R.id.tvAmount)
        private val statusContainer: LinearLayout = itemView.findViewById(R.id.llStatusContainer)
        private val statusIcon: ImageView = itemView.findViewById(R.id.ivStatusIcon)
        private val statusText: TextView = itemView.findViewById(R.id.tvStatusText)
        private val recurringCharge: LinearLayout = itemView.findViewById(R.id.llRecurringChargeContainer)
        private val recurringText: TextView = itemView.findViewById(R.id.tvRecurringCharge)
        private val skuDetails1: TextView = itemView.findViewById(R.id.tvSkuDetails1)
        private val skuDetails2: TextView = itemView.findViewById(R.id.tvSkuDetails2)
        private val divider: View = itemView.findViewById(R.id.divider)
        private val caret: ImageView = itemView.findViewById(R.id.caret)

        /**
         * Assigned in bindStyle, which onCreateViewHolder calls before any bindItem, so bindItem
         * can read it safely.
         */
        private lateinit var itemSummaryFullMessage: String

        override fun bindStyle(styleService: ConfigManager2) {

            val palette = styleService.palette
            palette.applyImageTint(icon, "primary")
            palette.applyImageTint(caret, "primary")
            palette.applyBackgroundKey(itemView, "surface")
            palette.applyTextColorKey(description, "onSurface")
            palette.applyTextColorKey(date, "onSurface")
            palette.applyTextColorKey(amount, "onSurface")
            palette.applyBackgroundTint(statusContainer, "quaternary")
            palette.applyBackgroundTint(recurringCharge, "quaternary")

            palette.applyImageTint(statusIcon, "primary")
            palette.applyTextColorKey(statusText, "onQuaternary")
            statusText.alpha = 0.6f

            palette.applyQuaternaryBackground(divider)

            itemSummaryFullMessage = styleService
                    .getRef("activity", "transactionDetails", "noItemSummaryMessage")
                    .value

            styleService.getRef("activity", "transactionDetails", "recurringCharge")
                    .applyQuaternaryStyle(recurringText)
        }

        /**
         * The cast assumes only Transaction items reach this holder. That is the case because view
         * type 1 is returned only for Transaction.
         */
        override fun bindItem(viewModel: Marker, position: Int) {
            val tx = viewModel as Transaction

            icon.setImageResource(tx.transactionType.iconResId)
            description.text = tx.description

            val dateLabel = ViewAccessibility.reformatDate(
                    "MM/dd/yyyy",
                    "MMM d, yyyy",
                    tx.effectiveDate)
            date.text = dateLabel

            val amtLable = ViewAccessibility.formatCents(tx.amount)
            amount.text = amtLable

            statusIcon.setImageResource(tx.transactionStatus.iconResId)
            statusText.setText(tx.transactionStatus.labelResId)

            this.setRecurringVisible(tx.recurringTransaction)

            val skuFeatureEnabled = styleService.features.isEnabled("skuDetails", false)
            // SKU lines show only when the skuDetails feature is on and the transaction has SKU
            // text. If the no-summary message itself starts with the whole SKU text, both lines
            // are hidden.
            if(skuFeatureEnabled &&  tx.skuDetails.isNotEmpty()){
                if (!itemSummaryFullMessage.startsWith(tx.skuDetails)) {
                    // skip lines that the no-summary message already starts with
                    val msgs = tx.skuDetails.split("\n")
                        .filter{ !(itemSummaryFullMessage.startsWith(it)) }
                    // The filter also drops empty lines, because every string starts with "". For
                    // example, "Shoes\nSocks" checked against a message that begins with neither
                    // gives "Shoes" in the first slot and "Socks" in the second. Any lines after
                    // the second are not shown.
                    setSkuDetail(msgs, skuDetails1, 0)
                    setSkuDetail(msgs, skuDetails2, 1)
                }
                else{
                    skuDetails1.visibility = View.GONE
                    skuDetails2.visibility = View.GONE
                }
            }
            else {
                skuDetails1.visibility = View.GONE
                skuDetails2.visibility = View.GONE
            }

            // The divider shows only when the next item is another transaction. The last row
            // before a header or the loading row therefore has no divider.
            val hasDivider = this.isFollowedByTransaction(position)
            divider.visibility = if (hasDivider) View.VISIBLE else View.GONE
            caret.setVisibility(View.VISIBLE)

            // The listener is read when the row is clicked, not when it is bound, so a listener
            // set after binding still receives clicks. With no listener, a click does nothing.
            itemView.setOnClickListener {
                if (listener != null) {
                    listener!!.onItemClick(tx)
                }
            }
        }

        private fun isFollowedByTransaction(position: Int): Boolean {
            return items.size > position + 1 && items[position + 1] is Transaction
        }

        /**
         * Shows list[index] only when that index exists and its text is not empty. Otherwise the
         * view is hidden, so a row that was recycled never keeps old SKU text.
         */
        private fun setSkuDetail(list: List<String>, textView: TextView, index: Int) {
            if (list.size >= index + 1 && list[index].isNotEmpty()) {
                textView.text = list[index]
                textView.visibility = View.VISIBLE
            } else {
                textView.visibility = View.GONE
            }
        }

        private fun setRecurringVisible(visible: Boolean) {
            if (visible) {
                recurringCharge.visibility = View.VISIBLE
                recurringText.visibility = View.VISIBLE
            } else {
                recurringCharge.visibility = View.GONE
                recurringText.visibility = View.GONE
            }
        }

    }

}
