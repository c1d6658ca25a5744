/*
 * Builds and caches one Retrofit instance for the same API base as ApiClient, but its OkHttp
 * client passes every request through HeaderInterceptor. The interceptor swaps the request's
 * headers for a fixed set plus whatever cookie CookieHelper returns at the moment the request is
 * sent, so the cookie has to be stored before calls are made. Connect and read timeouts are two
 * minutes; the write timeout is left at OkHttp's default.
 */
package com.ns.api

import com.ns.whasappstatus.utils.CookieHelper
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class InstagramClient {

    companion object Provider {

        private var retrofit: Retrofit? = null

        /**
         * A single interceptor is shared by every request; it keeps no state of its own and reads
         * the cookie again each time it runs.
         */
        private val headerInterceptor = HeaderInterceptor()



        private fun createOkHttpClient(): OkHttpClient {

            val okHttpClientBuilder = OkHttpClient.Builder()

            okHttpClientBuilder.connectTimeout(2, TimeUnit.MINUTES)
            okHttpClientBuilder.readTimeout(2, TimeUnit.MINUTES)

            okHttpClientBuilder.addInterceptor(headerInterceptor)

            return okHttpClientBuilder.build()

        }

        fun getRetrofit(): Retrofit {

            if (retrofit != null) {

                return retrofit!!

            }

            retrofit = Retrofit.Builder()

                .baseUrl("https://i.instagram.com/api/v1/")

                .addConverterFactory(GsonConverterFactory.create())

                .client(createOkHttpClient())

                .build()



            return retrofit!!

        }

    }

    class HeaderInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {

            val headerMap: MutableMap<String, String> = HashMap()

            headerMap["X-IG-Connection-Type"] = "WIFI"

            headerMap["X-IG-Capabilities"] = "3Q4="

            headerMap["Accept-Language"] = "en-US"

            headerMap["User-Agent"] =
                "Instagram 9.3.0 Android (22/5.1; 480dpi; 1080x1776; LG; Google Nexus 5 - 5.1.0 - API 22 - 1080x1920; armani; qcom; en_US)"

            // Accept-Encoding is left to OkHttp, which asks for gzip and decodes the answer itself;
            // a header set here would turn that decoding off.

            headerMap["Cookie"] = CookieHelper.getCookie()

            val requestBuilder = copyRequest(chain)

            // Headers.of builds a whole new header set, and headers() replaces every header on the
            // copied request with it, so any header the caller added is dropped.
            requestBuilder.headers(Headers.of(headerMap))

            val request = requestBuilder.build()

            return chain.proceed(request)

        }



        private fun copyRequest(chain: Interceptor.Chain): Request.Builder {

            val original = chain.request()

            // Rebuilding with the original method and body keeps the URL, method and body as they
            // were, leaving only the headers to change.
            return original.newBuilder().method(original.method(), original.body())

        }

    }

}
