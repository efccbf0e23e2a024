/*
 * Sends a per-install token to the API with Retrofit and stores it in PreferencesHelper only after
 * a successful answer. The call is asynchronous: the result arrives in the Callback, where an
 * error code goes to App.checkApiVersion and a transport failure is only logged.
 */
package am.mister.misteram.data

import am.mister.misteram.App
import am.mister.misteram.data.local.PreferencesHelper
import am.mister.misteram.data.remote.ApiService
import android.content.Context
import com.orhanobut.logger.Logger
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DataManager @Inject constructor(
    private val apiService: ApiService,
    private val preferencesHelper: PreferencesHelper
) {

    /**
     * Registers this install's token with the API, once: the token is kept when the API accepts
     * it, and only [force] sends a kept token again.
     */
    fun registerAppToken(context: Context, force: Boolean) {
        val keptToken = preferencesHelper.appToken
        // A token is stored only on success, so until one is accepted every call goes out, each
        // with a fresh UUID.
        if (keptToken != null && !force) return
        // With force and a stored token, the same token is sent again, not a new one.
        val token = keptToken ?: UUID.randomUUID().toString()
        apiService.registerAppToken(token).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    preferencesHelper.appToken = token
                } else {
                    (context.applicationContext as App).checkApiVersion(HttpException(response))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Logger.t(App.LOG_TAG).e(t, "App token registration failed")
            }
        })
    }
}
