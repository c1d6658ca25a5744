/*
 * Tries to open a phone vendor's auto-start or background-launch permission screen so the user can
 * let this app start on its own. openAutoStartSettings picks a brand handler from the lowercase
 * Build.BRAND. Each handler first checks through isPackageInstalled that the vendor's security app
 * is present, then asks launchComponent to start one or more known activities in order, treating
 * any exception as a failed candidate. The Context passed in must be an AppCompatActivity, because
 * launchComponent casts it before starting. One shared instance is handed out by getInstance, and
 * it holds only constant component names.
 */
package com.ns.whasappstatus.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

class AutoStartHelper {

    /**
     * Brand strings are compared with the lowercase Build.BRAND. Each package/activity pair below
     * names an explicit component that launchComponent starts.
     */
    private val xiaomiBrand = "xiaomi"
    private val miuiSecurityPackage = "com.miui.securitycenter"
    private val miuiAutoStartActivity = "com.miui.permcenter.autostart.AutoStartManagementActivity"

    private val letvBrand = "letv"
    private val letvSafePackage = "com.letv.android.letvsafe"
    private val letvAutoBootActivity = "com.letv.android.letvsafe.AutobootManageActivity"

    private val honorBrand = "honor"
    private val huaweiSystemManagerPackage = "com.huawei.systemmanager"
    private val huaweiProtectActivity = "com.huawei.systemmanager.optimize.process.ProtectActivity"

    private val oppoBrand = "oppo"
    private val colorosSafePackage = "com.coloros.safecenter"
    private val oppoSafePackage = "com.oppo.safe"
    private val colorosPermissionStartupActivity = "com.coloros.safecenter.permission.startup.StartupAppListActivity"
    private val oppoPermissionStartupActivity = "com.oppo.safe.permission.startup.StartupAppListActivity"
    private val colorosStartupAppActivity = "com.coloros.safecenter.startupapp.StartupAppListActivity"

    private val vivoBrand = "vivo"
    private val iqooSecurePackage = "com.iqoo.secure"
    private val vivoPermissionPackage = "com.vivo.permissionmanager"
    private val iqooWhiteListActivity = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
    private val vivoBgStartUpActivity = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
    private val iqooBgStartUpManagerActivity = "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"

    companion object {
        private var instance: AutoStartHelper? = null

        // Lazily created shared instance.
        fun getInstance(): AutoStartHelper {
            // The instance is created on the first call and reused after that; this field is the
            // class's only mutable state.
            return instance ?: run {
                val helper = AutoStartHelper()
                instance = helper
                helper
            }
        }
    }

    private fun startHuaweiSettings(context: Context): Boolean {
        // Returns true only when the launch call finished without throwing. A missing package
        // short-circuits to false without any launch attempt.
        return if (isPackageInstalled(context, huaweiSystemManagerPackage)) {
            try {
                launchComponent(context, huaweiSystemManagerPackage, huaweiProtectActivity)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else false
    }

    private fun startLetvSettings(context: Context): Boolean {
        return if (isPackageInstalled(context, letvSafePackage)) {
            try {
                launchComponent(context, letvSafePackage, letvAutoBootActivity)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else false
    }

    private fun startOppoSettings(context: Context): Boolean {
        // The guard passes when either package is present, and then all three components are tried
        // in turn, whichever package was found. The first one that launches without an exception
        // returns true; false follows only when all three throw or neither package is installed.
        if (isPackageInstalled(context, colorosSafePackage) || isPackageInstalled(context, oppoSafePackage)) {
            try {
                launchComponent(context, colorosSafePackage, colorosPermissionStartupActivity)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                launchComponent(context, oppoSafePackage, oppoPermissionStartupActivity)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                launchComponent(context, colorosSafePackage, colorosStartupAppActivity)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    private fun startVivoSettings(context: Context): Boolean {
        // Same fallback as the Oppo handler: three candidates across the two packages, and the
        // first success wins.
        if (isPackageInstalled(context, iqooSecurePackage) || isPackageInstalled(context, vivoPermissionPackage)) {
            try {
                launchComponent(context, iqooSecurePackage, iqooWhiteListActivity)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                launchComponent(context, vivoPermissionPackage, vivoBgStartUpActivity)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                launchComponent(context, iqooSecurePackage, iqooBgStartUpManagerActivity)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    private fun startXiaomiSettings(context: Context): Boolean {
        return if (isPackageInstalled(context, miuiSecurityPackage)) {
            try {
                launchComponent(context, miuiSecurityPackage, miuiAutoStartActivity)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else false
    }

    // Opens the vendor's auto-start settings screen; false when the brand is unsupported or nothing could be opened.
    fun openAutoStartSettings(context: Context): Boolean {
        // Lowercasing with the default locale turns, for example, "Xiaomi" into "xiaomi". Only the
        // five brand strings below are handled, and "honor" uses the Huawei system manager screen.
        val manufacturer = Build.BRAND.lowercase(Locale.getDefault())
        return when (manufacturer) {
            xiaomiBrand -> startXiaomiSettings(context)
            letvBrand -> startLetvSettings(context)
            honorBrand -> startHuaweiSettings(context)
            oppoBrand -> startOppoSettings(context)
            vivoBrand -> startVivoSettings(context)
            else -> false
        }
    }

    private fun launchComponent(context: Context, packageName: String, activityName: String) {
        try {
            val intent = Intent()
            intent.component = ComponentName(packageName, activityName)
            // The cast throws ClassCastException for a context that is not an activity, and that
            // counts as a failed candidate.
            CommonUtils.launchActivity(context as AppCompatActivity, intent, -1, false)
        } catch (e: Exception) {
            e.printStackTrace()
            // Rethrowing after logging lets each caller's catch decide between returning false and
            // trying its next candidate.
            throw e
        }
    }

    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        // Scans the installed applications that the package manager reports for an exact
        // package-name match; flag 0 asks for no extra information.
        val packages = context.packageManager.getInstalledApplications(0)
        return packages.any { it.packageName == packageName }
    }
}
