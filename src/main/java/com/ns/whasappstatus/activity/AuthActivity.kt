/*
 * Lets the user sign in through a WebView, then captures the session cookie and stores the
 * account's info. onCreate clears cookies and loads the login page. AuthWebViewClient checks the
 * cookies on each navigation it intercepts, and once a session id is present it stores the cookie
 * through CookieHelper, stops loading and calls fetchUserInfo. That request goes through
 * InstagramClient, whose interceptor sends the stored cookie. On a usable answer, the record
 * replaces any earlier one with the same pk and the activity finishes with RESULT_OK.
 */
package com.ns.whasappstatus.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ns.api.InstagramClient
import com.ns.api.StatusApi
import com.ns.db.UserInfoDao
import com.ns.whasappstatus.uimodel.UserInfoResponse
import com.ns.whasappstatus.utils.CommonUtils
import com.ns.whasappstatus.utils.CookieHelper
import com.whazappstatus.mage.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.regex.Pattern

open class AuthActivity: ConfigActivity() {

    private var progressBar: ProgressBar? = null

    private var webView: WebView? = null

    /**
     * Created in onCreate when absent; onResponse dereferences it with !!, so it must exist before
     * any answer arrives.
     */
    private var repository: UserInfoDao? = null



    private val progressChromeClient = ProgressChromeClient()

    /**
     * Needs a stored cookie containing ds_user_id. For "ds_user_id=12345;" the user id is "12345",
     * and it is sent along with the whole cookie. Without a match the loading indicator is dismissed
     * and a toast is shown.
     */
    private fun fetchUserInfo() {

        showLoading("Fetching user info, please wait...")

        val cookie = CookieHelper.getCookie()

        val pattern = Pattern.compile("ds_user_id=(\\d+)")

        val matcher = pattern.matcher(cookie)

        if (matcher.find()) {

            val userId = matcher.group(1)

            if (userId != null) {

                val statusApi = InstagramClient.getRetrofit().create(StatusApi::class.java)

                val call = statusApi.fetchUserInfo(cookie, userId)

                call.enqueue(object : Callback<UserInfoResponse> {



                    override fun onResponse(call: Call<UserInfoResponse>?, response: Response<UserInfoResponse>?) {

                        dismissLoading()

                        // A null or unsuccessful response shows the error body text as a toast; if
                        // there is no error body, the !! throws inside the try and nothing is
                        // shown.
                        if (response == null || !response.isSuccessful) {

                            try {

                                val responseMessage: String = response?.errorBody()!!.string()

                                Toast.makeText(this@AuthActivity, responseMessage, Toast.LENGTH_LONG).show()

                            } catch (e: Exception) {

                                e.printStackTrace()

                            }

                            return

                        }

                        // With a null body, or one without a user, nothing is stored and the
                        // activity stays open.
                        val userInfo = response.body()

                        if (userInfo?.user != null) {

                            val user = userInfo.user

                            if (user != null) {

                                user.cookie = cookie

                            }

                            val repository = repository!!

                            val pk = userInfo.user!!.pk

                            // The stored record with the same pk is removed before the insert, so
                            // signing in to one account again replaces its entry instead of adding
                            // a second one.
                            if (repository.hasPk(pk) == true) {

                                repository.deleteByPk(pk)

                            }

                            repository.insert(userInfo)

                            val returnIntent = Intent()

                            // An empty intent with RESULT_OK tells the caller that a user was
                            // stored.
                            setResult(Activity.RESULT_OK, returnIntent)

                            finish()

                        }

                    }



                    override fun onFailure(call: Call<UserInfoResponse>?, t: Throwable?) {

                        dismissLoading()

                        // Falls back to the general error string when the throwable or its message
                        // is null.
                        val errorMessage = t?.message ?: getString(R.string.general_error)

                        Toast.makeText(this@AuthActivity, errorMessage, Toast.LENGTH_LONG).show()

                    }

                })

            }

        } else {

            dismissLoading()

            Toast.makeText(
                this@AuthActivity,
                "We are really sorry, something went wrong. Please try again later",
                Toast.LENGTH_LONG
            ).show()

        }

    }



