/*
 * Downloads a TikTok post page and pulls its video link, cover image, author name, avatar, caption
 * and identifiers into an InstaPostPhoto. The single method fetches the HTML with Jsoup and checks
 * every script element against several embedded-JSON layouts, each found by a marker string. One
 * InstaPostPhoto is shared across all scripts and layouts. The video fields are filled only while
 * videoUrl is still null or empty, so the first layout that yields a video link keeps it. A parse
 * failure inside a layout is swallowed and leaves the fields already set, while a failure to fetch
 * the page yields null.
 */
package com.ns.whasappstatus.utils

import com.ns.whasappstatus.uimodel.InstaPostPhoto
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup

@Suppress("NAME_SHADOWING")
object TikTokUrlParser {

    /**
     * The result can be partly filled, and it is still returned when no layout matches, with only
     * the placeholder author name set. Null comes only from a failure outside the per-script
     * handlers, such as a malformed URL or a failed fetch.
     */
    fun parsePostPhoto(postUrl: String): InstaPostPhoto? {
        return try {
            var jsonObject: JSONObject
            val aUrl = URL(postUrl)

            // The second argument is a timeout in milliseconds, so the fetch waits up to 10
            // seconds. An IOException from it reaches the Throwable handler at the end and turns
            // into null.
            val aConn = Jsoup.parse(aUrl, 10000)
            var instagramPostPhoto: InstaPostPhoto? = InstaPostPhoto()
            // This placeholder survives only if no layout supplies a unique_id or uniqueId.
            instagramPostPhoto!!.authorName = "TikTok User"
            // Every script is tried against every layout in turn, so a later script can overwrite
            // fields an earlier one set, except where a videoUrl check blocks it.
            for (el1 in aConn.select("script")) {
                try {
                    var text: String = el1.html()
                    var start: Int
                    var end: Int
                    var publicDataJson: String
                    if (text.contains("var data = ")) {
                        // 11 is the length of "var data = ", so start lands on the character after
                        // the marker, normally the opening brace. contains has already shown the
                        // marker exists, so start is at least 11.
                        start = text.indexOf("var data = ", 0, false) + 11
                        // Adding 1 keeps the closing brace in the slice. Example: for the text var
                        // data = {"a":1}; start is 11, "};" sits at 17, and end is 18, so the
                        // slice is {"a":1}. If "};" is absent, indexOf gives -1 and end becomes 0,
                        // which the start < end test rejects.
                        end = text.indexOf("};", start, false) + 1
                        if (start != -1 && end != -1 && start < end) {
                            try {
                                publicDataJson = text.substring(start, end)
                                // A slice that is not a complete object throws here, and the catch
                                // below abandons this layout for this script.
                                jsonObject = JSONObject(publicDataJson)

                                // Each lookup uses JSONObject.get, which throws when a key is
                                // missing, so one absent key ends the block. Fields assigned
                                // before that point keep their values.
                                if (instagramPostPhoto.videoUrl==null||instagramPostPhoto.videoUrl!!.isEmpty()) {
                                    val args1: JSONObject =
                                        ((jsonObject["video"]) as JSONObject?)!!
                                    val args2: JSONObject =
                                        ((args1["origin_cover"]) as JSONObject?)!!
                                    val args3: JSONArray =
                                        ((args2["url_list"]) as JSONArray?)!!
                                    // Only the first entry of url_list is used, and an empty list
                                    // leaves the field unchanged.
                                    if (args3.length() > 0) {
                                        val url: String =
                                            ((args3[0]) as String?)!!
                                        instagramPostPhoto.url = url
                                    }
                                    val args4: JSONObject =
                                        ((args1["play_addr"]) as JSONObject?)!!
                                    val args5: JSONArray =
                                        ((args4["url_list"]) as JSONArray?)!!
                                    if (args5.length() > 0) {
                                        val url: String =
                                            ((args5[0]) as String?)!!
                                        instagramPostPhoto.videoUrl = url
                                        instagramPostPhoto.type = "video"
                                    }
                                }
                                // The author and caption reads sit outside the videoUrl check.
                                // They are therefore overwritten by every "var data" script that
                                // parses, even after a video has been found.
                                val args1: JSONObject = ((jsonObject["author"]) as JSONObject?)!!
                                val args2: JSONObject = ((args1["avatar_thumb"]) as JSONObject?)!!
                                val args3: JSONArray = ((args2["url_list"]) as JSONArray?)!!
                                if (args3.length() > 0) {
                                    val profilePhotoUrl: String =
                                        ((args3[0]) as String?)!!
                                    instagramPostPhoto.profilePhoto = profilePhotoUrl
                                }
                                val authorName: String = ((args1["unique_id"]) as String?)!!
                                instagramPostPhoto.authorName = authorName
                                val capation: String = ((jsonObject["desc"]) as String?)!!
                                instagramPostPhoto.caption = capation
                                // toString turns numeric create_time and author_user_id values
                                // into decimal strings.
                                instagramPostPhoto.photoId = (jsonObject["create_time"]).toString()
                                instagramPostPhoto.albumId = (jsonObject["author_user_id"]).toString()
                            } catch (ex: Exception) {
                                // data in an unexpected shape is skipped
                            }
                        }
                    }
                    if (text.contains("window._videoInfo = ")) {
                        // 20 is the length of "window._videoInfo = ". This block has no handler of
                        // its own, so a JSONException from the parse below reaches the per-script
                        // catch, which stops the scan of the remaining scripts.
                        start = text.indexOf("window._videoInfo = ", 0, false) + 20
                        end = text.indexOf("};", start, false) + 1
                        if (start != -1 && end != -1 && start < end) {
                            publicDataJson = text.substring(start, end)
                             jsonObject = JSONObject(publicDataJson)

                        }
                    }
                    if (text.contains("window.__INIT_PROPS__ = ")) {
                        // 24 is the length of "window.__INIT_PROPS__ = ". Because contains already
                        // succeeded, start is at least 24, and the -1 test always passes.
                        start = text.indexOf("window.__INIT_PROPS__ = ", 0, false) + 24
                        if (start != -1) {
                            try {
                                 // No end marker is searched for, so everything after the marker
                                 // is handed to JSONObject.
                                 publicDataJson = text.substring(start)
                                jsonObject = JSONObject(publicDataJson)

                                if (instagramPostPhoto.videoUrl==null||instagramPostPhoto.videoUrl!!.isEmpty()) {
                                    var key1: String? =
                                        (jsonObject.keys()).next()
                                    var jsonVideoInfo: JSONObject =
                                        ((jsonObject[key1!!]) as JSONObject?)!!
                                    var jsonVideoData: JSONObject =
                                        ((jsonVideoInfo.get("videoData")) as JSONObject?)!!

                                    var jsonVideoDetails: JSONObject =
                                        ((jsonVideoData["itemInfos"]) as JSONObject?)!!

                                    // The id is stored before any other lookup, so photoId is set
                                    // even if a later key is missing.
                                    instagramPostPhoto.photoId =
                                        jsonVideoDetails.getString("id")
                                    //get videoLink
                                    var args1: JSONObject =
                                        ((jsonVideoDetails["video"]) as JSONObject?)!!
                                    var args2: JSONArray =
                                        ((args1["urls"]) as JSONArray?)!!
                                    if (args2.length() > 0) {
                                        val url: String =
                                            ((args2[0]) as String?)!!
                                        instagramPostPhoto.videoUrl = url
                                        instagramPostPhoto.type = "video"
                                    }
                                    //get videoThumb
                                    args2 = ((jsonVideoDetails["covers"]) as JSONArray?)!!
                                    if (args2.length() > 0) {
                                        val url: String =
                                            ((args2[0]) as String?)!!
                                        instagramPostPhoto.url = url
                                    }
                                    //get authorName
                                    args1 =
                                        ((jsonVideoData["authorInfos"]) as JSONObject?)!!
                                    val authorName: String =
                                        args1.getString("uniqueId")
                                    instagramPostPhoto.authorName = authorName
                                    // get authorProfilePhoto
                                    args2 = ((args1["covers"]) as JSONArray?)!!
                                    if (args2.length() > 0) {
                                        val profilePhotoUrl: String =
                                            ((args2[0]) as String?)!!
                                        instagramPostPhoto.profilePhoto = profilePhotoUrl
                                    }
                                    if (jsonVideoInfo["shareMeta"]!=null) {
                                        val jsonShareMeta = (jsonVideoInfo["shareMeta"]) as JSONObject?
                                        instagramPostPhoto.caption = (jsonShareMeta!!.getString("desc"))
                                    }
                                }
                                // This runs whenever parsing reached here, even when the video
                                // block was skipped. In that case it copies a photoId set by an
                                // earlier layout into albumId.
                                instagramPostPhoto.albumId = instagramPostPhoto.photoId

                            } catch (ex: Exception) {
                                // data in an unexpected shape is skipped
                            }

                        }
                    }

                    try {
                        // The word is matched anywhere in the script. The whole script text must
                        // then be a single JSON object, so ordinary JavaScript that contains the
                        // word throws at the next line and is only logged.
                        if (text.contains("props")) {
                            jsonObject = JSONObject(text)
                            val props = jsonObject["props"] as JSONObject?
                            val pageProps = props!!["pageProps"] as JSONObject?
                            if (instagramPostPhoto.videoUrl==null||instagramPostPhoto.videoUrl!!.isEmpty()) {
                                // The shape matches the INIT_PROPS layout, but videoData sits
                                // directly under props.pageProps, and shareMeta sits under
                                // pageProps rather than beside videoData.
                                val jsonVideoInfo = pageProps!!["videoData"] as JSONObject
                                val jsonVideoDetails: JSONObject = ((jsonVideoInfo["itemInfos"]) as JSONObject?)!!
                                instagramPostPhoto.photoId = jsonVideoDetails.getString("id")
                                //get videoLink
                                var args1: JSONObject =
                                    ((jsonVideoDetails["video"]) as JSONObject?)!!
                                var args2: JSONArray =
                                    ((args1["urls"]) as JSONArray?)!!
                                if (args2.length() > 0) {
                                    val url: String =
                                        (args2[0]) as String
                                    instagramPostPhoto.videoUrl = url
                                    instagramPostPhoto.type = "video"
                                }
                                //get videoThumb
                                args2 = (jsonVideoDetails["covers"]) as JSONArray
                                if (args2.length() > 0) {
                                    val url: String = (args2[0]) as String
                                    instagramPostPhoto.url = url
                                }
                                //get authorName
                                args1 = (jsonVideoInfo["authorInfos"]) as JSONObject
                                val authorName: String = args1.getString("uniqueId")
                                instagramPostPhoto.authorName = authorName
                                // get authorProfilePhoto
                                args2 = args1["covers"] as JSONArray
                                if (args2.length() > 0) {
                                    val profilePhotoUrl: String =
                                        (args2[0]) as String
                                    instagramPostPhoto.profilePhoto = profilePhotoUrl
                                }

                                val shareMeta: JSONObject? = (pageProps["shareMeta"]) as JSONObject?
                                instagramPostPhoto.caption = (shareMeta!!.getString("desc"))
                            }
                        }
                        // This runs for every script in which nothing earlier in this try threw,
                        // including scripts without "props". In the same pass, it replaces the
                        // author_user_id stored from "var data" with photoId.
                        instagramPostPhoto.albumId = instagramPostPhoto.photoId
                    } catch (ex: Exception) {
                        // The error is logged, and the loop moves on to the next script.
                        ex.printStackTrace()
                    }
                } catch (e1: Exception) {
                    // Only failures that escape the inner handlers land here. They end the scan,
                    // and the object gathered so far is still returned.
                    e1.printStackTrace()
                    break
                }
            }
            // This return leaves the function directly from inside the try, so the Throwable
            // handler applies only to failures raised before this point.
            return instagramPostPhoto
        } catch (t: Throwable) {
            // Catching Throwable also covers Errors as well as the exceptions from URL
            // construction and the fetch, and every one of them yields null.
            return null
        }
    }


}
