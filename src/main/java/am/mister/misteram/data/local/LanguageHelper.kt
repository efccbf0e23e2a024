package am.mister.misteram.data.local

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LanguageHelper {

    /** Returns a context whose resources, like the default locale, use [lang]. */
    fun onAttach(context: Context, lang: String): Context {
        val locale = Locale(lang)
        // Also changes the process-wide default locale, which AppTest checks after attaching.
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
