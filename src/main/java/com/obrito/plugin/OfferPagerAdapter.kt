/*
 * Feeds styled cells to a ViewPager, building one tutorial page view for each position.
 */
package com.obrito.plugin

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class OfferPagerAdapter : PagerAdapter() {

    private val items = ArrayList<BaseStyledCell>()

    fun setItems(items: List<BaseStyledCell>) {

        // Copies the cells into its own list, so later changes to the caller's list do not reach
        // the pager.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int = items.size

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {

        val context = collection.context
        val itemView = TutorialPagerItemView(context).apply {
            tag = "$position"
            bindPage(items[position])
        }

        collection.addView(itemView)
        // The page view itself is the key object, hence the identity check in isViewFromObject and
        // the cast in destroyItem.
        return itemView
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
