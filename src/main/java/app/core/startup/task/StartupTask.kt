/*
 * Fetches the start-up switches from the server and copies them into ConfigManager. start launches
 * a coroutine on the IO dispatcher that reads the app's version code and calls getInitConfig with
 * the channel, version name and version code through execute from SuspendCaller. It then parses
 * the reply body as one JSON object and passes it to apply. Any exception along the way is logged
 * and dropped, so the app carries on with whatever ConfigManager already held.
 */
package app.core.startup.task

import app.network.ApiClient
import app.network.SuspendCaller
import com.uc.antsplayer.ForEverApp
import com.uc.antsplayer.config.AppConfig
import com.uc.antsplayer.manager.ConfigManager
import com.uc.antsplayer.utils.Logger
import com.uc.antsplayer.utils.SysUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Asks the config host for the start-up switches and writes them into ConfigManager. */
class StartupTask : SuspendCaller() {

    companion object {
        @JvmField
        val instance = StartupTask()
    }

    /**
     * Each call opens a new scope that no screen owns, so the request runs to the end even after
     * the caller goes away. The returned Job lets a caller wait for it or cancel it.
     */
    fun start(): Job = CoroutineScope(Dispatchers.IO).launch {
        try {
            val context = ForEverApp.getAppContext()
            val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            val body = execute {
                ApiClient.getService().getInitConfig(AppConfig.channelId.toString(), SysUtils.getVersionName(), versionCode.toString())
            }
            apply(JSONObject(body.string()))
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    private fun apply(json: JSONObject) {
        val config = ConfigManager.getInstance()
        // Only keys present in the reply are written; absent ones keep their stored value. Keys
        // are applied in this order, so if a later getBoolean throws on a value that is not a
        // boolean, the earlier settings stay written and the rest are skipped.
        if (json.has("ad_splash_enabled")) config.setAdSplashEnabled(json.getBoolean("ad_splash_enabled"))
        if (json.has("hot_search_enabled")) config.setHotSearch(json.getBoolean("hot_search_enabled"))
        if (json.has("home_film_enabled")) config.setHomeFilm(json.getBoolean("home_film_enabled"))
        if (json.has("money_center_enabled")) config.setMoneyCenter(json.getBoolean("money_center_enabled"))
        if (json.has("ad_videofull_enabled")) config.setAdVideoFullEnabled(json.getBoolean("ad_videofull_enabled"))
        if (json.has("ad_link_full_upload")) config.setAdLinkUpload(json.getBoolean("ad_link_full_upload"))
        if (json.has("DEFAULT_UA")) config.setDefaultUa(json.getString("DEFAULT_UA"))
    }
}
