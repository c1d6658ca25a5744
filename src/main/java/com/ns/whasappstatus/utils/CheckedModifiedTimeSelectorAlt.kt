package com.ns.whasappstatus.utils

import java.io.File

/**
 * Maps a file to its last-modified millis; missing files give 0.
 */
object CheckedModifiedTimeSelectorAlt : kotlin.Function1<File, Long?> {
    override fun invoke(it: File): Long {
        return it.lastModified()
    }
}
