package com.ns.whasappstatus.utils

import android.content.Context
import android.os.Environment
import java.io.File

object StorageHelper {

    /**
     * The root of every mounted storage volume, internal storage first, each ending with "/".
     * Internal storage is the primary external storage directory; another volume's root is its
     * app-specific files directory cut before "/Android/data".
     */
    fun getStorageRoots(context: Context): ArrayList<String> {
        val roots = ArrayList<String>()
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            roots.add(Environment.getExternalStorageDirectory().absolutePath + File.separator)
        }
        context.getExternalFilesDirs(null).forEach {
            if (it != null && Environment.getExternalStorageState(it) == Environment.MEDIA_MOUNTED) {
                val path = it.absolutePath
                val androidDataIndex = path.indexOf(File.separator + "Android" + File.separator + "data")
                if (androidDataIndex > 0 && !roots.contains(path.substring(0, androidDataIndex) + File.separator)) {
                    roots.add(path.substring(0, androidDataIndex) + File.separator)
                }
            }
        }
        return roots
    }
}
