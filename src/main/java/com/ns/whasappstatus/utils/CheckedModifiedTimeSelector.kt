package com.ns.whasappstatus.utils

import java.io.File

/**
 * Returns the file's last-modified millis, or 0 when it cannot be read.
 */
object CheckedModifiedTimeSelector : kotlin.Function1<File, Long?> {
    override fun invoke(it: File): Long {
        return it.lastModified()
    }
}
