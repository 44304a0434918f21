/*
 * Gives a Retrofit builder an OkHttp client whose responses are cached in the app's cache
 * directory, up to 10 MiB. The server's cache policy is overridden to 30 minutes, and the cache is
 * forced whenever the network monitor reports no connection.
 */
package de.renbebex.clipboardactions.v2.views

import android.content.Context
import android.net.ConnectivityManager
import com.ncornette.cache.OkCacheControl
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Create an OkHttpClient with caching enabled for the provided Retrofit builder.
 * @param context will be used to check for connection
 */
fun Retrofit.Builder.withCache(context: Context): Retrofit.Builder {
    val cacheSize = 10 * 1024 * 1024 // 10MiB
    val cache = Cache(context.cacheDir, cacheSize.toLong())

    val networkMonitor: OkCacheControl.NetworkMonitor = object : OkCacheControl.NetworkMonitor {
        override fun isOnline(): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val netInfo = cm?.activeNetworkInfo
            // Connectivity is read at each call; a missing ConnectivityManager or active network
            // counts as offline.
            return netInfo != null && netInfo.isConnected
        }
    }

    this.client(
        OkCacheControl.on(OkHttpClient.Builder())
            .overrideServerCachePolicy(30, TimeUnit.MINUTES)
            .forceCacheWhenOffline(networkMonitor)
            .apply()
            .cache(cache)
            .build()
    )
    return this
}
