/*
 * Holds the item id, remote id and price of a purchased item as a Serializable class and converts
 * them into the purchase model class of the same name.
 */
package unnamed

import java.io.Serializable
import com.melrifen.styliticsdata.model.purchase.PurchasedItemInfo as ModelPurchasedItemInfo

class PurchasedItemInfo : Serializable {

    /**
     * Passes remoteId before itemId, by position, so this order must match the model constructor's
     * parameters. The fields start as null, and any that are still null reach the model as null.
     */
    fun toPurchasedItemInfo(): ModelPurchasedItemInfo = ModelPurchasedItemInfo(remoteId, itemId, price)

    private var itemId: String? = null
    private var remoteId: String? = null
    private var price: Double? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchasedItemInfo) return false
        if (itemId != other.itemId) return false
        if (remoteId != other.remoteId) return false
        if (price != other.price) return false
        return true
    }

    override fun hashCode(): Int {
        var result = itemId?.hashCode() ?: 0
        result = 31 * result + (remoteId?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PurchasedItemInfo(itemId=$itemId, remoteId=$remoteId, price=$price)"
    }
}
