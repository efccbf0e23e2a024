// Stand-in for Yandex Metrica, an analytics service that reports to its own servers: it keeps the
// config it is activated with, sends nothing and writes each call to the log under its own tag.
package com.yandex.metrica

import android.app.Application
import android.content.Context
import android.util.Log

class YandexMetricaConfig private constructor(val apiKey: String) {

    class Builder internal constructor(private val apiKey: String) {
        fun build() = YandexMetricaConfig(apiKey)
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

object YandexMetrica {

    private const val TAG = "YandexMetrica"
    private var config: YandexMetricaConfig? = null

    @JvmStatic
    fun activate(context: Context, config: YandexMetricaConfig) {
        this.config = config
        Log.i(TAG, "activate ${config.apiKey}")
    }

    @JvmStatic
    fun enableActivityAutoTracking(application: Application) {
        Log.i(TAG, "enableActivityAutoTracking ${application.packageName}")
    }

    @JvmStatic
    fun reportEvent(eventName: String) = reportEvent(eventName, null)

    @JvmStatic
    fun reportEvent(eventName: String, attributes: Map<String, Any>?) {
        Log.i(TAG, "$eventName $attributes")
    }
}
