/*
 * Shows a scrolling list of eligible cardholders from which one can be picked and confirmed before
 * adding. Each `CardholderRowView` reports selection and check events back here. Selecting a row
 * expands it and resets the others. The Add button is enabled only while the selected row is also
 * checked. After construction, `populateUsers` must run to style the view and fill the rows; Add
 * and Cancel are then reported through `AddUserListener`.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView

class AddUserView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr), CardholderRowView.AuthUserListener {
    /**
     * Holds one `CardholderRowView` per `addUser` call, in the order added.
     */
    private val listView: LinearLayout
    val tvDisclaimer: TextView
    val tvFooter: TextView
    val btnAdd: AppCompatButton
    val btnCancel: AppCompatButton

    var listener : AddUserListener? = null
    /**
     * Set by `onItemSelected`; while it is null the three getters below return "".
     */
    private var selectedUser: CardholderRowView? = null

    init {
        // Inflating with attachToRoot true makes the layout's children part of this view, which
        // the `findViewById` lookups below rely on.
        LayoutInflater.from(context).inflate(R.layout.sypi_member_add_auth_user, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        isFillViewport = true
        listView = findViewById(R.id.listView)
        tvDisclaimer = findViewById(R.id.tvDisclaimer)
        tvFooter = findViewById(R.id.tvFooter)
        btnAdd = findViewById(R.id.btnAdd)
        btnAdd.setOnClickListener(View.OnClickListener { onAddClicked(it) })
        btnCancel = findViewById(R.id.btnCancel)
        btnCancel.setOnClickListener(View.OnClickListener { onCancelClicked(it) })
    }

    private fun onAddClicked(view: View) {
        listener?.onAdd(this)
    }

    private fun onCancelClicked(view : View) {
        listener?.onCancel()
    }

    /**
     * Binds disclaimer, footer and button styles from the authorizedUsers/addCardholder config,
     * then adds one row per user in list order; an empty list adds no rows. Rows are never
     * removed, so a second call appends duplicates.
     */
    fun populateUsers(ss: ConfigManager2, eligibleUsers : List<UserProfile2>) {
        ss.getRef("authorizedUsers", "addCardholder", "disclaimer").bindText(tvDisclaimer)
        ss.getRef("authorizedUsers", "addCardholder", "footer").bindText(tvFooter)
        ss.getRef("authorizedUsers", "addCardholder", "addButton").applyOutlineStyle(btnAdd)
        ss.getRef("authorizedUsers", "addCardholder", "cancelButton").applySecondaryStyle(btnCancel)
        for (user in eligibleUsers) {
            addUser(ss, user.firstName, user.lastName, user.memberId)
        }
        // Add starts disabled and is enabled only by `onItemChecked`.
        btnAdd.isEnabled = false
    }

    fun addUser(ss: ConfigManager2, firstName: String, lastName: String, memberNum: String) {
        val user = CardholderRowView(context)
        user.bind(ss)
        user.setMemberDetails(firstName, lastName, memberNum)
        // Registering this view as the row's listener routes the row's selection and check events
        // to `onItemSelected` and `onItemChecked`.
        user.listener = this
        listView.addView(user)
    }

    /**
     * Tells the listener the previous selection is cleared, stores the new row, then shows it and
     * resets every other `CardholderRowView`; non-row children are skipped.
     */
    override fun onItemSelected(view: CardholderRowView?) {
        listener?.onUserSelectionCleared()
        selectedUser = view
        for (i: Int in 0..listView.childCount) {
            val child = listView.getChildAt(i)
            if (child is CardholderRowView) {
                if (child == view) {
                    child.show()
                } else {
                    child.reset()
                }
            }
        }
    }

    /**
     * Add is enabled only if the event comes from the selected row. For example, with row A
     * selected, checking row B leaves Add disabled; unchecking A disables it.
     */
    override fun onItemChecked(view: CardholderRowView?, checked : Boolean) {
        btnAdd.isEnabled = checked && selectedUser == view
    }

    fun getFirstName(): String = selectedUser?.firstName ?: ""
    fun getLastName(): String = selectedUser?.lastName ?: ""
    fun getDateOfBirth(): String = selectedUser?.etDate?.textAsString ?: ""


    /**
     * `onAdd` passes this view so the caller can read the selected name and date through the
     * getters.
     */
    interface AddUserListener {
        fun onCancel()
        fun onAdd(view : AddUserView)
        fun onUserSelectionCleared()
    }
}
