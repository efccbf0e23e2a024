/*
 * Retrofit implements this interface; the token goes as the form body token=<value> in a POST to
 * app-token.
 */
package am.mister.misteram.data.remote

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiService {

    @FormUrlEncoded
    @POST("app-token")
    fun registerAppToken(@Field("token") token: String): Call<ResponseBody>
}
