package com.ns.whasappstatus.utils

import java.io.File

/**
 * Gives a file's last-modified time in milliseconds; 0 if unknown.
 */
object ModifiedTimeSelectorAlt : kotlin.Function1<File, Long?> {
    override fun invoke(it: File): Long {
        return it.lastModified()
    }
}
