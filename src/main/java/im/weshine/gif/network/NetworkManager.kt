/*
 * Holds the process-wide OkHttp client and a LiveData of the network type. init registers a
 * connectivity receiver. Each broadcast it gets writes NetworkUtils.getNetworkType() into
 * networkState, and observers see no value until the first broadcast arrives.
 */
package im.weshine.gif.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.MutableLiveData
import im.weshine.gif.utils.NetworkUtils
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The shared HTTP client, and the network type as it changes (0 none, 1 Wi-Fi, 2 mobile).
 */
class NetworkManager {
    companion object {
        @JvmStatic
        val client: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(ConnectionInterceptor())
                .build()

        @JvmStatic
        val networkState = MutableLiveData<Int>()

        /**
         * The receiver is registered on the application context and never unregistered, so it
         * lives as long as the process. Calling init twice registers two receivers.
         */
        fun init(context: Context) {
            context.applicationContext.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // setValue needs the main thread, and a receiver registered without a handler
                    // gets onReceive there.
                    networkState.value = NetworkUtils.getNetworkType()
                }
            }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }
}
