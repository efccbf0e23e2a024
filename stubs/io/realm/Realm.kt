// Stand-in for Realm, whose Android-only native library cannot load on the JVM: it keeps the
// default configuration it is given and writes each call to the log under its own tag.
package io.realm

import android.content.Context
import android.util.Log

data class RealmConfiguration(val deleteRealmIfMigrationNeeded: Boolean) {

    class Builder {
        private var deleteRealmIfMigrationNeeded = false

        fun deleteRealmIfMigrationNeeded() = apply { deleteRealmIfMigrationNeeded = true }

        fun build() = RealmConfiguration(deleteRealmIfMigrationNeeded)
    }
}

class Realm private constructor() {

    companion object {
        private const val TAG = "Realm"
        private var defaultConfiguration: RealmConfiguration? = null

        @JvmStatic
        fun init(context: Context) {
            Log.i(TAG, "init ${context.packageName}")
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
            Log.i(TAG, "setDefaultConfiguration $configuration")
        }
    }
}
