/*
 * Shows a swipeable tutorial built from a ViewPager of styled cells, a dots indicator and a
 * continue button. Each page change, whether swiped or set through next or setPage, moves the dots
 * and is reported to the attached BaseTutorialFlow. The button passes the current page index to
 * onContinue. Items should go in through setAdapterItems so the dot count matches the number of
 * pages.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.obrito.plugin.widget.DotsIndicator

class TutorialView(context: Context) : ConstraintLayout(context) {
    /**
     * Optional; while it is null, page changes and button taps are not forwarded anywhere.
     */
    var control: BaseTutorialFlow? = null
    val continueButton: AppCompatButton
    val adapter: OfferPagerAdapter
    private val viewPager: ViewPager
    private val dotsIndicator: DotsIndicator
    fun setAdapterItems(items: List<BaseStyledCell>) {
        adapter.setItems(items)
        dotsIndicator.setDotCount(items.size)
    }

    fun setButtonText(text: String) {
        continueButton.setText(text)
    }

    fun next() {
        // Stops at the last page: with 3 items, index 2 stays at 2.
        if (viewPager.currentItem != adapter.count - 1) {
            viewPager.currentItem = viewPager.currentItem + 1
        }
    }

    fun applyTheme(ss: ConfigManager2) {
        ss.styles.styleButton(continueButton)
        dotsIndicator.setColor(ss.styles.primaryColor)
    }

    fun setPage(index: Int) {
        viewPager.currentItem = index
    }

    fun hideDots() {
        dotsIndicator.visibility = GONE
    }

    init {
        // The layout is attached to this view, so the findViewById calls below find its inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.sypi_tutorial_view, this, true)
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        dotsIndicator = findViewById(R.id.dotsIndicator)
        viewPager = findViewById(R.id.viewPager)
        continueButton = findViewById(R.id.btnContinue)
        continueButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                control?.onContinue(viewPager.getCurrentItem())
            }
        })
        adapter = OfferPagerAdapter()
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                dotsIndicator.setPosition(position)
                control?.setPage(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
}
