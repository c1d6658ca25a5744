/*
 * Scrapes a public post page into an InstaPostPhoto by plain index searches over the HTML that
 * Jsoup downloads. Open Graph meta tags give the main media URL and, for videos, the video URL.
 * The og:description text gives the author name and a caption, and embedded script text gives the
 * profile photo, a caption that replaces the earlier one and the items of a multi-item post. Each
 * stage has its own try block, so a failed stage keeps whatever earlier stages set. Order matters:
 * the owner-block search depends on the author name read from the description.
 */
package com.ns.whasappstatus.utils

import com.ns.whasappstatus.uimodel.InstaPostPhoto
import com.ns.whasappstatus.uimodel.InstaUtils
import org.apache.commons.lang3.StringUtils
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.net.URL
import java.util.ArrayList

object InstaPostFetcher {

    /**
     * Returns null only when the download, parse or og:image read fails; otherwise it returns the
     * post, however few of its fields were filled.
     */
    fun fetchPhoto(postUrl: String): InstaPostPhoto? {

        // Fetch the Document from given post URL
        val doc: Document
        // The post object we'll return
        val post: InstaPostPhoto

        try {
            // The second argument is a 10000 ms timeout; a timeout, network error or bad URL lands
            // in the catch and yields null.
            doc = Jsoup.parse(URL(postUrl), 10000)
            post = InstaPostPhoto()
            // Jsoup's first() gives null when no og:image tag exists, so attr throws and the whole
            // call returns null.
            post.url = doc.select("meta[property=og:image]").first().attr("content")

            // A video post also carries its media URL in the og:video element
            if (doc.select("meta[property=og:image]") != null && doc.select("meta[property=og:video]").first() != null) {
                // The og:video check only sets the type and video URL; url above still holds the
                // og:image value.
                post.type = "video"
                post.videoUrl = doc.select("meta[property=og:video]").first().attr("content")
            }
            // This fallback string is compared later to decide whether a real author name was
            // found.
            post.authorName = "Instagram User"
        } catch (e: Exception) {
            return null
        }

        // The author name may be embedded in the og:description. In that case, we can extract it by starting
        // between the '@' and the following space. A caption in double quotes may follow it.

        try {
            // Elements.attr gives an empty string when the tag is missing, so no '@' is found and
            // this stage does nothing.
            val description = doc.select("meta[property=og:description]").attr("content")
            val firstAtSpot = description.indexOf("@", 0)
            if (firstAtSpot != -1) {
                val firstSpaceSpot = description.indexOf(" ", firstAtSpot + 1)

                if (firstSpaceSpot != -1) {
                    // Takes the text between '@' and the next space, e.g. "(@abc) on ..." gives
                    // "abc)", which the line below cuts to "abc" at the last ')'; with no space
                    // after '@' the fallback name stays.
                    val authorString = description.substring(firstAtSpot + 1, firstSpaceSpot)

                    // If the text contains a closing parenthesis, truncate from there
                    post.authorName = if (authorString.contains(")"))
                        authorString.substring(0, authorString.lastIndexOf(")"))
                    else
                        authorString
                }

                try {
                    // Curly opening and closing quotes become straight quotes so a single search
                    // finds either style.
                    val nt = description.replace("\u201c", "\"").replace("\u201d", "\"")

                    // The caption runs from the first quote after '@' to the last quote in the
                    // text, so inner quotes stay, e.g. @abc: "say "hi"" gives say "hi".
                    val startingQuoteIndex = nt.indexOf("\"", firstAtSpot)
                    if (startingQuoteIndex != -1) {
                        val endingQuoteIndex = nt.lastIndexOf("\"")
                        if (endingQuoteIndex > startingQuoteIndex) {
                            val extractedCaption = nt.substring(startingQuoteIndex + 1, endingQuoteIndex)
                            post.caption = InstaUtils.extractCaption(extractedCaption)
                        }
                    }
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }

        // Extract the profile photo URL and the caption from the script tags. Search for the following fields
        // within the script tag:
        // "owner":
        // "profile_pic_url":
        try {
            // First pass: each script holding both "profile_pic_url" and "owner" is searched for
            // the profile photo and a caption.
            val scripts = doc.select("script")


            val scriptIterator = scripts.iterator()
            while (scriptIterator.hasNext()) {
                val elem = scriptIterator.next()
                val scriptData: String = elem.html()
                // Look for photo and user objects:
                if (scriptData.contains("profile_pic_url") && scriptData.contains("owner")) {
                    // Attempt simple grab of the owner's profile photo URL
                    var ownerIndex = scriptData.indexOf("owner", 0)
                    if (ownerIndex != -1) {
                        val openBraceIndex = scriptData.indexOf("profile_pic_url", ownerIndex)
                        if (openBraceIndex != -1) {
                            // Takes from the first "http" after profile_pic_url up to the next
                            // double quote; this is the first owner's photo and serves as the
                            // fallback.
                            val openQuoteIndex = scriptData.indexOf("http", openBraceIndex)
                            if (openQuoteIndex != -1) {
                                val closeQuoteIndex = scriptData.indexOf("\"", openQuoteIndex)
                                if (closeQuoteIndex != -1) {
                                    post.profilePhoto = scriptData.substring(openQuoteIndex, closeQuoteIndex)
                                }
                            }
                        }
                        // The block search runs only when the description stage set a real author
                        // name.
                        if (!"Instagram User".equals(post.authorName, ignoreCase = false)) {
                            // Look for the owner block holding the known author name and take its profile photo.
                            // ownerIndex is the position each search for the next owner starts from.
                            val userCount = StringUtils.countMatches(scriptData, "owner")
                            // The loop runs at most as many times as "owner" occurs, and after
                            // each pass ownerIndex sits on the block's first '}', so the next
                            // search finds a later owner.
                            for (i in 0 until userCount) {
                                // next open/close curly brace
                                val nextOwnerIndex = scriptData.indexOf("owner", ownerIndex)
                                val openCurlyIndex = scriptData.indexOf("{", nextOwnerIndex)
                                ownerIndex = scriptData.indexOf("}", nextOwnerIndex)
                                // A block matches when the quoted name lies between its '{' and
                                // first '}', e.g. "owner":{"id":"1","username":"abc"} for author
                                // abc.
                                val quotedAuthorNameIndex = scriptData.indexOf("\"" + post.authorName, openCurlyIndex)
                                if (quotedAuthorNameIndex != -1 &&
                                    ownerIndex > quotedAuthorNameIndex &&
                                    openCurlyIndex < quotedAuthorNameIndex) {
                                    // Great, we found the author name! Now let's grab their photo
                                    ownerIndex = scriptData.indexOf("profile_pic_url", openCurlyIndex)
                                    if (ownerIndex != -1) {
                                        ownerIndex = scriptData.indexOf("http", ownerIndex)
                                        if (ownerIndex != -1) {
                                            val closeQuoteIndex = scriptData.indexOf("\"", ownerIndex)
                                            if (closeQuoteIndex != -1) {
                                                post.profilePhoto = scriptData.substring(ownerIndex, closeQuoteIndex)
                                                break
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }

                    // The caption is the first "text" value inside the edge_media_to_caption array
                    if (scriptData.contains("\"edge_media_to_caption")) {
                        // A caption found here overwrites the one taken from og:description.
                        ownerIndex = scriptData.indexOf("edge_media_to_caption", 0)

                        if (ownerIndex > -1) {
                            val arrayStart = scriptData.indexOf("[", ownerIndex)
                            // The "text" key must fall inside the first [...] after the key, so an
                            // empty array leaves the caption unchanged.
                            val arrayEnd = scriptData.indexOf("]", arrayStart)
                            val textIndex = scriptData.indexOf("\"text\"", ownerIndex)
                            if (textIndex > -1 && textIndex > arrayStart && textIndex < arrayEnd) {
                                // The offset 6 skips the six characters of "text" with its quotes;
                                // the next quote opens the value after the colon.
                                val startQuote = scriptData.indexOf("\"", textIndex + 6)
                                if (startQuote > -1) {
                                    val endQuote = scriptData.indexOf("\"", startQuote + 1)
                                    var nextSearchIndex = endQuote
                                    while (true) {
                                        if (nextSearchIndex > -1) {
                                            // Weeding out escaped (ex. \") quotes
                                            if (scriptData[nextSearchIndex - 1] == '\\') {
                                                nextSearchIndex = scriptData.indexOf("\"", nextSearchIndex + 1)
                                                continue
                                            }
                                            post.caption = InstaUtils.extractCaption(scriptData.substring(startQuote + 1, nextSearchIndex))
                                            break
                                        } else {
                                            // No unescaped closing quote remains, so no caption is
                                            // set.
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }


        // Second pass: scripts with "edge_sidecar_to_children" are read as a list of media items,
        // one item per loop iteration.
        try {
            // Multi-item posts list their media items after "edge_sidecar_to_children"
            val scriptIterator = doc.select("script").iterator()
            while (scriptIterator.hasNext()) {
                val scriptElement = scriptIterator.next()
                val scriptData: String = scriptElement.html()
                if (scriptData.contains("profile_pic_url") && scriptData.contains("owner")) {
                    if (scriptData.contains("edge_sidecar_to_children")) {
                        // photoIndex is the cursor each item's searches start from; it only moves
                        // forward.
                        var photoIndex = scriptData.indexOf("edge_sidecar_to_children", 0)
                        var urlIndex: Int
                        var shortcodeIndex: Int

                        val multiPosts = ArrayList<InstaPostPhoto>()
                        var matchCheck: Int

                        // Reading stops at the first item whose typename, shortcode, display_url
                        // or, for videos, video_url cannot be found.
                        while (true) {
                            val multiPost = InstaPostPhoto()

                            // Each text value follows a ':' and is enclosed in double quotes. If any value is
                            // missing, we stop reading items.

                            // Step 1: media type; an "ideo" close after "__typename" marks a video
                            matchCheck = scriptData.indexOf("__typename", photoIndex)
                            if (matchCheck < 0) {
                                break
                            }
                            val nextPeriodIndex = scriptData.indexOf("ideo", matchCheck)
                            var mediaType = "image"
                            // "ideo" within 40 characters of "__typename" marks a video, e.g.
                            // __typename":"GraphVideo" has it at offset 19; an "ideo" further on
                            // belongs to later text.
                            if (nextPeriodIndex != -1 && nextPeriodIndex - matchCheck <= 40) {
                                mediaType = "video"
                            }
                            multiPost.type = mediaType

                            // Step 2: unique identifier (shortcode)
                            matchCheck = scriptData.indexOf("shortcode", photoIndex)
                            shortcodeIndex = scriptData.indexOf(":", matchCheck)
                            if (matchCheck < 0 || shortcodeIndex < 0) {
                                break
                            }
                            urlIndex = scriptData.indexOf("\"", shortcodeIndex)
                            if (urlIndex < 0) {
                                break
                            }
                            shortcodeIndex = scriptData.indexOf("\"", urlIndex + 1)
                            if (shortcodeIndex < 0) {
                                break
                            }
                            // The shortcode is the text between the two quotes after the colon,
                            // e.g. "shortcode":"XYZ" gives XYZ.
                            multiPost.photoId = scriptData.substring(urlIndex + 1, shortcodeIndex)

                            // The next item is searched for past the furthest value read
                            var nextIndex = shortcodeIndex + 1
                            // nextIndex keeps the furthest end reached so far, so the cursor never
                            // moves back.
                            if (photoIndex >= nextIndex) {
                                nextIndex = photoIndex
                            }

                            // Step 3: display_url
                            matchCheck = scriptData.indexOf("display_url", photoIndex)
                            shortcodeIndex = scriptData.indexOf(":", matchCheck)
                            if (matchCheck < 0 || shortcodeIndex < 0) {
                                break
                            }
                            urlIndex = scriptData.indexOf("\"", shortcodeIndex)
                            if (urlIndex < 0) {
                                break
                            }
                            shortcodeIndex = scriptData.indexOf("\"", urlIndex + 1)
                            if (shortcodeIndex < 0) {
                                break
                            }
                            multiPost.url = scriptData.substring(urlIndex + 1, shortcodeIndex)

                            if (nextIndex < shortcodeIndex + 1) {
                                nextIndex = shortcodeIndex + 1
                            }

                            // Step 4: video_url, if present
                            if ("image" == mediaType) {
                                // Image items skip the video_url lookup and go on from past the
                                // furthest value read.
                                photoIndex = nextIndex
                                multiPosts.add(multiPost)
                                continue
                            }

                            matchCheck = scriptData.indexOf("video_url", photoIndex)
                            shortcodeIndex = scriptData.indexOf(":", matchCheck)
                            if (matchCheck < 0 || shortcodeIndex < 0) {
                                break
                            }
                            urlIndex = scriptData.indexOf("\"", shortcodeIndex)
                            if (urlIndex < 0) {
                                break
                            }
                            shortcodeIndex = scriptData.indexOf("\"", urlIndex + 1)
                            if (shortcodeIndex < 0) {
                                break
                            }
                            multiPost.videoUrl = scriptData.substring(urlIndex + 1, shortcodeIndex)
                            // The cursor moves past whichever ends later, the video_url value or
                            // nextIndex.
                            photoIndex = shortcodeIndex + 1
                            if (nextIndex >= photoIndex) {
                                photoIndex = nextIndex
                            }

                            multiPosts.add(multiPost)
                        }
                        // The list replaces posts even when empty, and a later matching script
                        // overwrites an earlier one's list.
                        post.posts = multiPosts
                    }
                }
            }
        } catch (e: Exception) {
        }

        try {
            // The post's own id comes from the URL through InstaUtils; if that throws, photoId
            // keeps any earlier value.
            post.photoId = InstaUtils.extractPhotoId(postUrl)
        } catch (e: Exception) {
        }

        return post
    }
}
