/*
 * Base view for a credit limit result screen: a scrolling container that inflates a fixed layout
 * into itself, looks up its card art, texts, limit list and done button, and adds an account label
 * and value row to the limit list. Every constructor funnels into the three-argument one, so the
 * lookups run right after inflation. Subclasses fill data in bindData and may extend applyStyle,
 * which themes the background, surface, texts, button and divider. control is set only by the
 * constructor that takes it and stays null otherwise.
 */
package com.obrito.plugin

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.NestedScrollView

abstract class SypiCreditLimitResultView : NestedScrollView {

    /**
     * Property initializers run before the constructor body, so this row already exists when
     * addPairedView is called at the end of it.
     */
    val accountInfoView = PairedTextView(context)

    val imgCardArt: ImageView
    val cardBg: ViewGroup
    val tvHeader: TextView
    val tvMessage: TextView
    val tvSecMessage: TextView
    val creditLimitLayout: LinearLayout
    val tvDescription: TextView
    val btnDone: AppCompatButton

    var control: CreditLimitControl? = null

    constructor(
        context: Context,
        control: CreditLimitControl
    ) : this(context, null) {
        this.control = control
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Must run before the lookups below, which search the layout it inflates into this view.
        inflateLayout()

        imgCardArt = findViewById(R.id.cardArt)
        cardBg = findViewById(R.id.cardBg)
        tvHeader = findViewById(R.id.header)
        tvMessage = findViewById(R.id.message)
        tvSecMessage = findViewById(R.id.secondaryMessage)

        creditLimitLayout = findViewById(R.id.creditLimitLayout)
        tvDescription = findViewById(R.id.description)
        btnDone = findViewById(R.id.done)

        // Added before any later addPairedView call, so the account row comes first among the rows
        // added in code.
        addPairedView(accountInfoView)
    }

    fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.sypi_credit_limit_result_view, this, true)

        // Sets match-parent size on the view itself; setFillViewport then stretches short content
        // to fill the visible height.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        setFillViewport(true)
    }

    open fun applyStyle(styles: ConfigManager2) {
        val accountLabel = styles.getContent("creditLimit", "account")
        accountInfoView.applyStylesWithRef(styles, accountLabel)
        // Fixed ids on the account row's label and value let them be found by id.
        accountInfoView.tvLabel.setId(R.id.tvAccountLabel)
        accountInfoView.tvValue.setId(R.id.tvAccountValue)

        val themeValues = styles.styles

        themeValues.applyBackground(this@SypiCreditLimitResultView)
        themeValues.applySurfaceBackground(cardBg)

        ImageViewCompat.setImageTintList(imgCardArt, ColorStateList.valueOf(themeValues.primaryColor))

        themeValues.applyOnSurfaceText(tvHeader)
        themeValues.applyOnSurfaceText(tvMessage)
        themeValues.applyOnSurfaceText(tvSecMessage)

        themeValues.applyOnSurfaceText(tvDescription)

        themeValues.applySecondaryButton(btnDone)

        // Tinted only if the layout defines a divider drawable; otherwise the call is skipped.
        creditLimitLayout.dividerDrawable?.setTint(themeValues.quaternaryColor)

        // Dims the description to 60% opacity on top of its on-surface text color.
        tvDescription.setAlpha(0.6f)
    }

    fun addPairedView(pairedTextView: PairedTextView) {
        creditLimitLayout.addView(pairedTextView)
    }

    /**
     * Implemented by subclasses to fill the views from a result, using styles for content lookups.
     */
    abstract fun bindData(styles: ConfigManager2, result: CreditLimitResult)
}
