/*
 * Qualifier marking the Context that AppModule provides, which is the Application.
 */
package am.mister.misteram.injection

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ApplicationContext
