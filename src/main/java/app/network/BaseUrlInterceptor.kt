/*
 * Sends any request carrying a "baseurlname" header to the config host, keeping path and query;
 * other requests pass through unchanged.
 */
package app.network

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class BaseUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        val originalRequest: Request = chain.request()
        val oldUrl = originalRequest.url()
        val builder = originalRequest.newBuilder()
        val sv = originalRequest.headers("baseurlname")
        // headers() returns a list, so any value at all, whatever its content, triggers the
        // redirect.
        if (sv != null && sv.size > 0) {
            // drop the marker header and move the request onto the config host
            builder.removeHeader("baseurlname")
            val newBaseUrl = HttpUrl.parse("http://api.config-host.example")
            val newHttpUrl = oldUrl.newBuilder()
                    .scheme(newBaseUrl!!.scheme())
                    .host(newBaseUrl.host())
                    .port(newBaseUrl.port())
                    .build()

            builder.url(newHttpUrl)
            val newRequest = builder.build()
            return chain.proceed(newRequest)
        } else {
            return chain.proceed(originalRequest)
        }
    }
}
