/*
 * Holds one lazily built ConfigApi service, created through ServiceFactory, with a client that
 * adds a response disk cache and persistent cookies. Building the service calls configure, which
 * reads cookieJar, so both rely on ForEverApp having an instance with a context.
 */
package app.network

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.uc.antsplayer.ForEverApp
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient

object ApiClient:ServiceFactory(){
    private val serviceDelegate: ConfigApi by lazy {
        createService(ConfigApi::class.java,"http://api.config-host.example")
    }
    /**
     * Cookies sit in memory in SetCookieCache and are saved to shared preferences, so they outlast
     * restarts.
     */
    private val cookieJarDelegate: PersistentCookieJar by lazy {
        PersistentCookieJar(SetCookieCache(),
                SharedPrefsCookiePersistor(ForEverApp.getInstance().applicationContext))
    }
    override fun configure(builder: OkHttpClient.Builder) {
        // 10 * 1024 * 1024 = 10,485,760 bytes, kept under cacheDir/responses.
        builder.cache(Cache(File(ForEverApp.getInstance().applicationContext.cacheDir,"responses"),
                10 * 1024 * 1024))
        builder.cookieJar(cookieJar)
    }
    fun getService():ConfigApi = serviceDelegate

    private val cookieJar:PersistentCookieJar
        get() = cookieJarDelegate

}
