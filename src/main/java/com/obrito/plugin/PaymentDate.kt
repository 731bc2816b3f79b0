/*
 * Holds one payment date in a Calendar and moves it to the next day when it falls on today after
 * the cutoff, both in setDate and in adjustIfDue. displayLabel formats the date and adds a Today
 * or Tomorrow suffix, checked against the current clock on each read. Parceling writes only the
 * epoch milliseconds. The parcel constructor passes them back through setDate, so the cutoff rule
 * is applied again on restore.
 */
package com.obrito.plugin

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar
import java.util.Date

internal class PaymentDate(date: Date = Date()) : Parcelable {

    private val paymentDate = Calendar.getInstance()

    init {
        setDate(date)
    }

    constructor(parcel: Parcel) : this(Date(parcel.readLong()))

    val date: Date
        get() = paymentDate.time

    val displayLabel: CharSequence
        get() = BillingAccount.formatDisplayDate(paymentDate.time).toString() + daySuffix

    /**
     * Both checks compare year and day of year against a fresh Calendar, so the same stored date
     * can change label once the clock passes midnight.
     */
    private val daySuffix: CharSequence
        get() = when {
            isTomorrow -> " - Tomorrow"
            isToday -> " - Today"
            else -> ""
        }

    private val isToday: Boolean
        get() {
            val today = Calendar.getInstance()
            return today.get(Calendar.YEAR) == paymentDate.get(Calendar.YEAR)
                    && today.get(Calendar.DAY_OF_YEAR) == paymentDate.get(Calendar.DAY_OF_YEAR)
        }

    private val isTomorrow: Boolean
        get() {
            val tomorrow = Calendar.getInstance()
            tomorrow.add(Calendar.DAY_OF_MONTH, 1)
            return tomorrow.get(Calendar.YEAR) == paymentDate.get(Calendar.YEAR)
                    && tomorrow.get(Calendar.DAY_OF_YEAR) == paymentDate.get(Calendar.DAY_OF_YEAR)
        }

    val isNotToday: Boolean
        get() {
            val now = Date(System.currentTimeMillis())
            return !DateHelper.isBefore(paymentDate.time, now)
        }

    /**
     * Moves a date in the past to now, or a date of today past the cutoff to the next day.
     */
    fun adjustIfDue() {
        val today = Calendar.getInstance()
        // A past date is reset to now, and setDate may then push it to tomorrow if the cutoff has
        // passed. The else branch covers a date that is still today and whose cutoff passed after
        // it was set.
        if (DateHelper.isBefore(paymentDate.time, today.time)) {
            setDate(today.time)
        } else if (isToday && DateHelper.isPastCutoff(paymentDate)) {
            paymentDate.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    @Synchronized
    fun setDate(date: Date) {
        paymentDate.time = date
        if (isToday && DateHelper.isPastCutoff(paymentDate)) {
            paymentDate.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(paymentDate.timeInMillis)
    }

    companion object CREATOR : Parcelable.Creator<PaymentDate> {
        override fun createFromParcel(parcel: Parcel): PaymentDate = PaymentDate(parcel)

        override fun newArray(size: Int): Array<PaymentDate?> = arrayOfNulls(size)
    }
}
