/*
 * Sends each user action to several analytics services: Firebase, Facebook App Events, AppsFlyer
 * and, when a Yandex Metrica key is built in, Yandex Metrica. Each method builds its own parameter
 * set per service, because Firebase and Facebook take a Bundle while AppsFlyer and Yandex take a
 * map, and the key names differ. The currency is read from PreferencesHelper at call time, so
 * events carry whatever token is stored at that moment. Not every method reaches every service:
 * favourites and generic user events go only to Firebase and Yandex.
 */
package am.mister.misteram.data.analytic

import am.mister.misteram.BuildConfig
import am.mister.misteram.data.local.PreferencesHelper
import am.mister.misteram.domain.model.dish.Dish
import am.mister.misteram.injection.ApplicationContext
import android.content.Context
import android.os.Bundle
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.yandex.metrica.YandexMetrica
import java.math.BigDecimal
import java.util.Currency
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One instance per app, so the Firebase and Facebook loggers below are created once and shared by
 * every caller.
 */
@Singleton
class Analytic @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val preferencesHelper: PreferencesHelper
) {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    private val facebookAnalytics = AppEventsLogger.newLogger(context)

    fun logViewDishes(categoryId: Int) {
        val params = Bundle().apply {
            putInt(FirebaseAnalytics.Param.ITEM_CATEGORY, categoryId)
        }
        // The category id is sent as ITEM_CATEGORY here, as CONTENT_TYPE to AppsFlyer and as
        // CONTENT_ID to Facebook.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params)

        val afParams = HashMap<String, Any>().apply {
            put(AFInAppEventParameterName.CONTENT_TYPE, categoryId)
        }
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LIST_VIEW, afParams)

        val fbParams = Bundle().apply {
            putInt(AppEventsConstants.EVENT_PARAM_CONTENT_ID, categoryId)
        }
        facebookAnalytics.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, fbParams)

        // The Yandex report reuses the Firebase event and parameter names, so both services see
        // identical keys; without a key no Yandex call is made, matching the skipped activation in
        // App.
        if (BuildConfig.YANDEX_METRICA_API_KEY.isNotEmpty()) {
            val yandexParams = HashMap<String, Any>().apply {
                put(FirebaseAnalytics.Param.ITEM_CATEGORY, categoryId)
            }
            YandexMetrica.reportEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, yandexParams)
        }
    }

    /**
     * Reports to Firebase, AppsFlyer and Yandex but not Facebook. A missing id or category becomes
     * 0 and a missing name becomes an empty string, except in the Firebase Bundle, where putString
     * takes the null name as is.
     */
    fun logViewDishDetail(dish: Dish) {
        val params = Bundle().apply {
            putInt(FirebaseAnalytics.Param.ITEM_ID, dish.id ?: 0)
            putString(FirebaseAnalytics.Param.ITEM_NAME, dish.name)
            putInt(FirebaseAnalytics.Param.ITEM_CATEGORY, dish.categoryId ?: 0)
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params)

        val afParams = HashMap<String, Any>().apply {
            put(AFInAppEventParameterName.CONTENT_ID, dish.id ?: 0)
            put(AFInAppEventParameterName.CONTENT, dish.name ?: "")
            put(AFInAppEventParameterName.CONTENT_TYPE, dish.categoryId ?: 0)
        }
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.CONTENT_VIEW, afParams)

        if (BuildConfig.YANDEX_METRICA_API_KEY.isNotEmpty()) {
            val yandexParams = HashMap<String, Any>().apply {
                put(FirebaseAnalytics.Param.ITEM_ID, dish.id ?: 0)
                put(FirebaseAnalytics.Param.ITEM_NAME, dish.name ?: "")
                put(FirebaseAnalytics.Param.ITEM_CATEGORY, dish.categoryId ?: 0)
            }
            YandexMetrica.reportEvent(FirebaseAnalytics.Event.VIEW_ITEM, yandexParams)
        }
    }

    /**
     * Quantity is always 1, so each call counts one dish added; missing numeric fields fall back
     * to 0 or 0.0.
     */
    fun logAddToCart(dish: Dish) {
        // Read once, so every service gets the same currency token for this event.
        val currency = preferencesHelper.currencyToken

        val params = Bundle().apply {
            putInt(FirebaseAnalytics.Param.QUANTITY, 1)
            putString(FirebaseAnalytics.Param.ITEM_NAME, dish.name)
            putInt(FirebaseAnalytics.Param.ITEM_CATEGORY, dish.categoryId ?: 0)
            putDouble(FirebaseAnalytics.Param.PRICE, dish.promoPrice ?: 0.0)
            putString(FirebaseAnalytics.Param.CURRENCY, currency)
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params)

        val fbParams = Bundle().apply {
            putString(AppEventsConstants.EVENT_PARAM_CONTENT, dish.name)
            putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, dish.id.toString())
            putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, dish.categoryId.toString())
            putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
        }
        // Facebook takes the price as the event's value-to-sum argument rather than as a bundle
        // parameter.
        facebookAnalytics.logEvent(
            AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
            dish.price ?: 0.0,
            fbParams
        )

        val appFlyerParams = HashMap<String, Any>().apply {
            put(AFInAppEventParameterName.QUANTITY, 1)
            put(AFInAppEventParameterName.CONTENT, dish.name ?: "")
            put(AFInAppEventParameterName.CONTENT_TYPE, dish.categoryId ?: 0)
            put(AFInAppEventParameterName.PRICE, dish.promoPrice ?: 0.0)
            put(AFInAppEventParameterName.CURRENCY, currency)
        }
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.ADD_TO_CART, appFlyerParams)

        if (BuildConfig.YANDEX_METRICA_API_KEY.isNotEmpty()) {
            val yandexParams = HashMap<String, Any>().apply {
                put(FirebaseAnalytics.Param.QUANTITY, 1)
                put(FirebaseAnalytics.Param.ITEM_NAME, dish.name ?: "")
                put(FirebaseAnalytics.Param.ITEM_CATEGORY, dish.categoryId ?: 0)
                put(FirebaseAnalytics.Param.PRICE, dish.price ?: 0.0)
                put(FirebaseAnalytics.Param.CURRENCY, currency)
            }
            YandexMetrica.reportEvent(FirebaseAnalytics.Event.ADD_TO_CART, yandexParams)
        }
    }

    /**
     * Checkout start has no parameters for any service; the empty Bundle and map exist only to
     * satisfy the call signatures.
     */
    fun logCheckout() {
        val params = Bundle()
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params)
        facebookAnalytics.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT)
        AppsFlyerLib.getInstance()
            .logEvent(context, AFInAppEventType.INITIATED_CHECKOUT, HashMap<String, Any>())
        if (BuildConfig.YANDEX_METRICA_API_KEY.isNotEmpty()) {
            YandexMetrica.reportEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT)
        }
    }

    /**
     * Same shape as logCheckout, but reported under each service's add-payment-info event.
     */
    fun logPayment() {
        val params = Bundle()
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, params)
        facebookAnalytics.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO)
        AppsFlyerLib.getInstance()
            .logEvent(context, AFInAppEventType.ADD_PAYMENT_INFO, HashMap<String, Any>())
        if (BuildConfig.YANDEX_METRICA_API_KEY.isNotEmpty()) {
            YandexMetrica.reportEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO)
        }
    }

    /**
     * The order total goes out as "value" or REVENUE together with the stored currency; Firebase
     * gets an event name written as a literal string, while Yandex gets the PURCHASE constant.
     */
    fun logCreateOrder(orderPrice: Double) {
        val currency = preferencesHelper.currencyToken

        val params = Bundle().apply {
            putDouble("value", orderPrice)
            putString(FirebaseAnalytics.Param.CURRENCY, currency)
        }
        firebaseAnalytics.logEvent("ecommerce_purchase", params)

        // BigDecimal.valueOf goes through the double's shortest decimal string, so 12.5 stays 12.5
        // instead of a long binary expansion.
        val bigDecimal = BigDecimal.valueOf(orderPrice)
        // Currency.getInstance accepts only an ISO 4217 code, so the stored token must be one;
        // otherwise this throws before the later Facebook, AppsFlyer and Yandex events are sent.
        facebookAnalytics.logPurchase(bigDecimal, Currency.getInstance(currency))
        facebookAnalytics.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED)

        val appFlyerParams = HashMap<String, Any>().apply {
            put(AFInAppEventParameterName.REVENUE, orderPrice)
            put(AFInAppEventParameterName.CURRENCY, currency)
        }
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, appFlyerParams)

        if (BuildConfig.YANDEX_METRICA_API_KEY.isNotEmpty()) {
            val yandexParams = HashMap<String, Any>().apply {
                put("value", orderPrice)
                put(FirebaseAnalytics.Param.CURRENCY, currency)
            }
            YandexMetrica.reportEvent(FirebaseAnalytics.Event.PURCHASE, yandexParams)
        }
    }

    /**
     * The six favourite methods differ only in the event name: each sends the id as ITEM_ID to
     * Firebase and, when configured, to Yandex, with no Facebook or AppsFlyer event.
     */
    fun markDishFavorite(id: Int) {
        val eventName = "mark_dish_favorite"
        val params = Bundle().apply {
            putInt(FirebaseAnalytics.Param.ITEM_ID, id)
        }
        firebaseAnalytics.logEvent(eventName, params)
        if (BuildConfig.YANDEX_METRICA_API_KEY.isNotEmpty()) {
            val yandexParams = HashMap<String, Any>().apply {
                put(FirebaseAnalytics.Param.ITEM_ID, id)
            }
            YandexMetrica.reportEvent(eventName, yandexParams)
        }
    }

    /**
     * Counterpart of markDishFavorite, with the id passed through unchecked.
     */
    fun unmarkDishFavorite(id: Int) {
        val eventName = "unmark_dish_favorite"
        val params = Bundle().apply {
            putInt(FirebaseAnalytics.Param.ITEM_ID, id)
        }
        firebaseAnalytics.logEvent(eventName, params)
        if (BuildConfig.YANDEX_METRICA_API_KEY.isNotEmpty()) {
            val yandexParams = HashMap<String, Any>().apply {
                put(FirebaseAnalytics.Param.ITEM_ID, id)
            }
            YandexMetrica.reportEvent(eventName, yandexParams)
        }
    }

    /**
     * Company ids use the same ITEM_ID key as dishes, so the event name is the only thing that
     * tells them apart.
     */
    fun markCompanyFavorite(id: Int) {
        val eventName = "mark_company_favorite"
        val params = Bundle().apply {
            putInt(FirebaseAnalytics.Param.ITEM_ID, id)
        }
        firebaseAnalytics.logEvent(eventName, params)
        if (BuildConfig.YANDEX_METRICA_API_KEY.isNotEmpty()) {
            val yandexParams = HashMap<String, Any>().apply {
                put(FirebaseAnalytics.Param.ITEM_ID, id)
            }
            YandexMetrica.reportEvent(eventName, yandexParams)
        }
    }

    /**
     * Removal counterpart of markCompanyFavorite.
     */
    fun unmarkCompanyFavorite(id: Int) {
        val eventName = "unmark_company_favorite"
        val params = Bundle().apply {
            putInt(FirebaseAnalytics.Param.ITEM_ID, id)
        }
        firebaseAnalytics.logEvent(eventName, params)
        if (BuildConfig.YANDEX_METRICA_API_KEY.isNotEmpty()) {
            val yandexParams = HashMap<String, Any>().apply {
                put(FirebaseAnalytics.Param.ITEM_ID, id)
            }
            YandexMetrica.reportEvent(eventName, yandexParams)
        }
    }

    /**
     * Order ids also go under ITEM_ID; only the event name separates them from dishes and
     * companies.
     */
    fun markOrderFavorite(id: Int) {
        val eventName = "mark_order_favorite"
        val params = Bundle().apply {
            putInt(FirebaseAnalytics.Param.ITEM_ID, id)
        }
        firebaseAnalytics.logEvent(eventName, params)
        if (BuildConfig.YANDEX_METRICA_API_KEY.isNotEmpty()) {
            val yandexParams = HashMap<String, Any>().apply {
                put(FirebaseAnalytics.Param.ITEM_ID, id)
            }
            YandexMetrica.reportEvent(eventName, yandexParams)
        }
    }

    /**
     * Removal counterpart of markOrderFavorite.
     */
    fun unmarkOrderFavorite(id: Int) {
        val eventName = "unmark_order_favorite"
        val params = Bundle().apply {
            putInt(FirebaseAnalytics.Param.ITEM_ID, id)
        }
        firebaseAnalytics.logEvent(eventName, params)
        if (BuildConfig.YANDEX_METRICA_API_KEY.isNotEmpty()) {
            val yandexParams = HashMap<String, Any>().apply {
                put(FirebaseAnalytics.Param.ITEM_ID, id)
            }
            YandexMetrica.reportEvent(eventName, yandexParams)
        }
    }

    // Events
    fun logFirebaseEvent(event: UserEvent) {
        // Also reports to Yandex when a key is set; only the event's eventName is sent, with an
        // empty Bundle and no parameters.
        firebaseAnalytics.logEvent(event.eventName, Bundle())
        if (BuildConfig.YANDEX_METRICA_API_KEY.isNotEmpty()) {
            YandexMetrica.reportEvent(event.eventName)
        }
    }
}
