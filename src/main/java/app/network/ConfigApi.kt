/*
 * Declares the config endpoint: a suspending GET with channel, ver and cv query parameters
 * returning the raw body.
 */
package app.network

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface ConfigApi {
    @GET("/getJisuInitConfig")
    suspend fun getInitConfig(@Query("channel") channel:String,
                             @Query("ver") ver:String,
                             @Query("cv") cv:String):ResponseBody
}
