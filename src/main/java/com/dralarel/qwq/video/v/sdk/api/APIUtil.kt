/*
 * Builds the OkHttp client and then the Retrofit instance behind APIService, in that order because
 * init needs client to be set. Requests pass through RetryInterceptor and then a body-level logger
 * that writes to AppLog.error, with 10 second timeouts, and responses are parsed by Gson. server
 * creates a new APIService proxy on every read.
 */
package com.dralarel.qwq.video.v.sdk.api

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import app.util.AppLog
import app.config.AppConfig
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class APIUtil {
    private lateinit var retrofit: Retrofit
    private lateinit var client: OkHttpClient

    init {
        initOkHttp()
        init()
    }

    private fun init() {
        val builder = Retrofit.Builder()
        builder.baseUrl(AppConfig.apiServer)
        builder.client(client)
        builder.addConverterFactory(GsonConverterFactory.create())
        retrofit = builder.build()
    }

    private fun initOkHttp() {
        val logger = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                AppLog.error("OkHttp------",message)
            }

        })
        // BODY level logs the full headers and bodies of every request and response, query
        // parameters included.
        logger.level = HttpLoggingInterceptor.Level.BODY

        val builder = OkHttpClient.Builder().addInterceptor(RetryInterceptor(1))
            .addInterceptor(logger)
            .retryOnConnectionFailure(true)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
        client = builder.build()
    }

    val server: APIService
        get() = retrofit.create(APIService::class.java)

    // Repeats unsuccessful requests up to maxRetry times per request
    inner class RetryInterceptor(private val maxRetry: Int) :
        Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            var retryNum = 0
            var response = chain.proceed(request)
            // With maxRetry 1, a failing request is sent at most twice. Each failed response is
            // closed before the retry so its connection is freed, and the last response is
            // returned whether or not it succeeded. Exceptions thrown by proceed are not caught
            // here.
            while (!response.isSuccessful && retryNum < maxRetry) {
                retryNum++
                response.close()
                response = chain.proceed(request)
            }
            return response
        }

    }
}
