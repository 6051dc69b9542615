package app.network

import okhttp3.c0

open class SuspendCaller {

    suspend fun execute(result: suspend () -> c0): c0 {
        return result()
    }

}
