/*
 * Shows prefilled applicant details for the user to check before continuing. The constructor
 * inflates the layout into this scroll view, finds the child views and routes the continue, edit
 * and phone-info taps to the optional listener. applyStyles colours and labels the children from a
 * ConfigManager2. bindMembership fills in the member number, name, address, email and formatted
 * phone from ApplyFormData. Both must run after construction, because they use the views found
 * there.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import java.util.regex.Pattern

/**
 * View that shows the prefilled applicant details for verification.
 */
internal class PrequalVerifyView(context: Context) : NestedScrollView(context) {

    /**
     * Splits a run of digits into three, three and the rest; "5551234567" becomes "(555) 123-4567"
     * in bindMembership.
     */
    private val phonePattern = Pattern.compile("(\\d{3})(\\d{3})(\\d+)")

    private lateinit var frozenBanner: ConstraintLayout
    private lateinit var frozenBannerLabel: TextView
    private lateinit var frozenBannerIcon: ImageView

    private lateinit var headerTitle: TextView
    private lateinit var membershipNumberLabel: TextView
    private lateinit var membershipNumber: TextView

    private lateinit var nameLabel: TextView
    private lateinit var name: TextView

    private lateinit var addressLabel: TextView
    private lateinit var address: TextView

    private lateinit var phoneLabel: TextView
    private lateinit var phone: TextView
    private lateinit var phoneInfoIcon: ImageView

    private lateinit var emailLabel: TextView
    private lateinit var email: TextView

    private lateinit var continueButton: AppCompatButton
    private lateinit var editButton: AppCompatButton

    var listener: PrequalVerifyController? = null

    init {
        // Fills the parent in both directions, and isFillViewport stretches the content to at
        // least the visible height.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        isFillViewport = true

        // Order matters: the layout must be attached to this view before bindViews can find
        // children, and the buttons must be found before listeners are set.
        LayoutInflater.from(context).inflate(R.layout.sypi_prequal_verify, this, true)

        bindViews()
        setClickListeners()
    }

    private fun bindViews() {
        frozenBanner = findViewById(R.id.frozenBanner)
        // Searched inside the banner, not the whole view, so these ids resolve to the banner's own
        // label and icon.
        frozenBannerLabel = frozenBanner.findViewById(R.id.label)
        frozenBannerIcon = frozenBanner.findViewById(R.id.infoIcon)

        headerTitle = findViewById(R.id.tvHeaderTitle)
        membershipNumberLabel = findViewById(R.id.tvMembershipNumberLabel)
        membershipNumber = findViewById(R.id.tvMembershipNumber)

        nameLabel = findViewById(R.id.tvNameLabel)
        name = findViewById(R.id.tvName)

        addressLabel = findViewById(R.id.tvAddressLabel)
        address = findViewById(R.id.tvAddress)

        phoneLabel = findViewById(R.id.tvPhoneLabel)
        phone = findViewById(R.id.tvPhone)
        phoneInfoIcon = findViewById(R.id.phoneInfoIcon)

        emailLabel = findViewById(R.id.tvEmailLabel)
        email = findViewById(R.id.tvEmail)

        continueButton = findViewById(R.id.btnContinue)
        editButton = findViewById(R.id.btnEdit)
    }

    private fun setClickListeners() {
        // Taps do nothing while listener is null.
        continueButton.setOnClickListener { listener?.onContinue() }
        editButton.setOnClickListener { listener?.onEdit() }
        phoneInfoIcon.setOnClickListener { listener?.showDisclaimer() }
    }

    /**
     * Styles this view and its children from the given style service.
     *
     * @param ss - The object this view queries content out of for text labels, etc.
     */
    fun applyStyles(ss: ConfigManager2) {
        val styles = ss.palette

        styles.applyBackground(this)
        styles.applyQuaternaryBackground(frozenBanner)
        ss.getRef("apply", "prequal", "frozenCreditDisclaimer").applyQuaternaryStyle(frozenBannerLabel)

        ss.getRef("apply", "payfone", "verification", "headerTitle").apply {
            applyQuaternaryStyle(headerTitle)
        }

        styles.applyOnBackgroundText(membershipNumberLabel)
        styles.applyOnBackgroundText(membershipNumber)

        ss.getRef("apply", "payfone", "verification", "name").apply {
            applyDefaultStyle(nameLabel)
        }
        styles.applyOnBackgroundText(name)

        ss.getRef("apply", "payfone", "verification", "address").apply {
            applyDefaultStyle(addressLabel)
        }
        styles.applyOnBackgroundText(address)

        ss.getRef("apply", "payfone", "verification", "phone").apply {
            applyDefaultStyle(phoneLabel)
        }
        styles.applyOnBackgroundText(phone)

        // A single drawable is mutated, tinted with the palette's primary colour and set on both
        // the phone info icon and the frozen-banner icon; if getDrawable returns null, both icons
        // are cleared.
        val icon = ContextCompat.getDrawable(context, R.drawable.sypi_icon_info)
        icon?.mutate()
        icon?.setTint(styles.primaryColor)
        phoneInfoIcon.setImageDrawable(icon)
        phoneInfoIcon.contentDescription = "message info"
        frozenBannerIcon.setImageDrawable(icon)

        ss.getRef("apply", "payfone", "verification", "email").apply {
            applyDefaultStyle(emailLabel)
        }
        styles.applyOnBackgroundText(email)

        ss.getRef("apply", "payfone", "verification", "continueButton").apply {
            applyOutlineStyle(continueButton)
        }

        ss.getRef("apply", "payfone", "verification", "editButton").apply {
            applySecondaryStyle(editButton)
        }
    }

    /**
     * Applies a PreFillApplicant object to this view.
     */
    fun bindMembership(v: ApplyFormData) {
        membershipNumber.text = v.memberNumber

        val fullName = String.format("%s %s",
                v.firstName.titleCase(), v.lastName.titleCase())
        name.text = fullName

        // With no second address line the text has two lines, for example "1 Main St\nTown, ST
        // 12345"; otherwise address2 is added as a middle line.
        if (v.address2.isNullOrEmpty()) {
            address.text = String.format("%s\n%s, %s %s",
                    v.address1,
                    v.city,
                    v.state,
                    v.zipCode)
        } else {
            address.text = String.format("%s\n%s\n%s, %s %s",
                    v.address1,
                    v.address2,
                    v.city,
                    v.state,
                    v.zipCode)
        }

        email.text = v.emailAddress

        val primaryPhone = v.primaryPhone
        // A null or empty phone leaves the phone text as it was. replaceFirst formats only the
        // first run of seven or more digits, and text without such a run is shown unchanged.
        if (!primaryPhone.isNullOrEmpty()) {
            phone.text = phonePattern.matcher(primaryPhone)
                    .replaceFirst("($1) $2-$3")
        }
    }
}
