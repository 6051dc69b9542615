/*
 * Runs a suspending request block and returns its body unchanged.
 */
package app.network

import okhttp3.ResponseBody

open class SuspendCaller {

    suspend fun execute(result: suspend () -> ResponseBody): ResponseBody {
        return result()
    }

}
