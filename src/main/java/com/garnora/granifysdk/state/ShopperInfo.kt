/*
 * Holds the shopper's cart and a persistent id read from the private "Granify" preferences, which
 * is created and saved on first use.
 */
package com.garnora.granifysdk.state

import android.content.Context
import android.content.SharedPreferences
import com.garnora.granifysdk.models.Cart
import java.util.Date
import java.util.UUID

/**
 * ShopperInfo keeps role of storing of contact shopper's data
 */
internal class ShopperInfo(context: Context) {
    var cart: Cart = Cart.create(mapOf(), Date())
    /**
     * Construction throws when no id can be read or saved.
     */
    val uuid = getUUID(context) ?: throw IllegalArgumentException("Required value was null.")

    private fun getUUID(context: Context): String? {
        val sharedPref: SharedPreferences = context.getSharedPreferences("Granify", Context.MODE_PRIVATE)
        return sharedPref.getString("uuid", null) ?: generateUUID(sharedPref.edit())
    }

    private fun generateUUID(editor: SharedPreferences.Editor): String? {
        val uuid = UUID.randomUUID().toString()
        editor.putString("uuid", uuid)
        // commit writes synchronously; on failure null is returned, so an unsaved id is never
        // used.
        if (!editor.commit()) {
            return null
        }
        return uuid
    }
}
