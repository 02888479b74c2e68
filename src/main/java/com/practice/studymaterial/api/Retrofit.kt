package com.practice.studymaterial.api

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the RetrofitClient of the study backend. baseUrl is the one setting of its address (it
 * ends in "/"); changing it builds the client anew.
 */
object Retrofit {

    /**
     * The JVM system property studymaterial.base.url overrides this address when it is set.
     */
    var baseUrl: String = System.getProperty("studymaterial.base.url", "https://admin.learnhub.example/api/")
        set(value) {
            field = value
            // Dropping the client makes the next getNetworkingGson() build one against the new
            // address. A client fetched earlier keeps the old address.
            client = null
        }

    private var client: RetrofitClient? = null

    // Named on the JVM apart from getNetworkingGson(), which it returns.
    val networkingGson: RetrofitClient?
        @JvmName("networkingGson") get() = getNetworkingGson()

    val networkingGsonNode: RetrofitClient?
        get() = getNetworkingGson()

    /**
     * Builds the client on first use and reuses it until baseUrl changes. It never returns null:
     * both branches give a client.
     */
    fun getNetworkingGson(): RetrofitClient? {
        return client ?: create(baseUrl).also { client = it }
    }

    private fun create(url: String): RetrofitClient {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        // Interceptors run in the order added, so Stetho sees each request before the BODY logger
        // does.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(StethoInterceptor())
            .addInterceptor(logging)
            .build()
        return retrofit2.Retrofit.Builder()
            .baseUrl(url)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
            .create(RetrofitClient::class.java)
    }
}
