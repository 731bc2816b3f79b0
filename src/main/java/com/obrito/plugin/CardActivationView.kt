/*
 * A scrolling form for activating a card with its CVV. The init block inflates the layout, finds
 * the title, description, CVV field and button, and wires up the button and a text watcher.
 * applyStyle then fills in the texts, validation and colors from an ActivateCardStyleConfig. The
 * button is enabled only while the CVV field reports itself valid, and this is checked again after
 * every text change. Taps and validation errors are passed on to the listener.
 */
package com.obrito.plugin

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.obrito.plugin.widget.edittext.SyfEditText

open class CardActivationView @JvmOverloads constructor(context: Context,
                                                        attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = 0) :
    ScrollView(context, attrs, defStyleAttr) {

  interface CardActivationListener {
    /**
     * reference defaults to null, and this view's own click handler passes only the CVV.
     */
    fun onActivateCard(cvv: String, reference: String? = null)
    fun onError(error: String)
  }

  val textWatcher: TextWatcher = object : BaseTextWatcher() {
    override fun afterTextChanged(editable: Editable?) {
      updateActivateEnabled()
    }
  }

  val tvTitle: TextView
  val tvDescription: TextView
  val cvvInput: SyfEditText
  val activateButton: AppCompatButton
  var listener: CardActivationListener? = null

  init {
    layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT)
    isFillViewport = true

    // Inflating with attachToRoot set to true places the layout's views inside this ScrollView, so
    // the findViewById calls below must come after it.
    LayoutInflater.from(context)
        .inflate(R.layout.sypi_card_activation, this, true)

    tvTitle = findViewById<View>(R.id.title) as TextView
    tvDescription = findViewById<View>(R.id.description) as TextView
    cvvInput = findViewById<View>(R.id.cvvInput) as SyfEditText
    activateButton = findViewById<View>(R.id.activateButton) as AppCompatButton
    activateButton.setOnClickListener {
      onActivateClick(it)
    }

    with(cvvInput) {
      addTextWatcher(textWatcher)
    }
  }

  open fun onActivateClick(view: View) {
    // Sends the field's raw text. Any check beyond the field's own validator is left to the
    // listener.
    this.listener?.onActivateCard(cvvInput.textAsString)
  }

  fun applyCvvStyle(viewStyle: ActivateCardStyleConfig) {
    with(cvvInput) {
      viewStyle.textFieldPlaceholderRef.bindEditText(this)
      setInputLength(viewStyle.cvvMaxCharacters)
      // The validator takes its help text and error text from the config. Its errors go to
      // notifyError and on to the listener instead of being shown in the field here.
      createRegexValidator(
          viewStyle.textFieldHelpTextRef.value,
          viewStyle.cvvErrorRef.value,
          viewStyle.cvvRegex)
          .setErrorListener { error -> notifyError(error) }
      setEndIconTintList(
          ColorStateList.valueOf(viewStyle.productStyle.onBackgroundColor))
    }
  }

  fun applyDescriptionStyle(viewStyle: ActivateCardStyleConfig) {
    with(viewStyle.subtitleRef) {
      // The item's own key works as a placeholder: every occurrence of it in the text and in the
      // accessibility label is replaced by the product name, and the same happens for the title.
      tvDescription.text = value
          .replace(key, viewStyle.productName)
      tvDescription.contentDescription = accessibilityLabel
          .replace(key, viewStyle.productName)
      viewStyle.productStyle.applyOnBackgroundText(tvDescription)
      tvDescription.alpha = 0.60f
    }
  }

  fun applyTitleStyle(viewStyle: ActivateCardStyleConfig) {
    with(viewStyle.headerRef) {
      tvTitle.text = value
          .replace(key, viewStyle.productName)
      tvTitle.contentDescription =
          accessibilityLabel.replace(key, viewStyle.productName)
      viewStyle.productStyle.applyOnBackgroundText(tvTitle)
    }
  }

  open fun applyStyle(viewStyle: ActivateCardStyleConfig) {
    applyTitleStyle(viewStyle)
    applyDescriptionStyle(viewStyle)
    applyCvvStyle(viewStyle)
    applyButtonStyle(viewStyle)
  }

  fun applyButtonStyle(
      viewStyle: ActivateCardStyleConfig) {
    viewStyle
        .buttonRef
        .applyOutlineStyle(activateButton)
  }

  fun showError(msg: String) {
    cvvInput.error = msg
  }

  /**
   * This overrides the validity-based state only until the next text change, because
   * updateActivateEnabled then sets the button from the field's validity again.
   */
  fun setButtonEnabled(enabled: Boolean) {
    activateButton.isEnabled = enabled
  }

  internal fun notifyError(error: String) {
    listener?.onError(error)
  }

  open fun updateActivateEnabled() {
    activateButton.isEnabled = cvvInput.isValid()
  }
}
