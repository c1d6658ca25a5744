/*
 * Base activity that starts a Firebase Remote Config fetch-and-activate in onCreate and gives
 * subclasses shared helpers: alert dialogs, a message-style loading dialog, a horizontal
 * percentage progress dialog and a permission check. The two progress dialogs sit in separate
 * nullable fields. Each is created lazily by its show or update method and set back to null on
 * dismissal, so the next call builds a fresh one. Every dialog helper swallows any exception it
 * raises.
 */
package com.ns.whasappstatus.activity

import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ns.dailystatus.ui.SavedStatusFragment
import com.ns.dailystatus.ui.StatusFragment
import com.whazappstatus.mage.R

open class ConfigActivity : AppCompatActivity() {

    private var remoteConfig: FirebaseRemoteConfig? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Loading spinner owned by showLoading and dismissLoading, separate from the percentage dialog
     * in progressDialog; it is null until first shown and again after dismissLoading.
     */
    private var loadingDialog: ProgressDialog? = null

    private fun fetchRemoteConfig() {

        remoteConfig = FirebaseRemoteConfig.getInstance()
        // Completion is reported asynchronously to FetchCompleteListener, and nothing here waits
        // for it.
        remoteConfig!!.fetchAndActivate().addOnCompleteListener(FetchCompleteListener)
    }

    fun setProgressDialog(progressDialog: ProgressDialog?) {

        this.progressDialog = progressDialog
    }

    fun showAlert(message: String) {
        try {
            AlertDialog.Builder(this).apply {
                setTitle(getString(R.string.app_name))
                setMessage(message)
                setPositiveButton("OK", DismissClickListener)
            }.create().show()
        } catch (e: Exception) {
        }
    }

    /**
     * Creates the dialog on the first call. Later calls only re-show an existing hidden dialog,
     * which keeps its first message and ignores the new one.
     */
    fun showLoading(message: String) {
        try {
            if (loadingDialog == null) {
                loadingDialog = ProgressDialog(this)
                loadingDialog?.run {
                    setMessage(message)
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    show()
                }
            } else if (loadingDialog != null && !loadingDialog?.isShowing!!) {
                loadingDialog?.show()
            }
        } catch (e: Exception) {
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fetchRemoteConfig()
    }

    companion object ConfigDefaults {
        // In-app defaults for the remote config keys
        fun applyDefaults() {
            // setDefaultsAsync registers these values for keys that have no fetched value, so
            // reads fall back to them before or without a successful fetch.
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val defaultConfig = HashMap<String, Any>()

            defaultConfig["ad_frequency"] = 1
            defaultConfig["should_show_after_file_share_22_05_2020"] = false
            defaultConfig["should_show_in_screen_change"] = false
            defaultConfig["should_show_in_splash_screen_22_05_2020"] = true
            defaultConfig["should_show_on_app_exit"] = false
            defaultConfig["welcome_message"] = ""
            defaultConfig["hide_tiktok_in_countries"] = ""

            remoteConfig.setDefaultsAsync(defaultConfig)
        }
    }

    fun dismissLoading() {
        try {
            // Leave the dialog up while either fragment reports it is running
            if (loadingDialog != null && !SavedStatusFragment.isLoading && !StatusFragment.isRefreshing) {
                loadingDialog?.dismiss()
                loadingDialog = null
            }
        } catch (e: Exception) {
        }

    }

    fun dismissProgress() {
        try {
            progressDialog?.dismiss()
            progressDialog = null
        } catch (e: Exception) {
        }

    }

    fun getProgressDialog(): ProgressDialog? {
        return progressDialog
    }

    fun hasPermission(permission: String): Boolean {

        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Example: calling with 40 and then 100 reuses one dialog and moves its bar to 40 and then to
     * 100, and the call with 100 schedules the dismissal.
     */
    fun updateProgress(message: String, progress: Int) {
        try {
            // A new non-cancelable dialog scaled 0 to 100 is built when none exists or the current
            // one is not showing.
            if (progressDialog == null || !progressDialog?.isShowing!!) {
                progressDialog = ProgressDialog(this)
                progressDialog?.run {
                    max = 100
                    setMessage(message)
                    setCancelable(false)
                    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    show()
                    setProgress(0)
                }
            }
            progressDialog?.progress = progress

            if (progress == 100) {
                // Dismissal runs 500 ms later on this thread's looper, so the full bar stays
                // visible that long. It re-reads the field, so whichever dialog is stored at that
                // moment is the one dismissed.
                Handler().postDelayed({
                    if (getProgressDialog() != null) {
                        getProgressDialog()?.dismiss()
                        setProgressDialog(null)
                    }
                }, 500)
            }
        } catch (e: Exception) {
        }

    }
}
