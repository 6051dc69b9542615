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
        builder.a(httpLoggingInterceptor)
        builder.d(5, TimeUnit.SECONDS)
        // redirects requests tagged with the "baseurlname" header
        builder.a(BaseUrlInterceptor())
        this.configure(builder)
        return builder.build()

    }

    fun <S> createService(serviceClass: Class<S>, baseUrl: String): S {

        val builder = Retrofit.Builder()
        builder.client(buildClient())
        builder.a(retrofit2.w.a.a_2.f())
        builder.baseUrl(baseUrl)
        return builder.build().create(serviceClass)
    }
}
