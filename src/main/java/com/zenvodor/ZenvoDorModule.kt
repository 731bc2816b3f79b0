/*
 * Bridges a React Native JavaScript layer to the Granify Android SDK: JS calls the @ReactMethod
 * entry points with plain strings, arrays and maps, and the module turns them into SDK model
 * objects before passing them to the matching Granify call. Product parsing in getProduct is
 * shared by cart, order and product tracking, each of which reacts differently when an item fails
 * to parse. Callbacks the SDK raises (group assignment, message shown, errors, navigation and
 * add-to-cart requests) are sent back to JS as named device events through sendEvent. activate
 * registers the event subscriptions and starts the SDK. Almost every failure is caught and written
 * to the SDK logger instead of being thrown to JS.
 */
package com.zenvodor

import androidx.fragment.app.FragmentActivity
import android.util.Range
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.garnora.granifysdk.Granify
import com.garnora.granifysdk.config.GranifyConfiguration
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.LogSource
import com.garnora.granifysdk.logging.SdkLogger
import com.garnora.granifysdk.models.Carter
import com.garnora.granifysdk.models.Currency
import com.garnora.granifysdk.models.DiscountCode
import com.garnora.granifysdk.models.Navigator
import com.garnora.granifysdk.models.Order
import com.garnora.granifysdk.models.PageIdentifier
import com.garnora.granifysdk.models.PageType
import com.garnora.granifysdk.models.Price
import com.garnora.granifysdk.models.Product
import com.garnora.granifysdk.models.ProductReviews
import com.garnora.granifysdk.models.ProductStock
import com.garnora.granifysdk.models.RestrictionState
import com.garnora.granifysdk.models.SiteIdentifier
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.models.StringOrInt
import java.net.URL
import java.util.Locale

class ZenvoDorModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * JS finds this module by the name "ZenvoDor".
   */
  override fun getName(): String {
    return NAME
  }

  /**
   * Writes through the SDK logger; source defaults to the native module, so only callers that pass
   * another source are labelled differently.
   */
  fun logViaNativeSdk(
    log: String,
    level: Level,
    source: LogSource = LogSource.REACT_NATIVE_ANDROID_MODULE
  ) {
    SdkLogger.write(log, level, source)
  }

  /**
   * An unknown level string is itself reported as an ERROR tagged with the native module source,
   * and the original message is still written at DEBUG, so nothing sent from JS is dropped.
   */
  @ReactMethod
  fun log(log: String, level: String = Level.DEBUG.description) {
    val logLevel = Level.fromDescription(level)
    if (logLevel == null) {
      logViaNativeSdk(
        "Invalid log level provided; received '$level' for log '$log'",
        Level.ERROR,
        LogSource.REACT_NATIVE_ANDROID_MODULE
      )
    }
    logViaNativeSdk(log, logLevel ?: Level.DEBUG, LogSource.REACT_NATIVE_TS_API)
  }

  /**
   * Events go through the device event emitter, so JS receives them by listening for the exact
   * eventName string used here.
   */
  private fun sendEvent(reactContext: ReactContext, eventName: String, params: WritableMap) {
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, params)
  }

  /**
   * Each subscribe helper only builds a Runnable; registration happens when activate posts it to
   * the UI thread. The SDK group value is sent to JS as its toString() under "group".
   */
  private fun subscribeGroupAssigned() = Runnable {
    Granify.subscribeGroupAssigned { sdkAbTestGroup ->
      val params = Arguments.createMap()
      params.putString("group", sdkAbTestGroup.toString())

      sendEvent(reactApplicationContext, "GroupAssigned", params)
    }
  }

  private fun subscribeMessageShown() = Runnable {
    Granify.subscribeMessageShown { sdkMessageShown ->
      val params = Arguments.createMap()
      params.putString("message", sdkMessageShown.toString())

      sendEvent(reactApplicationContext, "MessageShown", params)
    }
  }

  /**
   * Error events carry two string fields, "error" and "message", under the event name
   * "ErrorReported".
   */
  private fun subscribeErrorReporting() = Runnable {
    Granify.subscribeErrorReporting { sdkError, message ->
      val params = Arguments.createMap()
      params.putString("error", sdkError.toString())
      params.putString("message", message)

      sendEvent(reactApplicationContext, "ErrorReported", params)
    }
  }

  /**
   * Runs as a blocking synchronous call, so JS waits until this returns. An invalid siteId skips
   * both subscription and activation and only logs. The three subscriptions are posted to the UI
   * thread, while activateGranify runs on the calling thread.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  fun activate(
    siteId: String,
    codeVersion: String,
  ) {
    try {
      val siteId: SiteIdentifier? = this.validateSiteId(siteId);
      if (siteId != null) {
        val config =
          GranifyConfiguration(
            reactApplicationContext,
            siteId,
            codeVersion = codeVersion
          )

        UiThreadUtil.runOnUiThread(subscribeGroupAssigned())
        UiThreadUtil.runOnUiThread(subscribeMessageShown())
        UiThreadUtil.runOnUiThread(subscribeErrorReporting())
        Granify.activateGranify(config)
      } else {
        logViaNativeSdk("Granify activation failed", Level.ERROR)
      }
    } catch (e: Exception) {
      logViaNativeSdk("Encountered exception in Granify.activateGranify: ${e.message}", Level.ERROR)
    }
  }

  /**
   * All-or-nothing: the first item that is null or fails getProduct makes the whole cart null, and
   * trackCart then sends nothing. An equal Product appearing later replaces the earlier quantity
   * instead of adding to it.
   */
  private fun buildCart(itemsArray: ReadableArray, currency: Currency): Map<Product, Int>? {
    val cart = mutableMapOf<Product, Int>()
    for (i in 0 until itemsArray.size()) {
      val itemMap = itemsArray.getMap(i)
      val productWithQuantity = itemMap?.let {
        getProduct(it, currency)
      }

      if (productWithQuantity == null) {
        logViaNativeSdk("trackCart - Failed to parse product(s)", Level.ERROR)
        return null;
      }

      productWithQuantity?.let {
        cart[it.first] = it.second
      }
    }
    return cart.toMap()
  }

  @ReactMethod
  fun trackCart(items: ReadableArray, currency: String) {
    try {
      // getCurrency turns the currency name into a Currency; any exception it or the parsing
      // raises is caught below and logged.
      val parsedCart = buildCart(items, getCurrency(currency))
      if (parsedCart != null) {
        Granify.trackCart(parsedCart)
      }
    } catch (e: Exception) {
      logViaNativeSdk("Exception encountered in Granify.trackCart: ${e.message}", Level.ERROR)
    }
  }

  @ReactMethod
  fun trackPageView(pageType: String, pagePath: String) {
    try {
      // The name is upper-cased with Locale.ROOT so the mapping does not depend on the device
      // language, e.g. "product" becomes PRODUCT. A name that is not a PageType member makes
      // valueOf throw, which lands in the catch.
      val pageType = PageType.valueOf(pageType.uppercase(Locale.ROOT))
      val pageIdentifier = PageIdentifier(pageType, pagePath)
      val navigator = createNavigator()
      // The cast throws if there is no current activity or it is not a FragmentActivity; the page
      // view is then only logged. Slider margins are always zero on every side.
      Granify.trackPageView(
        pageIdentifier,
        currentActivity as FragmentActivity,
        navigator,
        { SliderMargins(0, 0, 0, 0) }
      )
    } catch (e: Exception) {
      logViaNativeSdk("Encountered exception in Granify.trackPageView: ${e.message}", Level.ERROR)
    }
  }

  /**
   * Navigation requests from the SDK are forwarded to JS, which performs the actual navigation.
   * The product event includes "sku" only when the SDK supplies one.
   */
  private fun createNavigator(): Navigator {
    return object : Navigator() {
      override fun navigateToCart() {
        val eventParams = Arguments.createMap()
        eventParams.putString("event", "CartNavigationCTA")
        sendEvent(reactApplicationContext, "CartNavigationCTA", eventParams)
      }

      override fun navigateToProduct(productId: String, sku: String?) {
        val eventParams = Arguments.createMap()
        eventParams.putString("event", "ProductNavigationCTA")
        eventParams.putString("productId", productId)
        sku?.let {
          eventParams.putString("sku", it)
        }
        sendEvent(reactApplicationContext, "ProductNavigationCTA", eventParams)
      }
    }
  }

  /**
   * A missing key yields null rather than a zero price, which callers treat as a failed parse.
   */
  private fun getPrice(key: String, map: ReadableMap, currency: Currency): Price? {
    val price = if (map.hasKey(key)) map.getDouble(key) else null
    return price?.let { Price(it, currency) }
  }

  /**
   * Only checks that the keys exist; a key present with a null value still passes here and is
   * caught by the null check in getProduct.
   */
  private fun hasRequiredProductFields(map: ReadableMap): Boolean {
    return map.hasKey("sku")
      && map.hasKey("productId")
      && map.hasKey("title")
      && map.hasKey("price")
      && map.hasKey("regularPrice")
  }

  /**
   * Returns the product with its quantity, or null when any of sku, productId, title, price or
   * regularPrice is missing or null. Optional fields left out stay null; a missing quantity
   * becomes 0.
   */
  private fun getProduct(map: ReadableMap, currency: Currency): Pair<Product, Int>? {
    if (!hasRequiredProductFields(map)) {
      return null
    }

    val sku = map.getString("sku")
    val productId = map.getString("productId")
    val title = map.getString("title")
    // TODO: What is an appropriate fallback currency?
    val price = getPrice("price", map, currency)
    val regularPrice = getPrice("regularPrice", map, currency)
    val imageString = if (map.hasKey("image")) map.getString("image") else null
    // A present image string is parsed with java.net.URL; a malformed value throws, and the
    // exception propagates to the calling @ReactMethod's catch.
    val image = imageString?.let { URL(it) }
    val stockCount = if (map.hasKey("stock")) map.getInt("stock") else null
    val stock = stockCount?.let { ProductStock(it) }
    val reviewsMap = map.getMap("reviews")
    // When present, reviews must hold all four fields. For example, rating 4.5, minRating 1,
    // maxRating 5 and reviewCount 12 give ProductReviews(4.5, Range(1.0, 5.0), 12u).
    val reviews =
      reviewsMap?.let {
        ProductReviews(
          it.getDouble("rating"),
          Range(it.getDouble("minRating"), it.getDouble("maxRating")),
          it.getInt("reviewCount").toUInt()
        )
      }
    val category = if (map.hasKey("category")) map.getString("category") else null
    val subCategory = if (map.hasKey("subCategory")) map.getString("subCategory") else null
    val color = if (map.hasKey("color")) map.getString("color") else null
    val size = if (map.hasKey("size")) map.getString("size") else null
    val quantity = if (map.hasKey("quantity")) map.getInt("quantity") else 0
    val customProperties = convertCustomProperties(map)

    return if (
      sku == null
      || productId == null
      || title == null
      || price == null
      || regularPrice == null
    ) {
      null
    } else {
      Pair(
        Product(
          sku = sku,
          productId = productId,
          title = title,
          price = price,
          regularPrice = regularPrice,
          image = image,
          stock = stock,
          reviews = reviews,
          category = category,
          subCategory = subCategory,
          color = color,
          size = size,
          customProperties = customProperties
        ),
        quantity,
      )
    }
  }

  /**
   * Keeps only string and number values. Numbers are read with asInt, so they become IntWrapper. A
   * value of any other type is logged and its key is left out, and the other keys are still kept.
   */
  fun convertCustomProperties(productMap: ReadableMap): Map<String, StringOrInt> {
    val readableMap = productMap.getMap("customProperties")
    val javaMap = mutableMapOf<String, StringOrInt>()

    readableMap?.keySetIterator()?.let { iterator ->
      while (iterator.hasNextKey()) {
        val key = iterator.nextKey()
        val dynamic = readableMap.getDynamic(key)

        try {
          val value = when (dynamic.type) {
            ReadableType.String -> StringOrInt.StringWrapper(dynamic.asString())
            ReadableType.Number -> StringOrInt.IntWrapper(dynamic.asInt())
            else -> throw IllegalArgumentException("Unsupported value type")
          }
          javaMap[key] = value
        } catch (e: Exception) {
          logViaNativeSdk("Unexpected value type for key $key in customProperties", Level.ERROR)
        }
      }
    }

    // Return an empty map if the map didn't contain any keys
    return javaMap
  }

  /**
   * A null name falls back to USD; otherwise the string must match a Currency name as written,
   * since no case conversion is done here.
   */
  private fun getCurrency(currency: String?): Currency {
    return currency?.let { Currency.valueOf(it) } ?: Currency.USD
  }

  /**
   * Builds an Order only when orderNumber and all five totals are present; otherwise returns null
   * and trackOrder sends nothing. Unlike buildCart, line items that fail to parse are skipped one
   * by one, so an order can be tracked with fewer items than were sent.
   */
  private fun validateOrder(orderMap: ReadableMap?): Order? {
    if (orderMap == null) {
      return null
    }

    logViaNativeSdk("trackOrder Validating orderMap: $orderMap", Level.INFO)

    // Currency comes top-level on the orderMap as a weaker type, and if specified, it specifies the
    // currency for the entire order. Otherwise, USD is assumed.
    val currency = if (orderMap.hasKey("currency")) {
      getCurrency(orderMap.getString("currency"))
    } else {
      Currency.USD
    }

    val lineItemsTotal = getPrice("lineItemsTotal", orderMap, currency)
    val subtotal = getPrice("subtotal", orderMap, currency)
    val totalTax = getPrice("totalTax", orderMap, currency)
    val totalShipping = getPrice("totalShipping", orderMap, currency)
    val total = getPrice("total", orderMap, currency)
    // The early return exits validateOrder itself when the key is absent; the next line covers a
    // key that is present but null.
    val orderNumber =
      if (orderMap.hasKey("orderNumber")) orderMap.getString("orderNumber") else return null

    orderNumber ?: return null

    if (
      lineItemsTotal == null
      || subtotal == null
      || totalTax == null
      || totalShipping == null
      || total == null
    ) {
      return null
    }

    val lineItemsArray = orderMap.getArray("lineItems")
    val lineItems: HashMap<Product, Int> = hashMapOf()
    if (lineItemsArray != null) {
      logViaNativeSdk("trackOrder lineItemsArray: $lineItemsArray", Level.DEBUG)
      for (i in 0 until lineItemsArray.size()) {
        val item = lineItemsArray.getMap(i)
        logViaNativeSdk("trackOrder item: $item", Level.DEBUG)
        val productWithQuantity = item?.let { getProduct((it), currency) }
        productWithQuantity?.let {
          lineItems.put(productWithQuantity.first, it.second)
        }
      }
    }

    val discountCodesArray = orderMap.getArray("discountCodes")
    val discountCodes: MutableList<DiscountCode> = arrayListOf()
    // A discount code is kept only when it has both a non-null code and an amount; incomplete
    // entries are dropped without logging.
    if (discountCodesArray != null && discountCodesArray.size() > 0) {
      for (i in 0 until discountCodesArray.size()) {
        val item = discountCodesArray.getMap(i)
        val code = item?.getString("code")
        val amount =
          item?.takeIf { it.hasKey("amount") }?.getDouble("amount")?.let { Price(it, currency) }
        val discountCode =
          if (code == null || amount == null) null else DiscountCode(code = code, amount = amount)

        discountCode?.let {
          discountCodes.add(it)
        }
      }
    }

    val order =
      Order(
        orderNumber,
        lineItemsTotal,
        subtotal,
        totalTax,
        totalShipping,
        total,
        lineItems,
        discountCodes,
        currency = currency
      )
    logViaNativeSdk("trackOrder final: $order", Level.INFO)
    return order
  }

  @ReactMethod
  fun trackOrder(orderMap: ReadableMap?) {
    try {
      val order = validateOrder(orderMap)
      if (order != null)
        Granify.trackOrder(order)
    } catch (e: Exception) {
      logViaNativeSdk("Encountered exception in Granify.trackOrder: ${e.message}", Level.ERROR)
    }
  }

  /**
   * Lets the SDK ask JS to add the current product to its cart; the event carries an empty map.
   */
  private fun getCarter(): Carter {
    return object : Carter() {
      override fun addCurrentProductToCart() {
        sendEvent(reactApplicationContext, "AddCurrentProductToCart", Arguments.createMap())
      }
    }
  }

  /**
   * Items are parsed with USD as the currency whatever JS intends, and items that fail parsing are
   * skipped. With a null array, trackProduct is not called at all; with an empty array, it is
   * called with an empty list.
   */
  @ReactMethod
  fun trackProduct(productsArray: ReadableArray?) {
    try {
      val products = arrayListOf<Product>()
      if (productsArray != null) {
        logViaNativeSdk("trackProduct product: $productsArray", Level.DEBUG)
        for (i in 0 until productsArray.size()) {
          val item = productsArray.getMap(i)
          logViaNativeSdk("trackProduct item: $item", Level.DEBUG)
          val productWithQuantity = item?.let { getProduct((it), Currency.USD) }
          productWithQuantity?.let {
            products.add(productWithQuantity.first)
          }
        }
        Granify.trackProduct(products.toList(), getCarter())
      }
    } catch (e: Exception) {
      logViaNativeSdk("Encountered exception in Granify.trackProduct: ${e.message}", Level.ERROR)
    }
  }

  /**
   * A null sku or product returns at once without logging anything.
   */
  @ReactMethod
  fun setCurrentProduct(sku: String?, product: String?) {
    if (sku == null || product == null) {
      return
    }
    try {
      Granify.setCurrentProduct(sku, product)
    } catch (e: Exception) {
      logViaNativeSdk("Encountered exception in Granify.setCurrentProduct: ${e.message}", Level.ERROR)
    }
  }

  @ReactMethod
  fun showCampaign(campaignId: String) {
    try {
      Granify.showCampaign(campaignId)
    } catch (e: Exception) {
      logViaNativeSdk("Encountered exception in Granify.showCampaign: ${e.message}", Level.ERROR)
    }
  }

  /**
   * Any exception from the SiteIdentifier constructor counts as an invalid id, and activate then
   * does not proceed.
   */
  private fun validateSiteId(siteId: String): SiteIdentifier? {
    return try {
      SiteIdentifier(siteId)
    } catch (e: Exception) {
      logViaNativeSdk("Invalid siteId", Level.ERROR)
      null
    }
  }

  /**
   * Only 0 maps to RESTRICTED; every other integer, negative ones included, maps to UNRESTRICTED.
   */
  private fun getRestrictionState(restrictionState: Int): RestrictionState {
    return if (restrictionState == 0) {
      RestrictionState.RESTRICTED
    } else {
      RestrictionState.UNRESTRICTED
    }
  }

  @ReactMethod
  fun setRestrictionState(restrictionState: Int) {
    try {
      Granify.setRestrictionState(getRestrictionState(restrictionState))
    } catch (e: Exception) {
      logViaNativeSdk("Encountered exception in Granify.setRestrictionState: ${e.message}", Level.ERROR)
    }
  }
  
  companion object {
    const val NAME = "ZenvoDor"
  }
}
