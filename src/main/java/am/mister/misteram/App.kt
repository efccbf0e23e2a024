/*
 * Initialises app-wide services at startup: the dependency graph, the Realm database, debug-only
 * logging and token registration, plus AppsFlyer outside SaaS builds, all only in the main
 * process. Yandex Metrica starts in any process when the build has a key. attachBaseContext runs
 * first and wraps the context in the stored language. checkApiVersion sends the user to
 * UpdateActivity when the server answers 426.
 */
package am.mister.misteram

import am.mister.misteram.data.local.LanguageHelper
import am.mister.misteram.data.local.PreferencesHelper
import am.mister.misteram.injection.component.AppComponent
import am.mister.misteram.injection.component.DaggerAppComponent
import am.mister.misteram.injection.module.AppModule
import am.mister.misteram.ui.other.UpdateActivity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Process
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import io.realm.Realm
import io.realm.RealmConfiguration
import retrofit2.HttpException

class App : Application() {

    /**
     * Set only in the main process; reading it in any other process throws, because it is never
     * assigned there.
     */
    lateinit var appComponent: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        // onCreate runs in every process of the app, so this guard keeps secondary processes from
        // building a second graph or initialising Realm and AppsFlyer again.
        if (isMainProcess) {
            appComponent = DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .build()
            Realm.init(applicationContext)
            // A schema change deletes the stored Realm file instead of migrating it, so locally
            // cached data is lost after such an update.
            Realm.setDefaultConfiguration(
                RealmConfiguration.Builder()
                    .deleteRealmIfMigrationNeeded()
                    .build()
            )
            Logger.addLogAdapter(object : AndroidLogAdapter() {
                override fun isLoggable(priority: Int, tag: String?): Boolean = BuildConfig.DEBUG
            })
            appComponent.dataManager().registerAppToken(this, false)
            if (!BuildConfig.IS_SAAS) {
                val conversionDataListener: AppsFlyerConversionListener = object : AppsFlyerConversionListener {
                    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                    }

                    override fun onConversionDataFail(errorMessage: String?) {
                    }

                    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
                    }

                    override fun onAttributionFailure(errorMessage: String?) {
                    }
                }
                val appsFlyer = AppsFlyerLib.getInstance()
                appsFlyer.init(AF_DEV_KEY, conversionDataListener, applicationContext)
                appsFlyer.start(this)
            }
        }
        // This check sits outside the main-process guard, so activation happens in every process;
        // Analytic checks the same key before each report.
        if (BuildConfig.YANDEX_METRICA_API_KEY.isNotEmpty()) {
            val config = YandexMetricaConfig.newConfigBuilder(BuildConfig.YANDEX_METRICA_API_KEY).build()
            YandexMetrica.activate(applicationContext, config)
            YandexMetrica.enableActivityAutoTracking(this)
        }
    }

    override fun attachBaseContext(base: Context) {
        // attachBaseContext runs before onCreate, so appComponent does not exist yet and
        // preferences are read straight from the base context, falling back to "uk" when no
        // language is stored.
        val preferencesHelper = PreferencesHelper(base)
        val lang = preferencesHelper.userLangLocal ?: "uk"
        super.attachBaseContext(LanguageHelper.onAttach(base, lang))
    }

    fun checkApiVersion(httpException: HttpException) {
        // 426 is the HTTP Upgrade Required status; any other code is ignored.
        if (httpException.code() == 426) {
            val intent = Intent(this, UpdateActivity::class.java)
            // NEW_TASK is required to start an activity from the application context, and
            // CLEAR_TASK drops the existing task so the user cannot go back to the old screens.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            this.startActivity(intent)
        }
    }

    companion object {
        const val LOG_TAG = "MISTER_AM_APP"
        private const val AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY"
    }

    /**
     * An app's default process is named after its package, so a match means the main process; a
     * null name counts as not main.
     */
    private val isMainProcess: Boolean
        get() = packageName.equals(getCurrentProcessName())

    fun getCurrentProcessName(): String? {
        val pid = Process.myPid()
        val activityManager: ActivityManager =
            this.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (it in activityManager.runningAppProcesses) {
            if (it.pid == pid) {
                return it.processName
            }
        }
        return null
    }
}
