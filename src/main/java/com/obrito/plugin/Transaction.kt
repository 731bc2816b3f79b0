/*
 * Models one account transaction built either from an API JSON object or from an Android Parcel.
 * Both secondary constructors feed the primary one, whose init block derives transactionType,
 * transactionStatus and effectiveDate from the raw strings. The derived values are therefore
 * recomputed on every construction, never parceled. writeToParcel and the Parcel constructor must
 * keep one shared field order. equals and hashCode cover just the twelve constructor properties.
 */
package com.obrito.plugin

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

data class Transaction(
    val paymentId: String,
    val type: String,
    val createdDate: String,
    val scheduledDate: String,
    val postedDate: String,
    val description: String,
    val status: String,
    val skuDetails: String,
    val amount: Int,
    val bankId: String,
    val referenceNumber: String,
    val recurringTransaction: Boolean
) : Parcelable, Marker {

    companion object {
        @JvmField
        val CREATOR: TransactionCreator = TransactionCreator()
    }

    /**
     * Set only in init, after the primary constructor has assigned type, status, postedDate and
     * scheduledDate.
     */
    val transactionType: TransactionType
    val transactionStatus: TransactionStatus
    val effectiveDate: String

    /**
     * The recurring flag is read with a default of false, and sku_details is flattened into one
     * newline-joined string by parseSkuDetails.
     */
    constructor(src: JsonObject) : this(
        JsonTool.getStringOrEmpty(src, "payment_id"),
        JsonTool.getStringOrEmpty(src, "type"),
        JsonTool.getStringOrEmpty(src, "created_date"),
        JsonTool.getStringOrEmpty(src, "scheduled_date"),
        JsonTool.getStringOrEmpty(src, "posted_date"),
        JsonTool.getStringOrEmpty(src, "description"),
        JsonTool.getStringOrEmpty(src, "status"),
        CREATOR.parseSkuDetails(src),
        JsonTool.getIntOrZero(src, "amount").toInt(),
        JsonTool.getStringOrEmpty(src, "bank_id"),
        JsonTool.getStringOrEmpty(src, "reference_number"),
        JsonTool.getBoolean(src, "recurring", false)
    )

    init {
        transactionType = TransactionType.fromApiValue(type)
        transactionStatus = TransactionStatus.fromApiValue(status)
        // With postedDate empty and scheduledDate X, effectiveDate is X; any non-empty postedDate
        // wins.
        effectiveDate = if (postedDate.isNotEmpty()) {
            postedDate
        } else {
            scheduledDate
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, and a null string becomes empty. The flag
     * is read as a boxed value and cast to Boolean to mirror writeValue.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readValue(Boolean::class.java.classLoader) as Boolean
    )

    /**
     * isFinal is true only for POSTED, CANCELED and REJECTED; the other three take the default
     * false.
     */
    enum class TransactionStatus constructor(
        val apiValue: String,
        labelResId: Int,
        iconResId: Int,
        isFinal: Boolean = false
    ) {
        PENDING("PENDING", R.string.sypi_status_pending, R.drawable.sypi_ic_scheduled),
        SCHEDULED("SCHEDULED", R.string.sypi_status_scheduled, R.drawable.sypi_ic_scheduled),
        POSTED("POSTED", R.string.sypi_status_posted, R.drawable.sypi_ic_posted, true),
        CANCELED("CANCELED", R.string.sypi_status_canceled, R.drawable.sypi_ic_canceled, true),
        REJECTED("REJECTED", R.string.sypi_status_rejected, R.drawable.sypi_ic_rejected, true),
        PROCESSING("PROCESSING", R.string.sypi_status_processing, R.drawable.sypi_ic_processing);

        val labelResId: Int
        val iconResId: Int
        val isFinal: Boolean

        companion object {
            private val lookupMap: HashMap<String, TransactionStatus>

            /**
             * Built once from every constant, keyed by apiValue, so lookups are exact string
             * matches.
             */
            init {
                lookupMap = hashMapOf()
                for (status in values()) {
                    lookupMap[status.apiValue] = status
                }
            }

            // Unknown values fall back to POSTED.
            fun fromApiValue(value: String): TransactionStatus {
                // Matching is case-sensitive: "PENDING" yields PENDING, while "pending" finds no
                // key and yields POSTED.
                return lookupMap[value] ?: POSTED
            }
        }

        init {
            this.labelResId = labelResId
            this.iconResId = iconResId
            this.isFinal = isFinal
        }

        // isProcessed and isTerminal both return the same isFinal flag.
        fun isProcessed() = isFinal

        fun isTerminal() = isFinal

        fun getLabelRes() = labelResId

        fun getIconRes() = iconResId

        // Resolves the string through PlugInCore's static context at call time rather than caching
        // it.
        fun getLabel(): String = PlugInCore.getContext().getString(labelResId)

        fun getDisplayName() = getLabel()
    }

    enum class TransactionType constructor(val apiValue: String, iconResId: Int) {
        ADJUSTMENT("ADJUSTMENT", R.drawable.sypi_ic_adjustment),
        CASH_ADVANCE("CASH_ADVANCE", R.drawable.sypi_ic_cash_advance),
        FEE("FEE", R.drawable.sypi_ic_late_fee),
        INTEREST("INTEREST", R.drawable.sypi_ic_interest),
        PAYMENT("PAYMENT", R.drawable.sypi_ic_payment),
        PURCHASE("PURCHASE", R.drawable.sypi_ic_purchase),
        REFUND("REFUND", R.drawable.sypi_ic_refund),
        /**
         * UNDEFINED reuses the purchase icon.
         */
        UNDEFINED("UNDEFINED", R.drawable.sypi_ic_purchase);

        val iconResId: Int

        companion object {
            private val lookupMap: HashMap<String, TransactionType>

            init {
                lookupMap = hashMapOf()
                for (status in values()) {
                    lookupMap[status.apiValue] = status
                }
            }

            // Unknown values fall back to UNDEFINED.
            fun fromApiValue(value: String): TransactionType {
                // For example "REVERSAL" has no entry and yields UNDEFINED.
                return lookupMap[value] ?: UNDEFINED
            }
        }

        init {
            this.iconResId = iconResId
        }
    }

    class TransactionCreator : Parcelable.Creator<Transaction> {
        override fun createFromParcel(parcel: Parcel): Transaction {
            return Transaction(parcel)
        }

        override fun newArray(size: Int): Array<Transaction?> {
            return arrayOfNulls<Transaction?>(size)
        }

        /**
         * Joins each element's asString with newlines, so ["A","B"] gives A, newline, B. A null
         * array gives an empty string, and a non-primitive element makes Gson's asString throw.
         */
        fun parseSkuDetails(transactionSrc: JsonObject): String {
            return JsonTool.getJsonArray(transactionSrc, "sku_details")
                ?.joinToString(
                    "\n",
                    transform = { it.asString }
                ) ?: ""
        }
    }

    /**
     * Compares all twelve constructor properties in declaration order. The derived properties
     * follow from type, status, postedDate and scheduledDate, so they need no separate check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Transaction) return false
        if (paymentId != other.paymentId) return false
        if (type != other.type) return false
        if (createdDate != other.createdDate) return false
        if (scheduledDate != other.scheduledDate) return false
        if (postedDate != other.postedDate) return false
        if (description != other.description) return false
        if (status != other.status) return false
        if (skuDetails != other.skuDetails) return false
        if (amount != other.amount) return false
        if (bankId != other.bankId) return false
        if (referenceNumber != other.referenceNumber) return false
        return recurringTransaction == other.recurringTransaction
    }

    /**
     * Folds each field with multiplier 31 over the same fields equals checks, with
     * recurringTransaction adding 1 or 0, so equal transactions hash alike.
     */
    override fun hashCode(): Int {
        var result = paymentId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + createdDate.hashCode()
        result = 31 * result + scheduledDate.hashCode()
        result = 31 * result + postedDate.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + skuDetails.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + bankId.hashCode()
        result = 31 * result + referenceNumber.hashCode()
        result = 31 * result + if (recurringTransaction) 1 else 0
        return result
    }

    /**
     * Zero reports that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order here must match the Parcel constructor. recurringTransaction goes through writeValue,
     * so it is read back with readValue.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(paymentId)
        parcel.writeString(type)
        parcel.writeString(createdDate)
        parcel.writeString(scheduledDate)
        parcel.writeString(postedDate)
        parcel.writeString(description)
        parcel.writeString(status)
        parcel.writeString(skuDetails)
        parcel.writeInt(amount)
        parcel.writeString(bankId)
        parcel.writeString(referenceNumber)
        parcel.writeValue(recurringTransaction)
    }

}
