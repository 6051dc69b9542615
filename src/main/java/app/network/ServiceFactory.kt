/*
 * Builds Retrofit services. createService makes a new OkHttp client with logging, a 5 second
 * connect timeout and base-URL rewriting, then hands it to Retrofit with Gson conversion and the
 * given base URL. Subclasses add settings in configure, which runs after those interceptors are
 * added.
 */
package app.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

abstract class ServiceFactory {

    protected abstract fun configure(builder: OkHttpClient.Builder)

    private fun buildClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
        // BASIC logs only request and response lines, not headers or bodies.
        builder.addInterceptor(httpLoggingInterceptor)
        builder.connectTimeout(5, TimeUnit.SECONDS)
        // redirects requests tagged with the "baseurlname" header
        builder.addInterceptor(BaseUrlInterceptor())
        this.configure(builder)
        return builder.build()

    }

    fun <S> createService(serviceClass: Class<S>, baseUrl: String): S {

        val builder = Retrofit.Builder()
        // Each call builds a new client, so services share no client.
        builder.client(buildClient())
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
        builder.baseUrl(baseUrl)
        return builder.build().create(serviceClass)
    }
}
