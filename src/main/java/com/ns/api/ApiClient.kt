/*
 * Lazily builds one shared Retrofit instance for the remote API, using Gson for bodies and an
 * OkHttp client whose connect, write and read timeouts are all two minutes. getRetrofit creates it
 * on the first call and returns the cached instance after that.
 */
package com.ns.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ApiClient {

    companion object ClientHolder {

        private var retrofit: Retrofit? = null



        private fun createOkHttpClient(): OkHttpClient {

            val okHttpClientBuilder = OkHttpClient.Builder()

            okHttpClientBuilder.connectTimeout(2, TimeUnit.MINUTES)
            okHttpClientBuilder.writeTimeout(2, TimeUnit.MINUTES)
            okHttpClientBuilder.readTimeout(2, TimeUnit.MINUTES)

            return okHttpClientBuilder.build()

        }

        fun getRetrofit(): Retrofit {

            if (retrofit != null) {

                return retrofit!!

            }

            // Reached only while nothing is cached yet; the built instance is kept, so later calls
            // reuse the same client and converter.
            retrofit = Retrofit.Builder()

                .baseUrl("https://i.instagram.com/api/v1/")

                .addConverterFactory(GsonConverterFactory.create())

                .client(createOkHttpClient())

                .build()



            return retrofit!!

        }

    }

}
