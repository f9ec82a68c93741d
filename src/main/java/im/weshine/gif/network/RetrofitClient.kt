/*
 * Builds the Retrofit ApiService lazily, on first access. It uses a copy of the shared client that
 * keeps the client's timeouts and interceptors and adds one more. That interceptor rewrites each
 * request's URL to carry ApiRequest's common parameters.
 */
package im.weshine.gif.network

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The API service over the shared HTTP client; every call carries the common parameters.
 */
object RetrofitClient {
    @JvmStatic
    val apiService: ApiService by lazy {
        val client = NetworkManager.client.newBuilder()
                .addInterceptor { chain ->
                    val url = ApiRequest(chain.request().url().toString()).addCommonParams().build()
                    // Only the URL changes; newBuilder carries over the method, headers and body.
                    chain.proceed(chain.request().newBuilder().url(url).build())
                }
                .build()
        // Retrofit rejects a base URL that does not end in "/", hence the appended slash.
        Retrofit.Builder()
                .baseUrl(ApiUrls.BASE_URL + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
    }
}
