/*
 * Mirrors the outfit item model class of the same name as a Serializable class and converts in
 * both directions. The secondary constructor reads every field from a model instance, and
 * toOutfitItem builds a new model instance from the same fields. coords is the only field that
 * passes through a wrapper, Coords one way and toCoords the other. equals, hashCode and toString
 * each cover all the fields in declaration order.
 */
package unnamed

import java.io.Serializable
import com.melrifen.styliticsdata.model.OutfitItem as ModelOutfitItem

/**
 * Every property is a private val, so no reference can be reassigned after construction, and
 * requestId is the only property that cannot be null. Java serialization writes all of these
 * fields, so at runtime the objects in otherClientItemIds, the three lists and coords must be
 * serializable, or writing the object fails.
 */
class OutfitItem(
    private val accountId: Int?,
    private val accountUsername: String?,
    private val affiliateLink: String?,
    private val baseImageUrl: String?,
    private val brand: String?,
    private val category: String?,
    private val clientOriginalImageUrl: String?,
    private val color: String?,
    private val gender: String?,
    private val imageUrl: String?,
    private val itemId: Int?,
    private val largeImageUrl: String?,
    private val name: String?,
    private val otherClientItemIds: Map<String, Any?>?,
    private val pattern: String?,
    private val price: Double?,
    private val priceLocalized: String?,
    private val productId: String?,
    private val promotions: List<@JvmSuppressWildcards String>?,
    private val remoteId: String?,
    private val retailer: String?,
    private val retailerColor: String?,
    private val retailerStyle: String?,
    private val salePrice: Double?,
    private val salePriceLocalized: String?,
    private val sku: String?,
    private val skus: List<@JvmSuppressWildcards String>?,
    private val smallImageUrl: String?,
    private val stocked: Boolean?,
    private val style: String?,
    private val tags: List<@JvmSuppressWildcards String>?,
    private val username: String?,
    private val coords: Coords?,
    private val lookbookImageUrl: String?,
    private val department: String?,
    private val colorHex: String?,
    private val transparentImageUrl: String?,
    private val retailerCategory: String?,
    private val requestId: String
) : Serializable {
    // Copies each field of the model by name. Only coords is rebuilt, by wrapping the model's
    // value in Coords. A null coords stays null rather than being wrapped.
    constructor(other: ModelOutfitItem) : this(
        accountId = other.accountId,
        accountUsername = other.accountUsername,
        affiliateLink = other.affiliateLink,
        baseImageUrl = other.baseImageUrl,
        brand = other.brand,
        category = other.category,
        clientOriginalImageUrl = other.clientOriginalImageUrl,
        color = other.color,
        gender = other.gender,
        imageUrl = other.imageUrl,
        itemId = other.itemId,
        largeImageUrl = other.largeImageUrl,
        name = other.name,
        otherClientItemIds = other.otherClientItemIds,
        pattern = other.pattern,
        price = other.price,
        priceLocalized = other.priceLocalized,
        productId = other.productId,
        promotions = other.promotions,
        remoteId = other.remoteId,
        retailer = other.retailer,
        retailerColor = other.retailerColor,
        retailerStyle = other.retailerStyle,
        salePrice = other.salePrice,
        salePriceLocalized = other.salePriceLocalized,
        sku = other.sku,
        skus = other.skus,
        smallImageUrl = other.smallImageUrl,
        stocked = other.stocked,
        style = other.style,
        tags = other.tags,
        username = other.username,
        coords = other.coords?.let { Coords(it) },
        lookbookImageUrl = other.lookbookImageUrl,
        department = other.department,
        colorHex = other.colorHex,
        transparentImageUrl = other.transparentImageUrl,
        retailerCategory = other.retailerCategory,
        requestId = other.requestId
    )

    // Arguments are passed by position, so their order must follow the model constructor's
    // parameter list exactly. Swapping two neighbours of the same type, such as brand and
    // category, would still compile but would swap the values. coords is turned back with
    // toCoords, and a null coords passes through as null.
    fun toOutfitItem(): ModelOutfitItem = ModelOutfitItem(
        accountId,
        accountUsername,
        affiliateLink,
        baseImageUrl,
        brand,
        category,
        clientOriginalImageUrl,
        color,
        gender,
        imageUrl,
        itemId,
        largeImageUrl,
        name,
        otherClientItemIds,
        pattern,
        price,
        priceLocalized,
        productId,
        promotions,
        remoteId,
        retailer,
        retailerColor,
        retailerStyle,
        salePrice,
        salePriceLocalized,
        sku,
        skus,
        smallImageUrl,
        stocked,
        style,
        tags,
        username,
        coords?.toCoords(),
        lookbookImageUrl,
        department,
        colorHex,
        transparentImageUrl,
        retailerCategory,
        requestId
    )

    // The same reference returns true at once, and any object that is not an OutfitItem, including
    // null, returns false. Otherwise the fields are checked in declaration order, and the first
    // field that differs returns false. The lists and the map compare by their own equals, so two
    // lists count as equal only when they hold equal elements in the same order.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OutfitItem) return false
        if (accountId != other.accountId) return false
        if (accountUsername != other.accountUsername) return false
        if (affiliateLink != other.affiliateLink) return false
        if (baseImageUrl != other.baseImageUrl) return false
        if (brand != other.brand) return false
        if (category != other.category) return false
        if (clientOriginalImageUrl != other.clientOriginalImageUrl) return false
        if (color != other.color) return false
        if (gender != other.gender) return false
        if (imageUrl != other.imageUrl) return false
        if (itemId != other.itemId) return false
        if (largeImageUrl != other.largeImageUrl) return false
        if (name != other.name) return false
        if (otherClientItemIds != other.otherClientItemIds) return false
        if (pattern != other.pattern) return false
        if (price != other.price) return false
        if (priceLocalized != other.priceLocalized) return false
        if (productId != other.productId) return false
        if (promotions != other.promotions) return false
        if (remoteId != other.remoteId) return false
        if (retailer != other.retailer) return false
        if (retailerColor != other.retailerColor) return false
        if (retailerStyle != other.retailerStyle) return false
        if (salePrice != other.salePrice) return false
        if (salePriceLocalized != other.salePriceLocalized) return false
        if (sku != other.sku) return false
        if (skus != other.skus) return false
        if (smallImageUrl != other.smallImageUrl) return false
        if (stocked != other.stocked) return false
        if (style != other.style) return false
        if (tags != other.tags) return false
        if (username != other.username) return false
        if (coords != other.coords) return false
        if (lookbookImageUrl != other.lookbookImageUrl) return false
        if (department != other.department) return false
        if (colorHex != other.colorHex) return false
        if (transparentImageUrl != other.transparentImageUrl) return false
        if (retailerCategory != other.retailerCategory) return false
        if (requestId != other.requestId) return false
        return true
    }

    // Folds the fields in the same order as equals. Before each field is added, the running total
    // is multiplied by 31, and a null field adds 0. requestId is never null, so it is hashed
    // directly. Int overflow wraps around without error. For example, starting from accountId 2
    // and adding an accountUsername whose hash is 5 gives 31 * 2 + 5 = 67 before the next field.
    override fun hashCode(): Int {
        var result = accountId?.hashCode() ?: 0
        result = 31 * result + (accountUsername?.hashCode() ?: 0)
        result = 31 * result + (affiliateLink?.hashCode() ?: 0)
        result = 31 * result + (baseImageUrl?.hashCode() ?: 0)
        result = 31 * result + (brand?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (clientOriginalImageUrl?.hashCode() ?: 0)
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (gender?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (itemId?.hashCode() ?: 0)
        result = 31 * result + (largeImageUrl?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (otherClientItemIds?.hashCode() ?: 0)
        result = 31 * result + (pattern?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (priceLocalized?.hashCode() ?: 0)
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + (promotions?.hashCode() ?: 0)
        result = 31 * result + (remoteId?.hashCode() ?: 0)
        result = 31 * result + (retailer?.hashCode() ?: 0)
        result = 31 * result + (retailerColor?.hashCode() ?: 0)
        result = 31 * result + (retailerStyle?.hashCode() ?: 0)
        result = 31 * result + (salePrice?.hashCode() ?: 0)
        result = 31 * result + (salePriceLocalized?.hashCode() ?: 0)
        result = 31 * result + (sku?.hashCode() ?: 0)
        result = 31 * result + (skus?.hashCode() ?: 0)
        result = 31 * result + (smallImageUrl?.hashCode() ?: 0)
        result = 31 * result + (stocked?.hashCode() ?: 0)
        result = 31 * result + (style?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (username?.hashCode() ?: 0)
        result = 31 * result + (coords?.hashCode() ?: 0)
        result = 31 * result + (lookbookImageUrl?.hashCode() ?: 0)
        result = 31 * result + (department?.hashCode() ?: 0)
        result = 31 * result + (colorHex?.hashCode() ?: 0)
        result = 31 * result + (transparentImageUrl?.hashCode() ?: 0)
        result = 31 * result + (retailerCategory?.hashCode() ?: 0)
        result = 31 * result + requestId.hashCode()
        return result
    }

    // Prints every field in the same order as equals. Null fields print as null, and collections
    // and coords print through their own toString.
    override fun toString(): String {
        return "OutfitItem(accountId=$accountId, " +
                "accountUsername=$accountUsername, " +
                "affiliateLink=$affiliateLink, " +
                "baseImageUrl=$baseImageUrl, " +
                "brand=$brand, " +
                "category=$category, " +
                "clientOriginalImageUrl=$clientOriginalImageUrl, " +
                "color=$color, " +
                "gender=$gender, " +
                "imageUrl=$imageUrl, " +
                "itemId=$itemId, " +
                "largeImageUrl=$largeImageUrl, " +
                "name=$name, " +
                "otherClientItemIds=$otherClientItemIds, " +
                "pattern=$pattern, " +
                "price=$price, " +
                "priceLocalized=$priceLocalized, " +
                "productId=$productId, " +
                "promotions=$promotions, " +
                "remoteId=$remoteId, " +
                "retailer=$retailer, " +
                "retailerColor=$retailerColor, " +
                "retailerStyle=$retailerStyle, " +
                "salePrice=$salePrice, " +
                "salePriceLocalized=$salePriceLocalized, " +
                "sku=$sku, " +
                "skus=$skus, " +
                "smallImageUrl=$smallImageUrl, " +
                "stocked=$stocked, " +
                "style=$style, " +
                "tags=$tags, " +
                "username=$username, " +
                "coords=$coords, " +
                "lookbookImageUrl=$lookbookImageUrl, " +
                "department=$department, " +
                "colorHex=$colorHex, " +
                "transparentImageUrl=$transparentImageUrl, " +
                "retailerCategory=$retailerCategory, " +
                "requestId=$requestId)"
    }
}
