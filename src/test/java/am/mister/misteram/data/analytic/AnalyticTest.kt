/*
 * Robolectric tests of Analytic from the app component, read through the lines each analytics
 * library logs under its tag. Each test calls Analytic methods, then checks the last line that
 * starts with an event name for parameter text as the Bundle or Map prints it. Currency comes from
 * PreferencesHelper, so tests set it before reporting.
 */
package am.mister.misteram.data.analytic

import am.mister.misteram.App
import am.mister.misteram.data.local.PreferencesHelper
import am.mister.misteram.domain.model.dish.Dish
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * Must match the log tags of the analytics libraries used here.
 */
private const val FIREBASE = "FirebaseAnalytics"
private const val FACEBOOK = "AppEventsLogger"
private const val APPSFLYER = "AppsFlyerLib"
private const val METRICA = "YandexMetrica"

@RunWith(RobolectricTestRunner::class)
class AnalyticTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val analytic = app.appComponent.analytic()
    private val preferences = PreferencesHelper(app)

    /** Asserts that the provider logging under [tag] last received [event] with each of [values]. */
    private fun assertSent(tag: String, event: String, vararg values: String) {
        // The event name must be followed by a space, so Facebook's value can be part of it, as in
        // fb_mobile_add_to_cart 10.5.
        val line = ShadowLog.getLogsForTag(tag).map { it.msg }.lastOrNull { it.startsWith("$event ") }
        assertNotNull("$tag received no $event", line)
        // Substring checks, so the order of keys in the printed Bundle or Map does not matter.
        values.forEach { assertTrue("$tag received $line, without $it", it in line!!) }
    }

    /**
     * Start-up already logs under AppsFlyer and Metrica, so tests clear ShadowLog before relying
     * on this.
     */
    private fun assertNothingSent(vararg tags: String) =
        tags.forEach { assertTrue("$it received something", ShadowLog.getLogsForTag(it).isEmpty()) }

    @Test
    fun reportsCatalogueViews() {
        analytic.logViewDishes(3)
        assertSent(FIREBASE, "view_item_list", "{item_category=3}")
        assertSent(APPSFLYER, "af_list_view", "{af_content_type=3}")
        assertSent(FACEBOOK, "fb_mobile_content_view", "{fb_content_id=3}")
        assertSent(METRICA, "view_item_list", "{item_category=3}")

        // An all-null dish is sent with 0 for id and category; only Firebase's name is checked as
        // null, the others only for the name key.
        analytic.logViewDishDetail(Dish(null, null, null, null, null))
        assertSent(FIREBASE, "view_item", "item_id=0", "item_name=null", "item_category=0")
        assertSent(APPSFLYER, "af_content_view", "af_content_id=0", "af_content=", "af_content_type=0")
        assertSent(METRICA, "view_item", "item_id=0", "item_name=", "item_category=0")
    }

    @Test
    fun reportsAddToCartWithPromoOrFullPrice() {
        preferences.currencyToken = "USD"
        // Price 10.5 with promo 8.0: Firebase and AppsFlyer get 8.0, while Facebook's value and
        // Metrica get 10.5.
        analytic.logAddToCart(Dish(7, "Borscht", 3, 10.5, 8.0))
        assertSent(FIREBASE, "add_to_cart", "quantity=1", "item_name=Borscht", "price=8.0", "currency=USD")
        assertSent(APPSFLYER, "af_add_to_cart", "af_quantity=1", "af_price=8.0", "af_currency=USD")
        assertSent(FACEBOOK, "fb_mobile_add_to_cart 10.5", "fb_content_id=7", "fb_content_type=3", "fb_currency=USD")
        assertSent(METRICA, "add_to_cart", "item_category=3", "price=10.5", "currency=USD")
    }

    @Test
    fun reportsCheckoutAndPayment() {
        analytic.logCheckout()
        analytic.logPayment()
        assertSent(FIREBASE, "begin_checkout")
        assertSent(FACEBOOK, "fb_mobile_initiated_checkout")
        assertSent(APPSFLYER, "af_initiated_checkout")
        assertSent(METRICA, "begin_checkout")
        assertSent(FIREBASE, "add_payment_info")
        assertSent(FACEBOOK, "fb_mobile_add_payment_info")
        assertSent(APPSFLYER, "af_add_payment_info")
        assertSent(METRICA, "add_payment_info")
    }

    @Test
    fun reportsPurchaseAndStopsAfterFirebaseOnABadCurrency() {
        preferences.currencyToken = "EUR"
        analytic.logCreateOrder(12.5)
        assertSent(FIREBASE, "ecommerce_purchase", "value=12.5", "currency=EUR")
        // Facebook gets both a purchase of 12.5 in EUR and its purchase event.
        assertSent(FACEBOOK, "purchase", "12.5 EUR")
        assertSent(FACEBOOK, "fb_mobile_purchase")
        assertSent(APPSFLYER, "af_purchase", "af_revenue=12.5", "af_currency=EUR")
        assertSent(METRICA, "purchase", "value=12.5", "currency=EUR")

        ShadowLog.clear()
        preferences.currencyToken = "hryvnia"
        // hryvnia is no ISO 4217 code, so the currency lookup throws; only Firebase, which
        // reported first, logged anything.
        assertThrows(IllegalArgumentException::class.java) { analytic.logCreateOrder(3.0) }
        assertSent(FIREBASE, "ecommerce_purchase", "currency=hryvnia")
        assertNothingSent(FACEBOOK, APPSFLYER, METRICA)
    }

    @Test
    fun reportsFavouritesToFirebaseAndMetricaOnly() {
        // Clears start-up lines so the Facebook and AppsFlyer checks cover only these calls.
        ShadowLog.clear()
        analytic.markDishFavorite(1)
        analytic.unmarkDishFavorite(2)
        analytic.markCompanyFavorite(3)
        analytic.unmarkCompanyFavorite(4)
        analytic.markOrderFavorite(5)
        analytic.unmarkOrderFavorite(6)
        // The index gives the id: unmark_dish, second, goes out as unmark_dish_favorite with
        // item_id=2.
        listOf("mark_dish", "unmark_dish", "mark_company", "unmark_company", "mark_order", "unmark_order")
            .forEachIndexed { index, name ->
                assertSent(FIREBASE, "${name}_favorite", "{item_id=${index + 1}}")
                assertSent(METRICA, "${name}_favorite", "{item_id=${index + 1}}")
            }
        assertNothingSent(FACEBOOK, APPSFLYER)
    }

    @Test
    fun reportsAUserEventByName() {
        analytic.logFirebaseEvent(UserEvent("open_menu"))
        // Firebase gets an empty Bundle, Metrica null attributes.
        assertSent(FIREBASE, "open_menu", "{}")
        assertSent(METRICA, "open_menu", "null")
    }
}
