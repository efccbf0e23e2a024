// Stand-in for Facebook's app events, an ad measurement service that reports to its own servers:
// it sends nothing and writes each event with its value and parameters to the log under its own tag.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import android.util.Log
import java.math.BigDecimal
import java.util.Currency

class AppEventsLogger private constructor(private val context: Context) {

    fun logEvent(eventName: String) = logEvent(eventName, null)

    fun logEvent(eventName: String, parameters: Bundle?) {
        Log.i(TAG, "$eventName $parameters")
    }

    fun logEvent(eventName: String, valueToSum: Double, parameters: Bundle?) {
        Log.i(TAG, "$eventName $valueToSum $parameters")
    }

    fun logPurchase(purchaseAmount: BigDecimal, currency: Currency) {
        Log.i(TAG, "purchase $purchaseAmount $currency")
    }

    companion object {
        private const val TAG = "AppEventsLogger"

        @JvmStatic
        fun newLogger(context: Context) = AppEventsLogger(context)
    }
}

object AppEventsConstants {
    const val EVENT_NAME_VIEWED_CONTENT = "fb_mobile_content_view"
    const val EVENT_NAME_ADDED_TO_CART = "fb_mobile_add_to_cart"
    const val EVENT_NAME_INITIATED_CHECKOUT = "fb_mobile_initiated_checkout"
    const val EVENT_NAME_ADDED_PAYMENT_INFO = "fb_mobile_add_payment_info"
    const val EVENT_NAME_PURCHASED = "fb_mobile_purchase"
    const val EVENT_PARAM_CONTENT_ID = "fb_content_id"
    const val EVENT_PARAM_CONTENT = "fb_content"
    const val EVENT_PARAM_CONTENT_TYPE = "fb_content_type"
    const val EVENT_PARAM_CURRENCY = "fb_currency"
}
