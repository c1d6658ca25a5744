/*
 * Returns a file's last-modified time, which is 0 if the file does not exist.
 */
package com.ns.whasappstatus.utils

import java.io.File

object ModifiedTimeSelector : kotlin.Function1<File, Long?> {
    override fun invoke(it: File): Long {
        return it.lastModified()
    }
}
