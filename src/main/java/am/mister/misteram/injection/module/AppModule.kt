/*
 * Supplies Dagger with the Application as the qualified Context and one ApiService per component.
 */
package am.mister.misteram.injection.module

import am.mister.misteram.BuildConfig
import am.mister.misteram.data.remote.ApiService
import am.mister.misteram.injection.ApplicationContext
import android.app.Application
import android.content.Context
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit
import javax.inject.Singleton

@Module
class AppModule(private val application: Application) {

    @Provides
    @ApplicationContext
    fun provideContext(): Context = application

    /**
     * With no converter factory, calls may use only built-in types such as ResponseBody; Retrofit
     * rejects a base URL without a trailing slash.
     */
    @Provides
    @Singleton
    fun provideApiService(): ApiService = Retrofit.Builder()
        .baseUrl(BuildConfig.API_BASE_URL)
        .build()
        .create(ApiService::class.java)
}
