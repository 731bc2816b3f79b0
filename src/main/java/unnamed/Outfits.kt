/*
 * Holds a list of outfits, the mix-and-match flag, localizationVersion and accountId as a
 * Serializable copy of the outfits model.
 */
package unnamed

import java.io.Serializable
import com.melrifen.styliticsdata.model.Outfits as ModelOutfits

class Outfits(
    private val list: List<@JvmSuppressWildcards Outfit>,
    private val isMixAndMatchEnabled: Boolean,
    private val localizationVersion: String?,
    private val accountId: Int?
) : Serializable {
    /**
     * Wraps each model element with Outfit(it!!), so a null element throws NullPointerException
     * and no object is built. An empty model list gives an empty list.
     */
    constructor(outfits: ModelOutfits) : this(
        list = outfits.list.map { Outfit(it!!) },
        isMixAndMatchEnabled = outfits.isMixAndMatchEnabled,
        localizationVersion = outfits.localizationVersion,
        accountId = outfits.accountId
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Outfits) return false
        if (list != other.list) return false
        if (isMixAndMatchEnabled != other.isMixAndMatchEnabled) return false
        if (localizationVersion != other.localizationVersion) return false
        if (accountId != other.accountId) return false
        return true
    }

    /**
     * For example, an empty list hashes to 1, and true adds 1231 to give 31 * 1 + 1231 = 1262. A
     * null localizationVersion then gives 39122, and a null accountId gives 1212782.
     */
    override fun hashCode(): Int {
        var result = list.hashCode()
        result = 31 * result + isMixAndMatchEnabled.hashCode()
        result = 31 * result + (localizationVersion?.hashCode() ?: 0)
        result = 31 * result + (accountId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Outfits(list=$list, isMixAndMatchEnabled=$isMixAndMatchEnabled, localizationVersion=$localizationVersion, accountId=$accountId)"
    }
}
