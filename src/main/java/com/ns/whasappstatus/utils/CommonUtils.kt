/*
 * Gathers the app's shared helpers in one companion object, so callers use them without an
 * instance. One group turns navigation ids into storage paths and moves, copies, deletes or scans
 * media under a MediaKeeper folder on the storage root saved in PreferenceHelper. That group
 * reports failures through a process-wide flag that callers clear before a batch and read after
 * it. Another group lists status files into models sorted newest first, and downloads or
 * watermarks files while pushing progress to a ConfigActivity on its UI thread. The rest builds
 * share, view and store intents, most of them started through launchActivity, which may show an
 * interstitial first when Remote Config values allow it, and caches theme colors and
 * preference-driven sizes and themes.
 */
package com.ns.whasappstatus.utils

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.CheckBox
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ns.WhasAppStatusApp
import com.ns.api.StatusApi
import com.ns.api.ApiClient
import com.ns.db.StatusDao
import com.ns.whasappstatus.activity.ConfigActivity
import com.ns.whasappstatus.activity.GalleryActivity
import com.ns.whasappstatus.uimodel.FBVideo
import com.ns.whasappstatus.uimodel.InstaPostPhoto
import com.ns.whasappstatus.uimodel.WhatsAppStatusModel
import com.whazappstatus.mage.R
import com.stepstone.apprating.AppRatingDialog
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class CommonUtils {
    companion object {
        /** Java callers reach the companion as CommonUtils.companion. */
        @JvmField
        val companion = this
        /**
         * Tag for every Log.d call in this file except the per-chunk progress line in
         * writeResponseToFile, which logs under its own tag.
         */
        private var logTag = "CommonUtils"
        /**
         * The three cached theme colors start at -1, which resolvePrimaryColor and its siblings
         * read as not yet looked up. Opaque white is also -1 as an Int, so a white theme color is
         * looked up again on every call.
         */
        private var primaryColor = -1
        private var primaryDarkColor = -1
        private var accentColor = -1
        fun getHiddenTikTokCountries(): String {
            return FirebaseRemoteConfig.getInstance().getString("hide_tiktok_in_countries")
        }
        /**
         * Cap used by every ad check in this file, in the form shownCount < getAdFrequency(). When
         * the key has no value, Remote Config returns 0, so the check fails for any count of zero
         * or more and no interstitial is tried.
         */
        fun getAdFrequency():Long {
            return FirebaseRemoteConfig.getInstance().getLong("ad_frequency")
        }
        fun getWelcomeMessage():String {
            return FirebaseRemoteConfig.getInstance().getString("welcome_message")
        }
        /**
         * These Remote Config flags read false when the key has no value, which turns the matching
         * ad path off.
         */
        fun shouldShowOnAppExit(): Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean("should_show_on_app_exit")
        }
        /**
         * Gates the interstitial in launchActivity, together with the caller's shouldShow argument
         * and the frequency cap.
         */
        fun shouldShowInScreenChange(): Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean("should_show_in_screen_change")
        }
        fun shouldShowInSplashScreen():Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean("should_show_in_splash_screen_22_05_2020")
        }
        /**
         * Gates the interstitial tried in shareImage, shareVideo and shareMultipleFiles before
         * their share intent starts.
         */
        fun shouldShowAfterFileShare():Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean("should_show_after_file_share_22_05_2020")
        }
        /**
         * A null result from the settings provider and any exception both collapse to an empty
         * string, so callers cannot tell a missing id from a failed lookup.
         */
        fun getAndroidId(context: Context): String {
            return try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    ?: ""
            } catch (e: Exception) {
                ""
            }

        }

        /**
         * Copies only when the destination does not exist yet. An existing destination is left
         * untouched and counts as success, so the flag stays as it was; the exists check also
         * keeps copyTo with overwrite false from throwing. Any exception, such as a missing source
         * or a failed write, raises the shared failure flag instead of propagating.
         */
        fun copyFileAndScan(context: Context, sourceFilePath: String, destinationFilePath: String) {
            try {
                val file = File(destinationFilePath)
                if (!file.exists()) {
                    val sourceFile = File(sourceFilePath)
                    sourceFile.copyTo(file, false)
                    updateGalleryVisibility(destinationFilePath, context)
                }
            } catch (e: Exception) {
                setFlagSet(true)
            }
        }

        /**
         * File.renameTo only works within one file system. Moving between storage volumes returns
         * false, which raises the flag and leaves the source in place. An existing destination
         * skips the move without raising the flag; an exception here raises it too.
         */
        fun moveFileAndScan(context: Context, sourceFilePath: String, destinationFilePath: String) {
            try {
                val file = File(destinationFilePath)
                if (!file.exists()) {
                    val sourceFile = File(sourceFilePath)
                    if (sourceFile.renameTo(file)) {
                        // Only a successful rename leads to the gallery update, so a failed move
                        // leaves the destination folder's .nomedia state as it was.
                        updateGalleryVisibility(destinationFilePath, context)
                    } else {
                        setFlagSet(true)
                    }
                }
            } catch (e: Exception) {
                setFlagSet(true)
            }
        }

        /**
         * Maps the size preference to a dimension resource, matching case-insensitively with a
         * default of Medium. getDimension returns pixels for the current density as a Float, and
         * toInt truncates the fraction. Any other stored value, including null, falls through to
         * the medium size.
         */
        fun getStatusImageSize(context: Context): Int {
            val statusImageSizeKey = context.getString(R.string.pref_key_status_image_size)
            val selectedSize = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(statusImageSizeKey, "Medium")
            return when {
                selectedSize.equals("Small", true) -> {
                    context.resources.getDimension(R.dimen.small).toInt()
                }
                selectedSize.equals("Large", true) -> {
                    context.resources.getDimension(R.dimen.large).toInt()
                }
                selectedSize.equals("Extra Large", true) -> {
                    context.resources.getDimension(R.dimen.extra_large).toInt()
                }
                else -> {
                    context.resources.getDimension(R.dimen.medium).toInt()
                }
            }
        }

        /**
         * Applies the gallery-visibility preference, which defaults to true, to the folder that
         * holds filePath. Hidden means a .nomedia marker in that folder; visible means the marker
         * is removed and the file is sent to the media scanner. The marker acts on the whole
         * folder, so each call sets visibility for every file in it, not only filePath. Nothing
         * happens when the parent is not an existing directory.
         */
        fun updateGalleryVisibility(filePath: String, context: Context) {
            val visibleInGalleryKey = context.getString(R.string.pref_key_visible_gallery)
            val visibleInGallery =
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                    visibleInGalleryKey, true
                )
            val targetParentFolder = File(filePath).parent
            val directory = File(targetParentFolder)
            if (directory.isDirectory) {
                val notMediaFile = File(directory, ".nomedia")

                if (!visibleInGallery) {
                    // create .nomedia file which will hide directory from gallery.
                    if (!notMediaFile.exists()) {
                        // createNewFile returns false if the file already appeared. An IOException
                        // propagates; when it comes through copyFileAndScan or moveFileAndScan,
                        // their catch turns it into a raised failure flag.
                        notMediaFile.createNewFile()
                    }
                } else {
                    // remove .nomedia file which will make the gallery content visible.
                    if (notMediaFile.exists()) {
                        notMediaFile.delete()
                    }

                    // scan the downloaded file so that it will be available in gallery.
                    val scanIntent = Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(File(filePath))
                    )
                    // ACTION_MEDIA_SCANNER_SCAN_FILE is given a file URI built with Uri.fromFile,
                    // unlike the share methods below, which switch to FileProvider on N and later.
                    context.sendBroadcast(scanIntent)
                }
            }
        }

        /**
         * A network that is still connecting counts as available, so a true result does not
         * promise that traffic can flow yet.
         */
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return (activeNetworkInfo != null
                    && activeNetworkInfo.isConnectedOrConnecting)
        }

        /**
         * Moves every known media folder into MediaKeeper on the current storage root, then
         * records IsMediaMovedToDownloadDir. It walks two lists built in the same order: folders
         * directly under the external storage root, and folders inside the app's external files
         * directory. Each folder is moved on its own with the failure flag cleared first, and its
         * source is deleted only when that folder moved without a failure. The preference is
         * written whether or not any folder failed.
         */
        fun moveMediaToDownloads(context: Context) {
            // 1. Get the current storage root path.
            val currentStoragePath =
                PreferenceHelper.getString("current_storage_path", "")
            // 2. Build the path of the app folder on that storage.
            val destinationPath = File(currentStoragePath, "MediaKeeper").absolutePath

            // Both lists get one entry per navigation id below. The last path segment of each
            // entry names its destination subfolder, so the folder names in getStatusPathOnStorage
            // and getExternalStatusPath must match those in getStatusDirectoryPath for moved files
            // to land where that method points.
            val sourcePathBuilder = ArrayList<String>()
            val androidPathBuilder = ArrayList<String>()

            sourcePathBuilder.add(getStatusPathOnStorage(R.id.nav_wa_statuses))
            androidPathBuilder.add(getExternalStatusPath(context, R.id.nav_wa_statuses))

            sourcePathBuilder.add(getStatusPathOnStorage(R.id.nav_gb_statuses))
            androidPathBuilder.add(getExternalStatusPath(context, R.id.nav_gb_statuses))

            sourcePathBuilder.add(getStatusPathOnStorage(R.id.nav_wa_business_statuses))
            androidPathBuilder.add(getExternalStatusPath(context, R.id.nav_wa_business_statuses))

            sourcePathBuilder.add(getStatusPathOnStorage(R.id.nav_parallel_space))
            androidPathBuilder.add(getExternalStatusPath(context, R.id.nav_parallel_space))

            sourcePathBuilder.add(getStatusPathOnStorage(R.id.nav_parallel_space_lite))
            androidPathBuilder.add(getExternalStatusPath(context, R.id.nav_parallel_space_lite))

            sourcePathBuilder.add(getStatusPathOnStorage(R.id.nav_insta_post))
            androidPathBuilder.add(getExternalStatusPath(context, R.id.nav_insta_post))

            sourcePathBuilder.add(getStatusPathOnStorage(R.id.nav_insta_story))
            androidPathBuilder.add(getExternalStatusPath(context, R.id.nav_insta_story))

            sourcePathBuilder.add(getStatusPathOnStorage(R.id.nav_facebook_video_dowload))
            androidPathBuilder.add(getExternalStatusPath(context, R.id.nav_facebook_video_dowload))

            sourcePathBuilder.add(getStatusPathOnStorage(R.id.nav_tiktok_video_dowload))
            androidPathBuilder.add(getExternalStatusPath(context, R.id.nav_tiktok_video_dowload))

            val sourcePathBuilderSize = sourcePathBuilder.size
            for (index in 0 until sourcePathBuilderSize) {
                val sourcePath = sourcePathBuilder[index]
                // 3. Get media from WhatsApp folder
                // 4. Get media from WAB folder
                // 5. Get media from WhatsAppPs folder
                val lastIndexOfFileSeparator = sourcePath.lastIndexOf(File.separator)
                // Example: for '/storage/emulated/0/InstaStory' the last separator sits before
                // 'InstaStory', so targetFolderName is '/InstaStory' with the separator kept, and
                // the destination becomes '<root>/MediaKeeper/InstaStory'.
                val targetFolderName =
                    sourcePath.substring(lastIndexOfFileSeparator, sourcePath.length)
                val destinationFilePath = "$destinationPath$targetFolderName"
                // 6. Move files to the app folder from storage.
                setFlagSet(false)
                // The flag was just cleared, so after this call it reflects only this folder. A
                // missing source folder raises it too, which keeps the delete from running. Files
                // whose names already exist at the destination are skipped without raising the
                // flag, so their source copies are removed along with the folder.
                moveFiles(context, sourcePath, destinationFilePath, false)

                //7. Delete storage folders once everything in them has moved
                if (!isFlagSet()) deleteRecursively(File(sourcePath))
            }

            val androidPathBuilderSize = androidPathBuilder.size
            for (index in 0 until androidPathBuilderSize) {
                val sourcePath = androidPathBuilder[index]
                // 3. Get media from WhatsApp folder
                // 4. Get media from WAB folder
                // 5. Get media from WhatsAppPs folder
                val lastIndexOfFileSeparator = sourcePath.lastIndexOf(File.separator)
                val targetFolderName =
                    sourcePath.substring(lastIndexOfFileSeparator, sourcePath.length)
                val destinationFilePath = "$destinationPath$targetFolderName"
                // 6. Move files to the app folder from Android/data/packageName/files
                setFlagSet(false)
                // Same per-folder clear, move and conditional delete as the first loop, here for
                // the folders inside the app's external files directory.
                moveFiles(context, sourcePath, destinationFilePath, false)

                //7. Delete Android/data/packageName/files folders once everything in them has moved
                if (!isFlagSet()) deleteRecursively(File(sourcePath))
            }

            // 6. Update the IsMediaMovedToDownloadDir value to true
            PreferenceHelper.putBoolean("IsMediaMovedToDownloadDir", true)
        }

        /**
         * Walks sourceFolderPath depth-first and mirrors its tree under destinationFolderPath:
         * directories are created with mkdirs, and files go to copyFileAndScan or moveFileAndScan
         * depending on copyOnly. A missing source raises the failure flag and stops at once.
         * Source directories are not removed here, even after all their files have moved; callers
         * do that with deleteRecursively. Exceptions from the walk itself are printed and
         * swallowed without raising the flag.
         */
        fun moveFiles(
            context: Context,
            sourceFolderPath: String,
            destinationFolderPath: String,
            copyOnly: Boolean
        ) {
            val sourceFile = File(sourceFolderPath)
            val destinationFile = File(destinationFolderPath)
            if (!sourceFile.exists()) {
                setFlagSet(true)
                return
            }

            try {
                if (sourceFile.isDirectory) {
                    if (!destinationFile.exists()) {
                        destinationFile.mkdirs()
                    }

                    // The child names from list() build both the source and destination paths;
                    // listFiles() only supplies the loop count.
                    val sourceSubFiles = sourceFile.list()
                    if (sourceSubFiles != null) {
                        val subFiles =
                            sourceFile.listFiles()
                        if (subFiles != null) {
                            for (index in subFiles.indices) {
                                val srcFilePath = File(sourceFile, sourceSubFiles[index])
                                    .absolutePath
                                val destFilePath = File(destinationFile, sourceSubFiles[index])
                                    .absolutePath

                                moveFiles(context, srcFilePath, destFilePath, copyOnly)
                            }
                        }
                    }
                } else {
                    if (copyOnly) {
                        copyFileAndScan(context, sourceFolderPath, destinationFolderPath)
                    } else {
                        moveFileAndScan(context, sourceFolderPath, destinationFolderPath)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * flagSet is process-wide state meaning that some copy or move failed since the last
         * reset. moveSourceFolder and moveMediaToDownloads clear it before they move.
         */
        fun setFlagSet(value: Boolean) {
            flagSet = value
        }

        fun isFlagSet(): Boolean {
            return flagSet
        }

        /**
         * Shared by every caller in the process; a batch's result means something only if no other
         * batch clears or raises the flag in between.
         */
        private var flagSet: Boolean = false

        /**
         * Deletes children before their parent, because File.delete removes only empty
         * directories. Return values are ignored, so anything that cannot be deleted stays behind
         * silently. listFiles returns null for an unreadable folder, which skips straight to the
         * attempt on the folder itself.
         */
        fun deleteRecursively(fileOrDirectory: File) {
            if (fileOrDirectory.isDirectory) {
                val children = fileOrDirectory.listFiles()
                if (children != null) {
                    for (child in children)
                        deleteRecursively(child)
                }
            }
            fileOrDirectory.delete()
        }

        /**
         * Moves or copies the MediaKeeper tree from one storage root to another, for example from
         * '/storage/emulated/0' to a removable volume's root. The source tree is deleted whenever
         * nothing failed, copyOnly runs included, so a clean copy also removes the source. The
         * result is true when a failure occurred, not when the operation succeeded.
         */
        fun moveSourceFolder(
            context: Context,
            fromRootPath: String,
            toRootPath: String,
            copyOnly: Boolean
        ): Boolean {
            setFlagSet(false)
            val sourceFilePath = File(fromRootPath, "MediaKeeper").absolutePath
            val destinationFilePath = File(toRootPath, "MediaKeeper").absolutePath

            moveFiles(context, sourceFilePath, destinationFilePath, copyOnly)

            if (!isFlagSet()) {
                deleteRecursively(File(sourceFilePath))
            }

            return isFlagSet()
        }

        /**
         * Resolves the per-id folder inside the app's external files directory, using the same
         * folder names as getStatusPathOnStorage and getStatusDirectoryPath. An id not listed
         * returns an empty string.
         */
        private fun getExternalStatusPath(context: Context, navItemId: Int): String {
            val externalRootPath = context.getExternalFilesDir(null)?.absolutePath + File.separator
            return when (navItemId) {
                R.id.nav_wa_statuses -> {
                    "${externalRootPath}WhatzAppStatus"
                }
                R.id.nav_gb_statuses -> {
                    "${externalRootPath}GBWhatzAppStatus"
                }
                R.id.nav_wa_business_statuses -> {
                    "${externalRootPath}WhatzAppBusinessStatus"
                }
                R.id.nav_parallel_space -> {
                    "${externalRootPath}WhatzAppPSStatus"
                }
                R.id.nav_parallel_space_lite -> {
                    "${externalRootPath}WhatzAppPSLStatus"
                }
                R.id.nav_insta_post -> {
                    "${externalRootPath}InstaPost"
                }
                R.id.nav_insta_story -> {
                    "${externalRootPath}InstaStory"
                }
                R.id.nav_facebook_video_dowload -> {
                    "${externalRootPath}FBVideo"
                }
                R.id.nav_tiktok_video_dowload -> {
                    "${externalRootPath}TikTok"
                }
                else -> ""
            }
        }

        /**
         * Same id-to-folder mapping as getExternalStatusPath, but rooted at the top of primary
         * external storage.
         */
        private fun getStatusPathOnStorage(navItemId: Int): String {
            val rootPath = Environment.getExternalStorageDirectory()
                .absolutePath + File.separator
            return when (navItemId) {
                R.id.nav_wa_statuses -> {
                    "${rootPath}WhatzAppStatus"
                }
                R.id.nav_gb_statuses -> {
                    "${rootPath}GBWhatzAppStatus"
                }
                R.id.nav_wa_business_statuses -> {
                    "${rootPath}WhatzAppBusinessStatus"
                }
                R.id.nav_parallel_space -> {
                    "${rootPath}WhatzAppPSStatus"
                }
                R.id.nav_parallel_space_lite -> {
                    "${rootPath}WhatzAppPSLStatus"
                }
                R.id.nav_insta_post -> {
                    "${rootPath}InstaPost"
                }
                R.id.nav_insta_story -> {
                    "${rootPath}InstaStory"
                }
                R.id.nav_facebook_video_dowload -> {
                    "${rootPath}FBVideo"
                }
                R.id.nav_tiktok_video_dowload -> {
                    "${rootPath}TikTok"
                }
                else -> ""
            }
        }

        /**
         * Creates baseFilePath, its MediaKeeper folder and each listed subfolder when missing;
         * mkdirs results are not checked. The two parallel-space folders that
         * getStatusDirectoryPath can return are not in this list.
         */
        fun createStatusDirectories(context: Context, baseFilePath: String) {
            val rootDirectory = File(baseFilePath)
            if (!rootDirectory.exists()) {
                rootDirectory.mkdirs()
            }

            val appFilesRootPath = File(rootDirectory, "MediaKeeper")
            if (!appFilesRootPath.exists()) {
                appFilesRootPath.mkdirs()
            }

            listOf(
                    "WhatzAppStatus",
                    "GBWhatzAppStatus",
                    "WhatzAppBusinessStatus",
                    "InstaPost",
                    "InstaStory",
                    "FBVideo",
                    "TikTok"
            ).forEach {
                val directory = File(appFilesRootPath.absolutePath + File.separator + it)
                if (!directory.exists()) {
                    directory.mkdirs()
                }
            }

        }

        /**
         * Builds the app-side folder for a navigation id from the storage root saved under
         * current_storage_path. Example: a root of '/storage/emulated/0' with the facebook-video
         * id gives '/storage/emulated/0/MediaKeeper/FBVideo'. Ids not listed return an empty
         * string.
         */
        fun getStatusDirectoryPath(context: Context, menuItemId: Int): String {
            val rootStoragePath =
                PreferenceHelper.getString("current_storage_path", "")
            val destinationFilePath = File(
                    rootStoragePath,
                    "MediaKeeper"
            ).absolutePath

            val basePath = destinationFilePath + File.separator
            return when (menuItemId) {
                R.id.nav_wa_statuses -> {
                    "${basePath}WhatzAppStatus"
                }
                R.id.nav_gb_statuses -> {
                    "${basePath}GBWhatzAppStatus"
                }
                R.id.nav_wa_business_statuses -> {
                    "${basePath}WhatzAppBusinessStatus"
                }
                R.id.nav_parallel_space -> {
                    "${basePath}WhatzAppPSStatus"
                }
                R.id.nav_parallel_space_lite -> {
                    "${basePath}WhatzAppPSLStatus"
                }
                R.id.nav_insta_post -> {
                    "${basePath}InstaPost"
                }
                R.id.nav_insta_story -> {
                    "${basePath}InstaStory"
                }
                R.id.nav_facebook_video_dowload -> {
                    "${basePath}FBVideo"
                }
                R.id.nav_tiktok_video_dowload -> {
                    "${basePath}TikTok"
                }
                else -> ""
            }
        }


        /**
         * Builds the status folder paths of the selected app on every storage root.
         */
        fun getStatusSourcePaths(context: Context, menuItemId: Int): ArrayList<String> {
            // Stays empty when StorageHelper reports no roots, so callers get an empty list rather
            // than null.
            val sourcePaths = ArrayList<String>()
            val storagePaths = StorageHelper.getStorageRoots(context)
            if (storagePaths != null && storagePaths.isNotEmpty()) {

                // Paths are relative to a storage root. The two parallel-space ids point into a
                // folder named '0' under their host app's directory. Any id not listed falls back
                // to the same path as the GB id.
                val whatsAppPath = when (menuItemId) {
                    R.id.nav_wa_statuses -> {
                        "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses"
                    }
                    R.id.nav_gb_statuses -> {
                        "GBWhatsApp" + File.separator + "Media" + File.separator + ".Statuses"
                    }
                    R.id.nav_wa_business_statuses -> {
                        "WhatsApp Business" + File.separator + "Media" + File.separator + ".Statuses"
                    }
                    R.id.nav_parallel_space -> {
                        "parallel_intl" + File.separator + "0" + File.separator + "WhatsApp" +
                                File.separator + "Media" + File.separator + ".Statuses"
                    }
                    R.id.nav_parallel_space_lite -> {
                        "parallel_lite" + File.separator + "0" + File.separator + "WhatsApp" +
                                File.separator + "Media" + File.separator + ".Statuses"
                    }
                    else -> {
                        "GBWhatsApp" + File.separator + "Media" + File.separator + ".Statuses"
                    }
                }
                storagePaths.forEach {
                    // Joined by plain concatenation, so each root must already end with a
                    // separator. A root of '/storage/emulated/0/' gives that root followed
                    // directly by the relative path.
                    sourcePaths.add(it + whatsAppPath)
                }
            }
            return sourcePaths
        }

        /**
         * This method is used for opening image viewer app.
         */
        fun openImage(imageUrl: String, context: Context) {
            // context must be an AppCompatActivity; otherwise the cast in the launch call throws
            // ClassCastException to the caller.
            val actionView = Intent(Intent.ACTION_VIEW)
            actionView.setDataAndType(Uri.parse(imageUrl), "image/*")
            val intentChooser =
                Intent.createChooser(actionView, "Complete action using")
            launchActivity(context as AppCompatActivity, intentChooser, -1, false)
        }

        /**
         * This method is used for setting image as wallpaper or set contact photo etc.
         */
        fun setAsImage(file: File, context: Context) {
            // From N on, a file URI leaving the app raises FileUriExposedException, so the file is
            // exposed through the FileProvider authority '<package>.provider'. That provider must
            // be declared with a path that covers the file, or getUriForFile throws
            // IllegalArgumentException.
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".provider",
                        file
                )
            } else {
                Uri.fromFile(file)
            }

            val actionAttachIntent = Intent(Intent.ACTION_ATTACH_DATA)
            actionAttachIntent.addCategory(Intent.CATEGORY_DEFAULT)
            actionAttachIntent.setData(uri)
            actionAttachIntent.putExtra("mimeType", "image/*")
            // The read grant travels with the intent so that the receiving app can open the
            // content URI.
            actionAttachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val setImageIntent =
                Intent.createChooser(actionAttachIntent, "Set As")
            launchActivity(context as AppCompatActivity, setImageIntent, -1, false)
        }

        /**
         * This method is used for playing video.
         */
        fun playVideo(videoUrl: String, context: Context) {
            // Any exception while building or starting the chooser, including the cast of context,
            // ends in the no-player toast.
            try {
                val actionView = Intent(Intent.ACTION_VIEW)
                actionView.setDataAndType(Uri.parse(videoUrl), "video/*")
                val intentChooser =
                    Intent.createChooser(actionView, "Complete action using")
                launchActivity(context as AppCompatActivity, intentChooser, -1, false)
            } catch (e: Exception) {
                Toast.makeText(
                        context,
                        "Can not found any app on your device to play video.",
                        Toast.LENGTH_LONG
                ).show()
            }
        }

        /**
         * share the image with others.
         */
        fun shareImage(filePath: String, context: Context) {
            // The share text is fixed English and always carries the store link built from this
            // package's name.
            val sharableApplicationLink =
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()
            val shareText =
                "Share via Status Saver. Download now: " + sharableApplicationLink
            val originalImageFile = File(filePath)

            val imageUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".provider",
                        originalImageFile
                )
            } else {
                Uri.fromFile(originalImageFile)
            }

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // An interstitial is tried only when the after-share flag is on and fewer ads have
            // been shown than the Remote Config cap. If showInterstitial reports false, the share
            // starts at once. If it reports true, the share intent goes to the ad listener instead
            // of starting now.
            if (shouldShowAfterFileShare() && WhasAppStatusApp.stateAccessor.shownCount < getAdFrequency()) {
                val app = context.getApplicationContext() as WhasAppStatusApp
                if (app.showInterstitial()) {
                    // Share once the interstitial ad is closed.
                    app.setAdListener(ActivityLaunchAction(context, shareIntent))
                } else {
                    launchActivity(context as AppCompatActivity, shareIntent, -1, false)
                }
            } else {
                launchActivity(context as AppCompatActivity, shareIntent, -1, false)
            }
        }

        /**
         * Same flow as shareImage with a video type. Each immediate start first checks
         * resolveActivity and does nothing, with no message, when no app can take a video share.
         */
        fun shareVideo(filePath: String, context: Context) {
            val sharableApplicationLink =
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()
            val shareText =
                "Share via Status Saver. Download now: " + sharableApplicationLink
            val videoFile = File(filePath)
            val videoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".provider",
                        videoFile
                )
            } else {
                Uri.fromFile(videoFile)
            }
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "video/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri)
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            if (shouldShowAfterFileShare() && WhasAppStatusApp.stateAccessor.shownCount < getAdFrequency()) {
                val app = context.getApplicationContext() as WhasAppStatusApp
                if (app.showInterstitial()) {
                    // Share once the interstitial ad is closed.
                    app.setAdListener(ResolvedActivityLaunchAction(shareIntent, context))
                } else {
                    if (shareIntent.resolveActivity(context.packageManager) != null) {
                        launchActivity(context as AppCompatActivity, shareIntent, -1, false)
                    }
                }
            } else {
                if (shareIntent.resolveActivity(context.packageManager) != null) {
                    launchActivity(context as AppCompatActivity, shareIntent, -1, false)
                }
            }
        }

        fun shareMultipleFiles(filePaths: ArrayList<String>, context: Context) {
            val sharableApplicationLink =
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()
            val shareText =
                "Share via Status Saver. Download now: " + sharableApplicationLink
            val fileUris = ArrayList<Uri>()
            filePaths.forEach {
                val file = File(it)
                val fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                            context,
                            context.getPackageName() + ".provider",
                            file
                    )
                } else {
                    Uri.fromFile(file)
                }
                fileUris.add(fileUri)
            }
            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            shareIntent.type = "*/*"
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris)
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            if (shouldShowAfterFileShare() && WhasAppStatusApp.stateAccessor.shownCount < getAdFrequency()) {
                val app = context.getApplicationContext() as WhasAppStatusApp
                if (app.showInterstitial()) {
                    // Share once the interstitial ad is closed.
                    app.setAdListener(ResolvedActivityLaunchAction(shareIntent, context))
                } else {
                    if (shareIntent.resolveActivity(context.packageManager) != null) {
                        launchActivity(context as AppCompatActivity, shareIntent, -1, false)
                    }
                }
            } else {
                if (shareIntent.resolveActivity(context.packageManager) != null) {
                    launchActivity(context as AppCompatActivity, shareIntent, -1, false)
                }
            }
        }

        /**
         * getLaunchIntentForPackage returns null when the package is not installed or has no
         * launcher activity. The !! turns that null into an exception, and the catch shows the
         * install-latest-version toast. NEW_TASK lets the start work from a non-activity context.
         */
        fun openWhatsApp(context: Context) {
            try {
                val packageName = "com.whatsapp"
                val packageManager = context.packageManager
                val whatsAppIntent = packageManager.getLaunchIntentForPackage(packageName)!!
                whatsAppIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                context.startActivity(whatsAppIntent)
            } catch (e: Exception) {
                val errorMessage = context.getString(R.string.err_whatsapp_install_latest_version)
                Toast.makeText(
                        context,
                        errorMessage,
                        Toast.LENGTH_LONG
                ).show()
            }
        }

        /**
         * Same launch-or-toast flow as openWhatsApp, aimed at the business package.
         */
        fun openWhatsAppBusiness(context: Context) {
            try {
                val packageName = "com.whatsapp.w4b"
                val packageManager = context.packageManager
                val whatsAppIntent = packageManager.getLaunchIntentForPackage(packageName)!!
                whatsAppIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                context.startActivity(whatsAppIntent)
            } catch (e: Exception) {
                val errorMessage = context.getString(R.string.err_whatsapp_install_latest_version)
                Toast.makeText(
                        context,
                        errorMessage,
                        Toast.LENGTH_LONG
                ).show()
            }

        }

        /**
         * The message is URL-encoded as UTF-8, but mobNumber is appended as given, so it must
         * already be URL-safe. Only a missing handler and an encoding failure are caught; a
         * context that is not an AppCompatActivity throws the cast exception to the caller.
         */
        fun sendWhatsAppMessage(context: Context, mobNumber: String, message: String) {
            try {
                val uri = Uri.parse(
                        "whatsapp://send/?text=" + URLEncoder.encode(message, "UTF-8") + "&phone=" + mobNumber
                )
                val whatsAppIntent = Intent(Intent.ACTION_VIEW, uri)
                whatsAppIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                launchActivity(context as AppCompatActivity, whatsAppIntent, -1, false)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                        context,
                        context.getString(R.string.err_whatsapp_install_latest_version),
                        Toast.LENGTH_LONG
                ).show()
            } catch (e: UnsupportedEncodingException) {
                Toast.makeText(
                        context,
                        context.getString(R.string.err_whatsapp_encoding),
                        Toast.LENGTH_LONG
                ).show()
            }
        }

        /**
         * Passes a null title, so showAlertDialog falls back to the app name.
         */
        fun showConfirmDialog(
            context: Context,
            message: String,
            positiveButton: String,
            negativeButton: String,
            caller: Int
        ) {
            showAlertDialog(
                    context,
                    null,
                    message,
                    positiveButton,
                    negativeButton,
                    caller
            )
        }

        /**
         * The buttons hand caller to the staged RateAppDialogListener / FeedbackDialogListener,
         * which ask the follow-up question or open the store listing or the feedback mail. A null
         * title falls back to the app name.
         */
        fun showAlertDialog(
            context: Context,
            title: String?,
            message: String,
            positiveButton: String,
            negativeButton: String,
            caller: Int
        ) {
            val titleText: String = title ?: context.getString(R.string.app_name)

            val dialog = AlertDialog.Builder(context).create()
            dialog.setTitle(titleText)
            dialog.setMessage(message)
            dialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    positiveButton,
                    RateAppDialogListener(caller, context)
            )
            dialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    negativeButton,
                    FeedbackDialogListener(caller, context)
            )
            dialog.show()
        }

        /**
         * Builds the rating dialog. With positiveButtonVisible false it also gets 'Never Ask
         * Again' and 'Later'; 'Submit' is present either way. The five note texts go with ratings
         * one to five, the starting rating is zero, and the dialog is built non-cancelable and
         * ignores touches outside it. Colors are passed as resource ids, not color values.
         */
        fun showRateDialog(activity: AppCompatActivity, positiveButtonVisible: Boolean) {
            val builder = AppRatingDialog.Builder()
            if (!positiveButtonVisible) {
                builder.setNegativeButtonText("Never Ask Again")
                builder.setNeutralButtonText("Later")
            }
            builder.setPositiveButtonText("Submit")
            builder.setNoteDescriptions(listOf("Very Bad", "Not Good", "Quite OK", "Very Good", "Excellent !!!"))
            builder.setDefaultRating(0)
            builder.setTitle("Rate this application")
            builder.setDescription("Let us know how much you love this app!")
            builder.setStarColor(R.color.starColor)
            builder.setNoteDescriptionTextColor(R.color.starColor)
            builder.setTitleTextColor(R.color.titleTextColor)
            builder.setDescriptionTextColor(R.color.descriptionTextColor)
            builder.setCommentTextColor(R.color.commentTextColor)
            builder.setCommentBackgroundColor(R.color.commentBackgroundColor)
            builder.setWindowAnimation(R.style.MyDialogSlideHorizontalAnimation)
            builder.setHint("Please write your comment here ...")
            builder.setHintTextColor(R.color.hintTextColor)
            builder.setCancelable(false)
            builder.setCanceledOnTouchOutside(false)
            builder.create(activity).show()

        }

        /**
         * Despite the Activity parameter, context must be an AppCompatActivity for the cast.
         * Nothing catches ActivityNotFoundException here, so a URL that no app can open throws to
         * the caller.
         */
        fun openUrl(context: Activity, url: String) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            launchActivity(context as AppCompatActivity, intent, -1, false)
        }

        /**
         * Opens the mail composer with no body text.
         */
        fun sendFeedback(context: Context) {
            sendFeedbackEmail(context, null)
        }

        /**
         * Targets one mail app directly. It queries every activity that handles ACTION_SEND with
         * text/html and takes the first one from the hard-coded mail package that has a non-empty
         * class name. If that package offers none, cls stays null, the !! throws, and the catch
         * only prints the stack trace, so the user sees nothing. The subject appends the installed
         * versionName after 'V:'.
         */
        fun sendFeedbackEmail(context: Context, message: String?) {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/html"
                val gmail = "com.google.android.gm"
                var cls: String? = null
                val resInfo = context.getPackageManager()
                        .queryIntentActivities(intent, 0)
                for (info in resInfo) {
                    if (gmail == info.activityInfo.packageName) {
                        cls = info.activityInfo.name
                        if (!cls.isNullOrEmpty()) {
                            break
                        }
                    }
                }

                intent.component = ComponentName(gmail, cls!!)

                val pInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        0
                )

                // Setting data clears the type set above. The type mattered only for the query,
                // and the explicit component already picks the target.
                intent.data = Uri.parse(context.getString(R.string.feedback_email))
                intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Feedback of " + context.getString(R.string.app_name) + " V:" + pInfo.versionName
                )

                if (message != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, message)
                }
                launchActivity(context as AppCompatActivity, intent, -1, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Collects the entries of every existing folder in directoryPaths, sorts them newest first
         * and turns image and video files into WhatsAppStatusModel items. filter picks the kinds:
         * 1 for images only, 2 for videos only, 3 for both; any other value yields no items. In
         * the model, type code 1 marks images and 2 marks videos. Subfolders are only logged,
         * never entered, and missing or empty folders add nothing.
         */
        fun loadStatuses(
            context: Context,
            directoryPaths: ArrayList<String>,
            menuItemId: Int,
            statusDao: StatusDao?,
            filter: Int
        ): ArrayList<WhatsAppStatusModel> {
            val statuses = ArrayList<WhatsAppStatusModel>()
            val listFiles = ArrayList<File>()
            directoryPaths.forEach {
                val rootDirectory = File(it)
                if (rootDirectory.exists()) {
                    val files = rootDirectory.listFiles()
                    if (files != null) {
                        if (files.isNotEmpty()) {
                            listFiles.addAll(files)
                            Log.d(
                                    logTag,
                                    "=====rootPath====noOfFiles $it ${files.size}"
                            )
                        }
                    }
                }
            }

            if (listFiles.isEmpty()) {
                return statuses
            }
            Log.d(logTag, "=====rootPath====Total File ${listFiles.size}")

            // Sorts ascending by lastModified, then by name, then reverses, so files with equal
            // times come out in descending name order. Example: a at 100, b at 200 and c at 200
            // sort to a, b, c and become c, b, a. If sorting throws, the gathered order is used
            // unchanged.
            var sortedFiles: List<File>
            try {
                sortedFiles = listFiles
                        .sortedWith(compareBy<File>({ it.lastModified() }, { it.name }))
                        .reversed()
            } catch (ignored: Exception) {
                sortedFiles = listFiles.toList()
            }

            sortedFiles.forEach {
                if (it.isFile) {
                    val date =
                        SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                    // The kind comes only from the file extension through getMimeType, never from
                    // the content, so a file with no known extension is skipped.
                    val mimeType = getMimeType(it, context)
                    if (mimeType.contains("image") && (filter == 1 || filter == 3)) {
                        Log.d(
                                logTag,
                                "===File====${it.absolutePath} is IMAGE"
                        )
                        val fileName = it.absolutePath.substringAfterLast(
                                "/"
                        )
                        // Without a DAO the user-given name stays null.
                        val userGivenFileName = statusDao?.getUserGivenFileName(fileName)
                        // A status counts as downloaded when a file with the same name exists in
                        // the app folder for menuItemId, whatever that file's content.
                        val downloadedFilePath = getStatusDirectoryPath(
                                context,
                                menuItemId
                        ) + File.separator + fileName
                        statuses.add(
                                WhatsAppStatusModel(
                                        null,
                                        1,
                                        it.absolutePath,
                                        fileName,
                                        userGivenFileName,
                                        date.format(it.lastModified()),
                                        File(downloadedFilePath).exists(),
                                        false
                                )
                        )
                    } else if (mimeType.contains("video") && (filter == 2 || filter == 3)) {
                        Log.d(
                                logTag,
                                "===File====${it.absolutePath} is VIDEO"
                        )
                        val fileName = it.absolutePath.substringAfterLast(
                                "/"
                        )
                        val userGivenFileName = statusDao?.getUserGivenFileName(fileName)
                        val downloadedFilePath = getStatusDirectoryPath(
                                context,
                                menuItemId
                        ) + File.separator + fileName
                        statuses.add(
                                WhatsAppStatusModel(
                                        null,
                                        2,
                                        it.absolutePath,
                                        fileName,
                                        userGivenFileName,
                                        date.format(
                                                it.lastModified()
                                        ),
                                        File(downloadedFilePath).exists(),
                                        false
                                )
                        )
                    } else {
                        Log.d(
                                logTag,
                                "===File====${it.absolutePath} is UNKNOWN"
                        )
                    }
                } else if (it.isDirectory) {
                    Log.d(
                            logTag,
                            "===Directory====${it.absolutePath}"
                    )
                }
            }
            return statuses
        }

        /**
         * Lists the video files of a single folder, newest first, as FBVideo items. A missing or
         * unreadable folder makes listFiles return null, so the result is empty. Unlike
         * loadStatuses, the sort has no guard, and subfolders are only logged.
         */
        fun loadFbVideos(
            context: Context,
            directoryPath: String,
            menuItemId: Int
        ): ArrayList<FBVideo> {
            val statuses = ArrayList<FBVideo>()
            val rootDirectory = File(directoryPath)
            val listFiles = rootDirectory.listFiles() ?: return statuses

            val noOfFiles = listFiles.size
            Log.d(logTag, "=====rootPath====noOfFiles $directoryPath $noOfFiles")
            val sortedFiles: List<File> = listFiles
                    .sortedWith(compareBy<File>({ it.lastModified() }, { it.name }))
                    .reversed()
            sortedFiles.forEach {
                if (it.isFile) {
                    val date = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                    val mimeType = getMimeType(it, context)
                    if (mimeType.contains("video")) {
                        Log.d(
                                logTag,
                                "===File====${it.absolutePath} is VIDEO"
                        )
                        val videoName = it.absolutePath.substringAfterLast("/")
                        val fbVideo = FBVideo().apply {
                            dateCreated = date.format(it.lastModified())
                            videoFileName = videoName
                            videoPath = it.absolutePath
                        }
                        statuses.add(fbVideo)
                    } else {
                        Log.d(
                                logTag,
                                "===File====${it.absolutePath} is UNKNOWN"
                        )
                    }

                } else if (it.isDirectory) {
                    Log.d(
                            logTag,
                            "===Directory====${it.absolutePath}"
                    )
                }
            }

            return statuses
        }

        /**
         * Single-folder form of loadStatuses, so filter and the DAO lookup behave the same way.
         */
        fun loadStatusesFromDirectory(
            context: Context,
            directoryPath: String,
            menuItemId: Int,
            statusDao: StatusDao?,
            filter: Int
        ): ArrayList<WhatsAppStatusModel> {
            val directoryPaths = ArrayList<String>()
            directoryPaths.add(directoryPath)
            return loadStatuses(context, directoryPaths, menuItemId, statusDao, filter)
        }

        /**
         * Builds the model for a file already saved in the app folder for menuItemId, so
         * isDownloaded is always true for image and video results. The type comes from the name's
         * extension, so a missing file still yields a model, dated from lastModified 0, which is
         * the epoch's day in the local zone. Unknown extensions return a placeholder of type -1
         * with an empty path, name and date.
         */
        fun buildStatusModel(
            context: Context,
            menuItemId: Int,
            fileName: String
        ): WhatsAppStatusModel {
            val date =
                    SimpleDateFormat(
                            "dd-MM-yyyy",
                            Locale.getDefault()
                    )
            val sdCardImagePath = getStatusDirectoryPath(
                    context,
                    menuItemId
            ) + File.separator + fileName
            val newFile = File(sdCardImagePath)
            val mimeType = getMimeType(newFile, context)
            return if (mimeType.contains("image")) {
                Log.d(logTag, "===File====${newFile.absolutePath} is IMAGE")
                WhatsAppStatusModel(
                        null,
                        1,
                        newFile.absolutePath,
                        fileName,
                        null,
                        date.format(newFile.lastModified()),
                        true,
                        false
                )
            } else if (mimeType.contains("video")) {
                Log.d(logTag, "===File====${newFile.absolutePath} is VIDEO")
                WhatsAppStatusModel(
                        null,
                        2,
                        newFile.absolutePath,
                        fileName,
                        null,
                        date.format(newFile.lastModified()),
                        true,
                        false
                )
            } else {
                WhatsAppStatusModel(null, -1, "", "", null, "", false, false)
            }
        }

        /**
         * Maps the saved theme name to a style, matching case-insensitively; 'Default', unknown
         * names and null all give AppTheme. The names must stay in step with getThemeStyle, which
         * maps the same names to transparent variants.
         */
        fun getAppTheme(context: Context): Int {
            val appThemeKey = context.getString(R.string.pref_key_selected_theme)
            val selectedTheme = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(appThemeKey, "Default")

            return when {
                selectedTheme.equals("Red", true) -> {
                    R.style.AppThemeRed
                }
                selectedTheme.equals("Purple", true) -> {
                    R.style.AppThemePurple
                }
                selectedTheme.equals("Pink", true) -> {
                    R.style.AppThemePink
                }
                selectedTheme.equals("Blue", true) -> {
                    R.style.AppThemeBlue
                }
                selectedTheme.equals("Orange", true) -> {
                    R.style.AppThemeOrange
                }
                selectedTheme.equals("Green", true) -> {
                    R.style.AppThemeGreen
                }
                selectedTheme.equals("Lime", true) -> {
                    R.style.AppThemeLime
                }
                selectedTheme.equals("Brown", true) -> {
                    R.style.AppThemeBrown
                }
                selectedTheme.equals("Gray", true) -> {
                    R.style.AppThemeGray
                }
                else -> {
                    R.style.AppTheme
                }
            }
        }

        /**
         * Transparent counterpart of getAppTheme: the same stored name picks the matching
         * Transparent style.
         */
        fun getThemeStyle(context: Context): Int {
            val appThemeKey = context.getString(R.string.pref_key_selected_theme)
            val selectedTheme = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(appThemeKey, "Default")

            return when {
                selectedTheme.equals("Red", true) -> {
                    R.style.TransparentRed
                }
                selectedTheme.equals("Purple", true) -> {
                    R.style.TransparentPurple
                }
                selectedTheme.equals("Pink", true) -> {
                    R.style.TransparentPink
                }
                selectedTheme.equals("Blue", true) -> {
                    R.style.TransparentBlue
                }
                selectedTheme.equals("Orange", true) -> {
                    R.style.TransparentOrange
                }
                selectedTheme.equals("Green", true) -> {
                    R.style.TransparentGreen
                }
                selectedTheme.equals("Lime", true) -> {
                    R.style.TransparentLime
                }
                selectedTheme.equals("Brown", true) -> {
                    R.style.TransparentBrown
                }
                selectedTheme.equals("Gray", true) -> {
                    R.style.TransparentGray
                }
                else -> {
                    R.style.Transparent
                }
            }
        }

        /**
         * Resolves a file name and destination, reports at once through the callback when that
         * file already exists, and otherwise queues a download whose result goes to
         * StatusDownloadCallback. Each early exit (no storage permission, an empty facebook-video
         * media id, an empty derived name) shows a toast and never calls fileDownloadCallback. For
         * the facebook-video id the name is the media id plus '.mp4'; for other ids it comes from
         * getFileNameFromUrl.
         */
        fun downloadFile(
            mediaId: String,
            fileUrlToDownload: String,
            fileMimeType: String,
            baseActivity: ConfigActivity,
            menuItemId: Int,
            requestCode: Int,
            fileDownloadCallback: ResultCallback
        ) {

            if (!baseActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(
                        baseActivity,
                        "Please grand STORAGE permission",
                        Toast.LENGTH_LONG
                ).show()
                return
            }

            val fileName = if (menuItemId == R.id.nav_facebook_video_dowload) {
                if (mediaId.isEmpty()) {
                    Toast.makeText(
                            baseActivity,
                            "Invalid facebook video link!", Toast.LENGTH_LONG
                    ).show()
                    return
                }
                "$mediaId.mp4"
            } else {
                getFileNameFromUrl(fileUrlToDownload, fileMimeType, baseActivity)
            }

            if (fileName.isEmpty()) {
                Toast.makeText(baseActivity, "Invalid image/video URL!", Toast.LENGTH_LONG).show()
                return
            }

            var filePath: String
            // This menu id saves the file into the public Downloads directory.
            if (menuItemId == 26477) {
                filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        .absolutePath + File.separator + fileName
            } else {
                // Other ids save into the app folder for that id, for example
                // '<root>/MediaKeeper/InstaPost/<name>'.
                filePath = getStatusDirectoryPath(
                        baseActivity,
                        menuItemId
                ) + File.separator + fileName
            }

            val statusFile = File(filePath)
            // An existing file counts as already downloaded without any size or content check. The
            // network is skipped and the path is reported with the caller's requestCode.
            if (statusFile.exists()) {
                fileDownloadCallback.onResult(filePath, fileMimeType, requestCode)
                return
            }
            baseActivity.updateProgress("Downloading file...", 0)
            // enqueue runs the request in the background, so this method returns before any bytes
            // arrive. The callback is given the destination path, the MIME type and the request
            // code so it can finish the work.
            val retrofit = ApiClient.getRetrofit().create(StatusApi::class.java)
            val call = retrofit.fetchUrl(fileUrlToDownload)
            call.enqueue(StatusDownloadCallback(fileMimeType, filePath, baseActivity, fileDownloadCallback, requestCode))

        }

        /**
         * DrawableCompat.wrap may return a wrapper instead of d, so callers must use the returned
         * drawable. If wrapping or tinting throws, the untinted original comes back.
         */
        fun tintDrawable(d: Drawable, color: Int): Drawable {
            var drawable: Drawable
            try {
                drawable = DrawableCompat.wrap(d)
                DrawableCompat.setTint(drawable, color)
            } catch (e: Exception) {
                drawable = d
            }
            return drawable
        }

        /**
         * Opens GalleryActivity with the list and the starting position. It is the one launch in
         * this file that passes shouldShow true, so an interstitial may come before it. A null
         * instaPostPhotos puts a null extra.
         */
        fun openGallery(
            context: Context,
            position: Int,
            currentlySelectedDrawerItem: Int,
            mediaList: ArrayList<String>,
            instaPostPhotos: ArrayList<InstaPostPhoto>?
        ) {
            val intent = Intent(context, GalleryActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("currentlySelectedDrawerItem", currentlySelectedDrawerItem)
            intent.putStringArrayListExtra("mediaList", mediaList)
            intent.putParcelableArrayListExtra("instaPostPhotos", instaPostPhotos)
            launchActivity(context as AppCompatActivity, intent, -1, true)

        }

        /**
         * Streams the body to destinationFilePath in 4096-byte chunks and posts progress to the
         * activity's UI thread after every chunk. Failures are not reported to the caller: the
         * method returns normally and the file is simply absent.
         */
        fun writeResponseToFile(
            responseBody: ResponseBody,
            destinationFilePath: String,
            baseActivity: ConfigActivity
        ) {
            var outputStream: OutputStream? = null
            var inputStream: InputStream? = null
            try {
                val contentLength = responseBody.contentLength()
                inputStream = responseBody.byteStream()
                outputStream = FileOutputStream(File(destinationFilePath))
                val fileReader = ByteArray(4096)
                var fileSizeDownloaded: Long = 0
                while (true) {
                    val read = inputStream.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    fileSizeDownloaded += read.toLong()
                    // With a known length, the percent is bytes so far * 100 / length, so 524,288
                    // of 1,048,576 bytes gives 50. OkHttp reports an unknown length as -1, and
                    // then full progress is posted on every chunk instead.
                    if (contentLength > 0L) {
                        val percent = ((fileSizeDownloaded * 100) / contentLength).toInt()
                        Log.d("MainActivity", "========File percentage: $percent")
                        baseActivity.runOnUiThread(ProgressRunnable(baseActivity, percent))
                    } else {
                        baseActivity.runOnUiThread(FullProgressRunnable(baseActivity))
                    }
                    outputStream.write(fileReader, 0, read)
                }
                outputStream.flush()
                outputStream.close()

                inputStream.close()
            } catch (e: Exception) {
                // A download cut part way leaves no partial file, which would later pass for a
                // finished one.
                File(destinationFilePath).delete()
            } finally {
                // Repeats flush and close for the paths that left the try early; an IOException
                // here is only printed.
                try {
                    outputStream?.flush()
                    outputStream?.close()
                    inputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        fun getFileNameFromUrl(
            urlOrFilePath: String,
            type: String,
            context: Context
        ): String {
            var fileName = urlOrFilePath
            val indexPng = fileName.lowercase().indexOf("png")
            val indexJpg = fileName.lowercase().indexOf("jpg")
            val indexJpeg = fileName.lowercase().indexOf("jpeg")
            val indexMp4 = fileName.lowercase().indexOf("mp4")
            if (indexPng != -1) {
                fileName = fileName.substring(0, indexPng + 3)
            } else if (indexJpg != -1) {
                fileName = fileName.substring(0, indexJpg + 3)
            } else if (indexJpeg != -1) {
                fileName = fileName.substring(0, indexJpeg + 4)
            } else if (indexMp4 != -1) {
                fileName = fileName.substring(0, indexMp4 + 3)
            }

            fileName = if (fileName.endsWith("/") || fileName.endsWith("\\")) {
                val trimmedFileName = fileName.substring(0, fileName.length - 1)
                val tempFileName =
                    trimmedFileName.substringAfterLast("/")
                tempFileName.ifEmpty {
                    fileName.substring(0, fileName.length - 1)
                            .substringAfterLast("\\")
                }
            } else {
                val tempFileName = fileName.substringAfterLast("/")
                tempFileName.ifEmpty {
                    fileName.substringAfterLast("\\")
                }
            }
            val mimeTypeFromFileName = getMimeType(
                    File(fileName),
                    context
            )
            return if (mimeTypeFromFileName.isEmpty()) {
                if (type == "video") {
                    "$fileName.mp4"
                } else if (type == "image") {
                    "$fileName.jpeg"
                } else {
                    fileName
                }
            } else {
                fileName
            }
        }

        /**
         * Returns the MIME type for the file's extension, or an empty string when none is known.
         * Callers test the result with contains("image") or contains("video"). The first lookup
         * lowercases the extension taken from the file's URI; only when that finds nothing is the
         * extension read again from the raw path and looked up without lowercasing.
         */
        fun getMimeType(filePath: File, context: Context): String {
            var mimeType: String? = null
            val uri = Uri.fromFile(filePath)
            if (uri.scheme.equals("content", true)) {
                mimeType = context.contentResolver.getType(uri)
            } else {
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                mimeType =
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase())
            }

            if (mimeType == null) {
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePath.absolutePath)
                if (fileExtension != null) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                }
            }

            return mimeType ?: ""
        }

        /**
         * Uses the album id in the post URL when it is non-empty, otherwise the photo id. The
         * intent is first pinned to the app's package. When that app is missing, the start throws
         * ActivityNotFoundException and the same URL is opened by any app that handles it. This
         * fallback works because launchActivity with shouldShow false starts the activity right
         * away, which lets the exception reach this catch.
         */
        fun openInstagramPost(context: Context, instaPhoto: InstaPostPhoto) {
            val instaPostId = instaPhoto.photoId
            val instaUrl =
                "https://www.instagram.com/p/" + (if (!TextUtils.isEmpty(instaPhoto.albumId)) instaPhoto.albumId else instaPostId)

            var instaIntent = Intent(Intent.ACTION_VIEW, Uri.parse(instaUrl))
            instaIntent.setPackage("com.instagram.android")
            try {
                launchActivity(context as AppCompatActivity, instaIntent, -1, false)
            } catch (anfe: ActivityNotFoundException) {
                instaIntent = Intent(Intent.ACTION_VIEW, Uri.parse(instaUrl))
                launchActivity(context as AppCompatActivity, instaIntent, -1, false)
            }
        }

        /**
         * Story counterpart of openInstagramPost with the same pinned-package-then-any-handler
         * fallback. userName is inserted into the URL without encoding.
         */
        fun openInstagramStory(context: Context, userName: String) {
            val instaUrl = "https://www.instagram.com/stories/$userName"

            var instaIntent = Intent(Intent.ACTION_VIEW, Uri.parse(instaUrl))
            instaIntent.setPackage("com.instagram.android")
            try {
                launchActivity(context as AppCompatActivity, instaIntent, -1, false)
            } catch (anfe: ActivityNotFoundException) {
                instaIntent = Intent(Intent.ACTION_VIEW, Uri.parse(instaUrl))
                launchActivity(context as AppCompatActivity, instaIntent, -1, false)
            }
        }

        /**
         * Uses albumId as the video id in the share URL, with the same
         * pinned-package-then-any-handler fallback as the two helpers above.
         */
        fun openTikTokVideo(context: Context, instaPhoto: InstaPostPhoto) {
            val instaUrl = "https://www.tiktok.com/share/video/" + instaPhoto.albumId

            var instaIntent = Intent(Intent.ACTION_VIEW, Uri.parse(instaUrl))
            instaIntent.setPackage("com.zhiliaoapp.musically")
            try {
                launchActivity(context as AppCompatActivity, instaIntent, -1, false)
            } catch (anfe: ActivityNotFoundException) {
                instaIntent = Intent(Intent.ACTION_VIEW, Uri.parse(instaUrl))
                launchActivity(context as AppCompatActivity, instaIntent, -1, false)
            }
        }

        /**
         * With shouldShareAtInstagram true, the share goes straight to that app's package and the
         * caption is copied to the clipboard; otherwise a generic chooser opens. A direct share
         * shows a dialog about the clipboard step until its checkbox has stored the
         * InstaPostCaptionCopiedShown preference.
         */
        fun shareInstaPost(
            context: Context,
            instaPhoto: InstaPostPhoto,
            shouldShareAtInstagram: Boolean,
            destinationFilePath: String
        ) {

            val sharableApplicationLink =
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()
            val shareText =
                "Share via Status Saver. Download now: " + sharableApplicationLink

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK

            // Types other than 'image' and 'video' leave the intent with no MIME type.
            if (instaPhoto.type == "image") {
                shareIntent.type = "image/*"
            } else if (instaPhoto.type == "video") {
                shareIntent.type = "video/*"
            }

            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".provider",
                        File(destinationFilePath)
                )
            } else {
                Uri.fromFile(File(destinationFilePath))
            }

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Repost @${instaPhoto.authorName}")
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

            if (shouldShareAtInstagram) {
                try {
                    shareIntent.setPackage("com.instagram.android")

                    val clipboard =
                        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clipData = ClipData.newPlainText("caption", instaPhoto.caption)
                    clipboard.setPrimaryClip(clipData)

                    // When the preference is true, the clipboard note is skipped and the share
                    // starts at once, and an ActivityNotFoundException from that start leads to
                    // the store page through openInstagram. On the dialog path the start happens
                    // later, in CaptionCopiedClickListener, which has its own fallback.
                    val neverShowAgain = PreferenceHelper.getBoolean("InstaPostCaptionCopiedShown", false)
                    if (neverShowAgain) {
                        launchActivity(context as AppCompatActivity, shareIntent, -1, false)
                    } else {
                        val layout = LayoutInflater.from(context).inflate(R.layout.alert_never_show_again, null)
                        val checkBox =
                                layout.findViewById<View>(R.id.chkDontShowAgain) as CheckBox
                        AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.app_name))
                                .setMessage("Caption was copied to Clipboard. Paste into Instagram Caption box to show.")
                                .setView(layout)
                                .setPositiveButton(
                                        "OK",
                                        CaptionCopiedClickListener(
                                                context,
                                                shareIntent,
                                                checkBox
                                        )
                                )
                                .create()
                                .show()
                    }
                } catch (anfe: ActivityNotFoundException) {
                    openInstagram(context)
                }
            } else {
                val chooser = Intent.createChooser(shareIntent, "Share using")
                launchActivity(context as AppCompatActivity, chooser, -1, false)
            }

        }

        /**
         * Tries the store app's market: link first and falls back to the web listing when nothing
         * handles market: URIs.
         */
        fun openInstagram(context: Context) {
            try {
                val instaUrl = "market://details?id=com.instagram.android"
                val instaIntent = Intent(Intent.ACTION_VIEW, Uri.parse(instaUrl))
                launchActivity(context as AppCompatActivity, instaIntent, -1, false)
            } catch (anfe: ActivityNotFoundException) {
                val instaUrl =
                    "http://play.google.com/store/apps/details?id=com.instagram.android"
                val instaIntent = Intent(Intent.ACTION_VIEW, Uri.parse(instaUrl))
                launchActivity(context as AppCompatActivity, instaIntent, -1, false)
            }
        }

        /**
         * Positive-button handler for the caption dialog. A checked box stores the never-show
         * preference, and an unchecked box leaves it as it was. The share then starts with the
         * same store fallback as shareInstaPost.
         */
        private class CaptionCopiedClickListener(
            val context: Context, internal val instaPhotoIntent: Intent, internal val checkBox: CheckBox
        ) : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface?, which: Int) {
                if (checkBox.isChecked) {
                    PreferenceHelper.putBoolean("InstaPostCaptionCopiedShown", true)
                }
                try {
                    launchActivity(context as AppCompatActivity, instaPhotoIntent, -1, false)
                } catch (anfe: ActivityNotFoundException) {
                    openInstagram(context)
                }

            }

        }

        /**
         * Decodes the response into a bitmap, adds a strip below it with the launcher icon and two
         * lines of text, and writes the result to path as a JPEG at quality 100. Example: a
         * 1080x1920 image with a 48-pixel-high icon gives a 1080x1988 output (1920 + 48 + 10 +
         * 10). Any failure, including a body that decodeStream cannot decode and returns as null,
         * is swallowed and reported only as false, leaving progress wherever it stopped.
         */
        fun saveWatermarkedImageFrom(
            response: ResponseBody,
            path: String,
            callerActivity: ConfigActivity
        ): Boolean {
            try {
                val paddingLeft = 20
                val paddingBottom = 10
                val paddingRight = 10
                val paddingTop = 10

                val inputBitmap = BitmapFactory.decodeStream(response.byteStream())
                val watermark = BitmapFactory.decodeResource(
                        callerActivity.resources,
                        R.mipmap.ic_launcher_original_small
                )
                val imageWidth = inputBitmap.getWidth()
                val imageHeight = inputBitmap.getHeight()
                val overlayHeight = watermark.getHeight()

                val contentHeight = imageHeight + overlayHeight
                val finalHeight = contentHeight + paddingTop + paddingBottom
                // The output keeps the input's width and pixel config; a null config makes the !!
                // throw, which ends in the false result.
                val outputBitmap =
                        Bitmap.createBitmap(imageWidth, finalHeight, inputBitmap.getConfig()!!)

                // Draw input bitmap - 1st piece of the output bitmap.
                val canvas = Canvas(outputBitmap)
                canvas.drawBitmap(inputBitmap, 0f, 0f, null)
                // These progress posts mark drawing stages, not bytes: 25, 50, 75 and 100.
                callerActivity.runOnUiThread(QuarterProgressRunnable(callerActivity))

                // Draw water mark image -- 2nd piece of the output bitmap.
                canvas.drawBitmap(
                        watermark,
                        paddingLeft.toFloat(),
                        (imageHeight + paddingTop).toFloat(),
                        null
                )

                // Draw water mark text -- 3rd piece of the output bitmap.
                val paint = Paint()
                paint.color = ContextCompat.getColor(callerActivity, android.R.color.white)
                paint.alpha = 255
                paint.textSize = 22f
                paint.isAntiAlias = true
                paint.isUnderlineText = false

                callerActivity.runOnUiThread(HalfProgressRunnable(callerActivity))

                val titleTextY = (contentHeight - 31).toFloat()
                canvas.drawText(
                        "Status download and Status Saver",
                        (watermark.width + paddingLeft + paddingRight).toFloat(),
                        titleTextY,
                        paint
                )

                callerActivity.runOnUiThread(ThreeQuarterProgressRunnable(callerActivity))

                // The second line reuses the same paint at alpha 150 and a smaller size, so it is
                // drawn fainter than the title.
                paint.alpha = 150
                paint.textSize = 19f

                canvas.drawText(
                        "Download on Play Store",
                        (watermark.width + paddingLeft + paddingRight).toFloat(),
                        titleTextY + 22f + 5,
                        paint
                )

                //Save to storage
                val outStream: FileOutputStream
                // FileOutputStream(path) replaces any file already at path.
                outStream = FileOutputStream(path)
                outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                outStream.flush()
                outStream.close()

                callerActivity.runOnUiThread(FullProgressRunnable(callerActivity))
                return true
            } catch (e: Exception) {
            }
            return false
        }

        /**
         * A null view or a missing input method service makes this do nothing. The token only
         * needs to come from a view attached to the window.
         */
        fun hideKeyboard(activity: Activity, view: View?) {
            if (view != null) {
                val inputMethodManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        fun getPrimaryColorValue(): Int {
            return primaryColor
        }

        fun getPrimaryDarkColorValue(): Int {
            return primaryDarkColor
        }

        fun getAccentColorValue():Int {
            return accentColor
        }

        /**
         * The setters overwrite the cache directly; setting -1 makes the next resolve call look
         * the color up again.
         */
        fun setPrimaryColor(primaryColor_: Int) {
            primaryColor = primaryColor_
        }

        fun setPrimaryDarkColor(primaryDarkColor_: Int) {
            primaryDarkColor = primaryDarkColor_
        }

        fun setAccentColorValue(accentColor_: Int) {
            accentColor = accentColor_
        }

        /**
         * Returns the cached primary color and fills it on first use from the colorPrimary
         * attribute read through the context. A missing attribute makes getColor return its
         * default 0, which is then cached. The cache is process-wide and tied to no theme, so
         * after a theme change the old color stays until a setter resets it. The TypedArray is
         * recycled right after the read.
         */
        fun resolvePrimaryColor(context: Context): Int {
            val primaryColorValue = getPrimaryColorValue()
            if (primaryColorValue == -1) {
                val themeId = TypedValue().data
                val typedArray = context.obtainStyledAttributes(
                        themeId,
                        intArrayOf(R.attr.colorPrimary)
                )
                setPrimaryColor(typedArray.getColor(0, 0))
                typedArray.recycle()
            }
            return getPrimaryColorValue()
        }

        /**
         * Same lazy process-wide cache as resolvePrimaryColor, for colorPrimaryDark.
         */
        fun resolvePrimaryDarkColor(context: Context): Int {
            val primaryDarkColorValue = getPrimaryDarkColorValue()
            if (primaryDarkColorValue == -1) {
                val themeId = TypedValue().data
                val typedArray = context.obtainStyledAttributes(
                        themeId,
                        intArrayOf(R.attr.colorPrimaryDark)
                )
                setPrimaryDarkColor(typedArray.getColor(0, 0))
                typedArray.recycle()
            }
            return getPrimaryDarkColorValue()
        }

        /**
         * Same lazy process-wide cache as resolvePrimaryColor, for colorAccent.
         */
        fun resolveAccentColor(context: Context):Int {
            val accentColorValue = getAccentColorValue()
            if (accentColorValue == -1) {
                val themeId = TypedValue().data
                val typedArray = context.obtainStyledAttributes(
                        themeId,
                        intArrayOf(R.attr.colorAccent)
                )
                setAccentColorValue(typedArray.getColor(0, 0))
                typedArray.recycle()
            }
            return getAccentColorValue()
        }

        /**
         * Returns true only when Play services report SUCCESS. For a user-resolvable problem it
         * also shows the library's error dialog with request code 2404; the result is false either
         * way.
         */
        fun checkGooglePlayServices(context: Activity): Boolean {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val status = googleApiAvailability.isGooglePlayServicesAvailable(context)
            if (status != ConnectionResult.SUCCESS) {
                if (googleApiAvailability.isUserResolvableError(status)) {
                    googleApiAvailability.getErrorDialog(context, status, 2404).show()
                }
                return false
            }
            return true
        }

        /**
         * Plain-text share of an invitation carrying this package's store link; no chooser wraps
         * it.
         */
        fun shareAppWithFriends(context: Activity) {
            val appPackageName = context.packageName
            val shareBody = ("I am using " + context.getString(
                    R.string.app_name
            ) + " app! This is a great social app and must have. " +
                    "Please install https://play.google.com/store/apps/details?id=" + appPackageName)
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            shareIntent.type = "text/plain"
            launchActivity(context as AppCompatActivity, shareIntent, -1, false)
        }

        /**
         * Tries the market: URI first and falls back to the web listing when no store app handles
         * it. This relies on launchActivity starting the activity right away, so that the
         * exception reaches the catch.
         */
        fun openAppOnPlayStore(context: Context) {
            val appPackageName = context.packageName
            try {
                launchActivity(context as AppCompatActivity, Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)
                ), -1, false)
            } catch (anfe: ActivityNotFoundException) {
                launchActivity(context as AppCompatActivity, Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)
                ), -1, false)
            }
        }

        /**
         * Central launcher for most intents in this file. With shouldShow true, the screen-change
         * flag on and the ad count under the cap, it asks the app for an interstitial: if one
         * shows, the start is handed to ActivityStarter, otherwise it happens now. A requestCode
         * of -1 means a plain startActivity; any other value uses startActivityForResult.
         * Exceptions such as ActivityNotFoundException reach the caller only when the start
         * happens inside this call.
         */
        fun launchActivity(
            activity: AppCompatActivity,
            intent: Intent,
            requestCode: Int,
            shouldShow: Boolean
        ) {
            // shownCount is compared with the Remote Config cap. For example, a cap of 3 allows
            // tries while 0, 1 or 2 ads have been shown.
            if (shouldShow && shouldShowInScreenChange() && WhasAppStatusApp.stateAccessor.shownCount < getAdFrequency()) {
                val app = activity.applicationContext as WhasAppStatusApp
                if (app.showInterstitial()) {
                    // Start the activity once the interstitial ad is closed.
                    app.setAdListener(ActivityStarter(requestCode, activity, intent))
                } else {
                    if (requestCode != -1) {
                        activity.startActivityForResult(intent, requestCode)
                    } else {
                       activity.startActivity(intent)
                    }
                }
            } else {
                if (requestCode != -1) {
                    activity.startActivityForResult(intent, requestCode)
                } else {
                    activity.startActivity(intent)
                }
            }
        }
    }
}