    private inner class ProgressChromeClient : WebChromeClient() {



        /**
         * For example, progress 40 makes a hidden bar visible and sets it to 40; progress 100 sets
         * it to 100 and then hides it.
         */
        override fun onProgressChanged(view: WebView, progress: Int) {

            if (progress < 100) {

                if (progressBar != null && progressBar?.visibility == View.GONE) {

                    progressBar?.visibility = View.VISIBLE

                }

            }

            progressBar?.progress = progress

            if (progress == 100) {

                progressBar?.visibility = View.GONE

            }

        }

    }



    override fun onBackPressed() {

        // Back walks the WebView history first and leaves the activity only when there is no
        // earlier page.
        if (webView!!.canGoBack()) {

            webView?.goBack()

        } else {

            super.onBackPressed()

        }

    }



    @SuppressLint("SetJavaScriptEnabled")

    override fun onCreate(savedInstanceState: Bundle?) {

        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        this.setTheme(CommonUtils.getAppTheme(this))

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_auth)

        // Done before the login page is requested, so the clear happens ahead of the first load.
        CookieHelper.clearCookies(this)

        if (repository == null) {

            this.repository = UserInfoDao()

        }

        progressBar = findViewById(R.id.pbProgressBar)

        webView = findViewById(R.id.wvWebView)

        webView?.settings?.javaScriptEnabled = true

        webView?.settings?.domStorageEnabled = true

        // Only applied on API 18 and below, where the WebView can still offer to save passwords.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            webView?.settings?.savePassword = false

        }

        webView?.webViewClient = AuthWebViewClient()

        webView?.webChromeClient = progressChromeClient

        val url = "https://www.instagram.com/accounts/login/"

        webView?.loadUrl(url)

    }



    override fun onDestroy() {

        // The WebView is detached from its parent before destroy is called on it.
        val parent: ViewGroup = webView?.parent as ViewGroup

        parent.removeView(webView)

        webView?.destroy()

        super.onDestroy()

    }



    inner class AuthWebViewClient : WebViewClient() {



        /**
         * Newer systems call the request overload and older ones the string overload; both go
         * through handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

            return handleUrl(view, request.url.toString())

        }



        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            return handleUrl(view, url)

        }



        /**
         * Always returns true, so the WebView never navigates on its own; the URL is loaded here
         * instead, and the cookies for it are checked right after. A store link to the app is
         * handed to CommonUtils.openInstagram instead of being loaded. Any exception ends in a
         * general error toast.
         */
        private fun handleUrl(view: WebView, url: String): Boolean {

            try {

                if (url.contains("play.google.com/store/apps/details?id=com.instagram.android")) {

                    CommonUtils.openInstagram(this@AuthActivity)

                } else {

                    view.loadUrl(url)

                    val cookieManager = CookieManager.getInstance()

                    // Read right after loadUrl starts, so these are the cookies the cookie manager
                    // holds for this URL at that moment.
                    val cookies = cookieManager.getCookie(url)

                    if (CookieHelper.hasSessionId(cookies)) {

                        // Check for cookies and session id

                        CookieHelper.setCookie(cookies)

                        // Stops the page just requested, so the WebView goes no further once the
                        // session is captured.
                        view.stopLoading()

                        fetchUserInfo()

                    }

                }

            } catch (ex: Exception) {

                Toast.makeText(
                    this@AuthActivity,
                    getString(R.string.general_error),
                    Toast.LENGTH_LONG
                ).show()

            }

            return true

        }



        /**
         * The base implementation cancels the load, so the dialog only informs the user; its
         * Cancel button just closes it.
         */
        override fun onReceivedSslError(

            view: WebView,

            handler: SslErrorHandler,

            error: SslError

        ) {

            super.onReceivedSslError(view, handler, error)

            val dialogBuilder = AlertDialog.Builder(this@AuthActivity)

            dialogBuilder.setMessage(R.string.notification_error_ssl_cert_invalid)

            dialogBuilder.setNegativeButton(getString(R.string.btn_cancel), null)

            dialogBuilder.create().show()

            return

        }



    }

}
