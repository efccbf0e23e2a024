// Stand-in for Firebase Analytics, which Maven Central does not serve: it sends nothing and
// writes each event with its parameters to the log under its own tag.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor(private val context: Context) {

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "$name $params")
    }

    object Param {
        const val ITEM_CATEGORY = "item_category"
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
        const val QUANTITY = "quantity"
        const val PRICE = "price"
        const val CURRENCY = "currency"
    }

    object Event {
        const val VIEW_ITEM_LIST = "view_item_list"
        const val VIEW_ITEM = "view_item"
        const val ADD_TO_CART = "add_to_cart"
        const val BEGIN_CHECKOUT = "begin_checkout"
        const val ADD_PAYMENT_INFO = "add_payment_info"
        const val PURCHASE = "purchase"
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"

        @JvmStatic
        fun getInstance(context: Context) = FirebaseAnalytics(context.applicationContext)
    }
}
