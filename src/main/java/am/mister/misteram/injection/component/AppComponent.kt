/*
 * Singleton-scoped Dagger component over AppModule; code outside the graph gets DataManager, one
 * per component, and Analytic from it.
 */
package am.mister.misteram.injection.component

import am.mister.misteram.data.DataManager
import am.mister.misteram.data.analytic.Analytic
import am.mister.misteram.injection.module.AppModule
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    fun dataManager(): DataManager

    fun analytic(): Analytic
}
