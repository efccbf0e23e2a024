package am.mister.misteram

/** The build's settings, written by hand where Gradle would generate them. */
object BuildConfig {
    const val DEBUG = true
    const val IS_SAAS = false
    /**
     * AppTest expects Metrica to be activated with exactly this key.
     */
    const val YANDEX_METRICA_API_KEY = "YOUR_YANDEX_METRICA_API_KEY"
    // The app's API; on this machine, the stand-in server of the README and the tests.
    const val API_BASE_URL = "http://localhost:8089/"
}
