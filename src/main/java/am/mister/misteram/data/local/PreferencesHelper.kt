/*
 * Wraps one private SharedPreferences file as typed properties; getters read the file on each
 * access and setters save with apply, which writes to disk in the background.
 */
package am.mister.misteram.data.local

import am.mister.misteram.injection.ApplicationContext
import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PreferencesHelper @Inject constructor(@ApplicationContext context: Context) {

    /**
     * Any other instance on the same file name sees these values, which is how the tests read what
     * the app stored.
     */
    private val preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Setting null removes the key, so the getter gives null again.
     */
    var userLangLocal: String?
        get() = preferences.getString(KEY_USER_LANG, null)
        set(value) = preferences.edit().putString(KEY_USER_LANG, value).apply()

    /** The ISO 4217 code of the currency that prices are in. */
    var currencyToken: String
        get() = preferences.getString(KEY_CURRENCY, null) ?: "UAH"
        set(value) = preferences.edit().putString(KEY_CURRENCY, value).apply()

    /** This install's token, once the API has accepted it. */
    var appToken: String?
        get() = preferences.getString(KEY_APP_TOKEN, null)
        set(value) = preferences.edit().putString(KEY_APP_TOKEN, value).apply()

    companion object {
        const val PREF_FILE_NAME = "mister_am_prefs"
        private const val KEY_USER_LANG = "user_lang"
        private const val KEY_CURRENCY = "currency_token"
        private const val KEY_APP_TOKEN = "app_token"
    }
}
