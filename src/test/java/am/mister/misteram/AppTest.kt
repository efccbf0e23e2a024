/*
 * Robolectric tests of App start-up. The analytics, attribution and database libraries here log
 * each call under their own tag, so the tests read ShadowLog by tag. In the main process every
 * library starts and token registration is attempted; in another process only Metrica starts and
 * no component is built; a saved language takes effect when an App attaches.
 */
package am.mister.misteram

import am.mister.misteram.data.local.PreferencesHelper
import android.app.ActivityManager
import android.content.Context
import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val app = RuntimeEnvironment.getApplication() as App

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** A second App, attached as the host attaches one, on the base context of the first. */
    private fun attachAnotherApp() = App().also {
        // attach is not public, so it is called by reflection, as the platform does before
        // onCreate.
        ReflectionHelpers.callInstanceMethod<Any>(
            it, "attach", ClassParameter.from(Context::class.java, app.baseContext)
        )
    }

    private val metricaStart = listOf(
        "activate ${BuildConfig.YANDEX_METRICA_API_KEY}",
        "enableActivityAutoTracking ${app.packageName}"
    )

    @Test
    fun startsEverythingInTheMainProcess() {
        assertEquals(app.packageName, app.getCurrentProcessName())
        app.appComponent.dataManager()
        assertEquals(
            listOf("init ${app.packageName}", "setDefaultConfiguration RealmConfiguration(deleteRealmIfMigrationNeeded=true)"),
            logs("Realm")
        )
        assertEquals(listOf("init YOUR_APPSFLYER_DEV_KEY", "start YOUR_APPSFLYER_DEV_KEY"), logs("AppsFlyerLib"))
        assertEquals(metricaStart, logs("YandexMetrica"))
        // With no API server listening, the token registration fails, and Logger reports it.
        val failed = { logs("PRETTY_LOGGER-${App.LOG_TAG}").any { "App token registration failed" in it } }
        // Registration fails on an OkHttp thread, so this polls up to 100 times 50 ms apart, about
        // five seconds.
        repeat(100) { if (!failed()) Thread.sleep(50) }
        assertTrue(failed())
    }

    @Test
    fun startsOnlyMetricaInAnotherProcess() {
        val other = attachAnotherApp()
        // Lists one process with this package name but a different pid, so no entry matches and
        // getCurrentProcessName gives null.
        val elsewhere = ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid() + 1, null)
        shadowOf(other.getSystemService(ActivityManager::class.java)).setProcesses(listOf(elsewhere))
        // Drops the first App's start-up lines so only this onCreate is checked.
        ShadowLog.clear()
        other.onCreate()
        assertNull(other.getCurrentProcessName())
        // The component is not set outside the main process, so reading it throws.
        assertThrows(UninitializedPropertyAccessException::class.java) { other.appComponent }
        assertTrue(logs("Realm").isEmpty())
        assertTrue(logs("AppsFlyerLib").isEmpty())
        assertEquals(metricaStart, logs("YandexMetrica"))
    }

    @Test
    fun appliesTheSavedLanguage() {
        // The host sets its own configuration on the booted app's resources after attaching it.
        assertEquals("uk", Locale.getDefault().language)
        PreferencesHelper(app).userLangLocal = "en"
        // The saved language, not the host's uk, reaches the attached App's resources and the
        // default locale.
        assertEquals("en", attachAnotherApp().resources.configuration.locales[0].language)
        assertEquals("en", Locale.getDefault().language)
    }
}
