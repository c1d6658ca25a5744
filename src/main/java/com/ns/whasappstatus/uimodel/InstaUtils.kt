/*
 * Stateless helpers for text taken from Instagram posts. extractCaption undoes Java-style escapes
 * in a caption by passing it through processToWriter into a StringWriter, and extractPhotoId pulls
 * the post code out of a post URL.
 */
package com.ns.whasappstatus.uimodel

import org.apache.commons.lang3.StringEscapeUtils
import java.io.IOException
import java.io.StringWriter
import java.io.Writer

class InstaUtils {
    companion object {

        /**
         * Returns null for null input or when writing fails; otherwise the caption with its
         * escapes undone.
         */
        fun extractCaption(s: String?): String? {
            if (s != null) {
                try {
                    val writer = StringWriter(s.length)
                    processToWriter(writer, s)
                    return writer.toString()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return null
        }

        // Copies the caption to the writer, turning escapes such as \n, \" and \u00e9 back into
        // the characters they stand for.
        @Throws(IOException::class)
        fun processToWriter(writer: Writer?, caption: String?) {
            requireNotNull(writer) { "The Writer must not be null" }
            if (caption == null) {
                return
            }
            writer.write(StringEscapeUtils.unescapeJava(caption))
        }

        fun extractPhotoId(postUrl: String): String {
            return try {
                var postUrl = postUrl
                // Dropping one trailing slash makes "…/p/ABC123/" and "…/p/ABC123" give the same
                // id.
                if (postUrl.endsWith("/")) {
                    postUrl = postUrl.substring(0, postUrl.length - 1)
                }
                val startString = "instagram.com/p/"
                var posBegin = postUrl.lastIndexOf(startString)
                // An empty string, not null, marks a URL without the post marker; the catch below
                // returns the same for any failure.
                if (posBegin == -1) {
                    return ""
                } else {
                    posBegin += startString.length
                    val posEnd = postUrl.indexOf("/", posBegin + 1)
                    if (posEnd == -1) {
                        postUrl.substring(posBegin, postUrl.length)
                    } else {
                        postUrl.substring(posBegin, posEnd)
                    }
                }
            } catch (ex: Exception) {
                ""
            }
        }
    }
}
