/*
 * Extends TransactionListAdapter so that a non-empty list ends with one extra footer row. addItems
 * replaces the items and appends a FooterItem. getItemViewType maps that marker to type 2, and
 * onCreateViewHolder builds a MessageViewHolder for it, styled once at creation with the
 * max-transactions message.
 */
package com.obrito.plugin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class FooterAdapter : TransactionListAdapter() {

    companion object

    class FooterItem : Marker

    override fun addItems(list: List<Marker>) {
        items.clear()
        items.addAll(list)
        appendFooter(items)
        notifyItemRangeInserted(0, items.size)
    }

    /**
     * Changes the passed list in place. An empty list gets no footer, so an empty list shows no
     * message row.
     */
    fun appendFooter(list: MutableList<Marker>): List<Marker> {
        if (!list.isEmpty()) {
            list.add(FooterItem())
        }
        return list
    }

    /**
     * Type 2 marks the footer; every other position uses the parent's view types.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is FooterItem) {
            2
        } else {
            super.getItemViewType(position)
        }
    }

    inner class MessageViewHolder(view: View) : BaseViewHolder<Marker>(view) {
        private val messageView: TextView = itemView.findViewById(R.id.item_message)

        override fun bindItem(viewModel: Marker, position: Int) {
        }

        override fun bindStyle(ss: ConfigManager2) {
            ss.getRef("activity", "maxTransactionsMessage")
                .applyLinkStyle(messageView)
            messageView.alpha = .6f
            hideIfBlank()
        }

        /**
         * When the styled message is blank, the row is set to GONE and its padding is zeroed.
         */
        fun hideIfBlank() {
            if (messageView.text.isNullOrBlank()) {
                itemView.visibility = View.GONE
                itemView.setPadding(0, 0, 0, 0)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Marker> {
        if (viewType == 2) {
            // message
            return MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sypi_item_message, parent, false)).also {
                it.bindStyle(styleService)
            }
        } else {
            return super.onCreateViewHolder(parent, viewType)
        }
    }
}
