package app.network

import okhttp3.c0
import retrofit2.x.d_2
import retrofit2.x.p

interface ConfigApi {
    @d_2("/getJisuInitConfig")
    suspend fun getInitConfig(@p("channel") channel:String,
                             @p("ver") ver:String,
                             @p("cv") cv:String):c0
}
