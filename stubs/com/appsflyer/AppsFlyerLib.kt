// Stand-in for AppsFlyer, an ad attribution service that reports to its own servers: it keeps the
// key and listener it is given, sends nothing and writes each call to the log under its own tag.
package com.appsflyer

import android.content.Context
import android.util.Log

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?)
    fun onConversionDataFail(errorMessage: String?)
    fun onAppOpenAttribution(attributionData: MutableMap<String, String>?)
    fun onAttributionFailure(errorMessage: String?)
}

class AppsFlyerLib private constructor() {

    private var devKey: String? = null
    /**
     * Kept but never called in this stub, while the real AppsFlyer SDK delivers conversion and
     * attribution data to this listener.
     */
    private var listener: AppsFlyerConversionListener? = null

    fun init(devKey: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        this.devKey = devKey
        this.listener = listener
        Log.i(TAG, "init $devKey")
        return this
    }

    fun start(context: Context) {
        Log.i(TAG, "start $devKey")
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?) {
        Log.i(TAG, "$eventName $eventValues")
    }

    companion object {
        private const val TAG = "AppsFlyerLib"
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance() = instance
    }
}

object AFInAppEventType {
    const val LIST_VIEW = "af_list_view"
    const val CONTENT_VIEW = "af_content_view"
    const val ADD_TO_CART = "af_add_to_cart"
    const val INITIATED_CHECKOUT = "af_initiated_checkout"
    const val ADD_PAYMENT_INFO = "af_add_payment_info"
    const val PURCHASE = "af_purchase"
}

object AFInAppEventParameterName {
    const val CONTENT_TYPE = "af_content_type"
    const val CONTENT_ID = "af_content_id"
    const val CONTENT = "af_content"
    const val QUANTITY = "af_quantity"
    const val PRICE = "af_price"
    const val CURRENCY = "af_currency"
    const val REVENUE = "af_revenue"
}
