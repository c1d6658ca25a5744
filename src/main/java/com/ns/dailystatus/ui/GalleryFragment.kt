/*
 * Shows one gallery item, either an image loaded through Glide into a zoomable view or a video
 * played through GalleryController in a PlayerView, with a floating menu to delete, set as, share
 * or save it. The host GalleryActivity supplies the drawer selection in onAttach, and that navId
 * then decides which menu rows appear and what each one does. Remote http items are downloaded
 * through CommonUtils.downloadFile before they are shared or set as wallpaper. Video pages bind
 * the controller's player to a media session in onResume and unbind it in onStop. Successful
 * deletes and saves set a flag in the companion that outlives the fragment.
 */
package com.ns.dailystatus.ui

import android.Manifest
import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ns.analytics.events.EventLogger
import com.ns.db.InstaPostPhotoDao
import com.ns.db.StatusDao
import com.ns.whasappstatus.activity.GalleryActivity
import com.ns.whasappstatus.gallery.GalleryController
import com.ns.whasappstatus.gallery.PlayerState
import com.ns.whasappstatus.gallery.TouchImageView
import com.ns.whasappstatus.gw.swipeback.SwipeBackLayout
import com.ns.whasappstatus.uimodel.InstaPostPhoto
import com.ns.whasappstatus.utils.CommonUtils
import com.ns.whasappstatus.utils.ResultCallback
import com.whazappstatus.mage.R
import java.io.File
import kotlin.concurrent.thread

/**
 * Expects arguments from newInstance and a GalleryActivity host. Without that host, navId stays -1
 * and galleryActivity stays null, so the delete, set-as, share and save rows do nothing.
 */
class GalleryFragment : Fragment() {
    companion object {
        // Set whenever media was saved, downloaded or deleted from this screen
        private var mediaChanged:Boolean = false

        /**
         * The flag lives in the companion, so every instance shares it and it survives this
         * fragment. This class only ever sets it to true, so clearing it is left to callers of
         * setMediaChanged.
         */
        fun isMediaChanged(): Boolean {
            return mediaChanged
        }

        fun setMediaChanged(changed: Boolean) {
            mediaChanged = changed
        }

        /**
         * mediaFilePath is not a bare path: onCreateView splits it on backticks into four fields.
         * instaPostPhoto may be null and is read only by the save row on Instagram and TikTok
         * pages.
         */
        fun newInstance(mediaFilePath: String, instaPostPhoto: InstaPostPhoto?): GalleryFragment {
            val fragment = GalleryFragment()
            val args = Bundle()
            args.putString("mediaFilePath", mediaFilePath)
            args.putParcelable("instaPostPhoto", instaPostPhoto)
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Both properties are lazy. The session is first built when onCreateView reads it for a video,
     * or when onStop's unbindSession reaches sessionConnector, which in turn builds the session it
     * wraps.
     */
    private val mediaSession by lazy { createMediaSession() }
    private val sessionConnector by lazy { createSessionConnector() }

    private var imageView: TouchImageView? = null
    private var playerView: PlayerView? = null

    private var fab: FloatingActionButton? = null
    private var fabLayout1: LinearLayout? = null
    private var fabLayout2: LinearLayout? = null
    private var fabLayout3: LinearLayout? = null
    private var fabLayout4: LinearLayout? = null
    private var fabBackground: View? = null
    private var isMenuOpen = false

    /**
     * PlayerStateFactory is a Function0, so lazy calls it on the first read, in
     * initGalleryController, and each fragment gets its own PlayerState.
     */
    private val playerState: PlayerState by lazy(PlayerStateFactory)

    private var galleryController: GalleryController? = null
    private var galleryActivity:GalleryActivity? = null
    private var swipeBackLayout: SwipeBackLayout? = null
    private var mediaFilePath: String? = null
    /**
     * Readable from outside but writable only here. It stays empty until onCreateView fills it
     * from the packed argument or from the file's MIME type.
     */
    var mediaType: String? = ""
        private set
    private var instaPostPhoto:InstaPostPhoto? = null

    private var deleteLabel: TextView? = null
    private var setAsLabel: TextView? = null
    private var shareLabel: TextView? = null
    private var saveLabel: TextView? = null

    /**
     * navId is the host's selected drawer item and drives every menu branch. fromWhere comes from
     * the fourth packed field and only matters for deletes, where the value 2 also removes the
     * StatusDao record. Both stay -1 when they are never set.
     */
    private var navId:Int = -1
    private var savedTitle: String? = ""
    private var fromWhere: Int = -1

    /**
     * Shows the player's controller bar only while the page is visible. Before onCreateView,
     * playerView is null and the call does nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        playerView?.useController = isVisibleToUser
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Whenever the fragment is shown again, playWhenReady is cleared, so the video stays
        // paused until the user starts it.
        if (!hidden) {
            galleryController?.player?.playWhenReady = false
        }
    }

    override fun onAttach(context: Context) {
        // navId is read here, before onCreate, so it is already set when the menu listeners run.
        if (context is GalleryActivity) {
            navId = context.getSelectedDrawerItem()
            galleryActivity = context
        }
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the raw values are copied here; the packed path is unpacked later, in onCreateView.
        arguments?.let {
            mediaFilePath = it.getString("mediaFilePath")
            instaPostPhoto = it.getParcelable("instaPostPhoto")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)
        val rootView = inflater.inflate(R.layout.fragment_gallery, container, false)
        swipeBackLayout = rootView.findViewById(R.id.swipeBackLayout)

        imageView = rootView.findViewById(R.id.ivImage)
        imageView?.setSwipeBackLayout(swipeBackLayout)

        playerView = rootView.findViewById(R.id.pvPlayerView)
        // For example, image/jpeg`/sdcard/a.jpg`abc`2 yields mediaType image/jpeg, path
        // /sdcard/a.jpg, savedTitle abc and fromWhere 2. If there are fewer than four fields, or
        // the fourth is not a number, the exception is printed and any fields assigned before the
        // failure keep their new values.
        try{
            // The argument is packed as mimeType`path`savedTitle`fromWhere
            val values =  mediaFilePath!!.split("`")
            mediaType = values[0]
            mediaFilePath = values[1]
            savedTitle = values[2]
            fromWhere = values[3].toInt()
            Log.d("GalleryFragment", "========fromWhere=======" + fromWhere)
        }catch(e:Exception) {
            e.printStackTrace()
        }

        // Built from the unpacked path. For http items this File names no local file, which is why
        // the delete and set-as rows check the http prefix before they use it.
        val mediaFile = File(mediaFilePath!!)
        // An empty first field falls back to CommonUtils.getMimeType on the file. A type that
        // contains neither image nor video leaves both views as the layout defines them and
        // creates no controller.
        if(mediaType.isNullOrEmpty()) {
            mediaType = CommonUtils.getMimeType(mediaFile, activity!!)
        }
        if(mediaType != null && mediaType!!.contains("image")) {
            imageView?.visibility = View.VISIBLE
            playerView?.visibility = View.GONE

            // Remote items load by URL and local ones by File. Both go into bitmapTarget, which
            // puts the decoded bitmap on the zoomable view.
            if(mediaFilePath!!.startsWith("http")) {
                Glide.with(context!!)
                    .asBitmap()
                    .load(mediaFilePath!!)
                    .into(bitmapTarget)
            } else {
                Glide.with(activity!!)
                    .asBitmap()
                    .load(mediaFile)
                    .into(bitmapTarget)
            }
        } else if(mediaType != null && mediaType!!.contains("video")) {
            imageView?.visibility = View.GONE
            playerView?.visibility = View.VISIBLE

            // Makes the hardware volume keys change the media volume while this screen is in
            // front.
            activity!!.volumeControlStream = AudioManager.STREAM_MUSIC
            // Evaluated only for its side effect: it forces the lazy media session to be created
            // here, while the activity is attached.
            mediaSession

            initGalleryController()
        }

        // Rows 1 to 4 are delete, set as, share and save. Each pairs a LinearLayout with its
        // TextView label, and the labels are needed below for tinting on pre-Lollipop devices.
        fabLayout1 = rootView.findViewById<View>(R.id.llFabLayout1) as LinearLayout
        deleteLabel = rootView.findViewById<View>(R.id.tvDelete) as TextView
        fabLayout2 = rootView.findViewById<View>(R.id.llFabLayout2) as LinearLayout
        setAsLabel = rootView.findViewById<View>(R.id.tvSetAs) as TextView
        fabLayout3 = rootView.findViewById<View>(R.id.llFabLayout3) as LinearLayout
        shareLabel = rootView.findViewById<View>(R.id.tvShare) as TextView
        fabLayout4 = rootView.findViewById<View>(R.id.llFabLayout4) as LinearLayout
        saveLabel = rootView.findViewById<View>(R.id.tvSave) as TextView

        fab = rootView.findViewById<View>(R.id.fab) as FloatingActionButton
        val fab1 = rootView.findViewById<View>(R.id.fab1) as FloatingActionButton
        val fab2 = rootView.findViewById<View>(R.id.fab2) as FloatingActionButton
        val fab3 = rootView.findViewById<View>(R.id.fab3) as FloatingActionButton
        val fab4 = rootView.findViewById<View>(R.id.fab4) as FloatingActionButton
        fabBackground = rootView.findViewById(R.id.fabBGLayout)

        // Below Lollipop, each label background is tinted with the accent color by hand. The casts
        // require those backgrounds to be GradientDrawable shapes; anything else throws a
        // ClassCastException out of onCreateView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val drawable = deleteLabel?.background as GradientDrawable
            drawable.setColor(CommonUtils.resolveAccentColor(context!!))
            val drawable1 = setAsLabel?.background as GradientDrawable
            drawable1.setColor(CommonUtils.resolveAccentColor(context!!))
            val drawable2 = shareLabel?.background as GradientDrawable
            drawable2.setColor(CommonUtils.resolveAccentColor(context!!))
            val drawable3 = saveLabel?.background as GradientDrawable
            drawable3.setColor(CommonUtils.resolveAccentColor(context!!))
        }

        // A single button toggles the menu. isMenuOpen decides the direction, and showFabMenu and
        // collapseFabMenu keep it in step.
        fab!!.setOnClickListener {
            if (!isMenuOpen) {
                showFabMenu()
            } else {
                collapseFabMenu()
            }
        }

        // The dimmed backdrop is visible only while the menu is open, so tapping outside the rows
        // closes the menu.
        fabBackground!!.setOnClickListener {
            collapseFabMenu()
        }

        // Delete row. Status sources and Facebook downloads delete a local file after
        // confirmation, while Instagram posts and TikTok videos delete the saved database row and
        // its file. Other navIds do nothing. collapseFabMenu runs right away and does not wait for
        // the dialog.
        fabLayout1!!.setOnClickListener {
            if(navId == R.id.nav_wa_statuses ||
                navId == R.id.nav_gb_statuses ||
                navId == R.id.nav_wa_business_statuses ||
                navId == R.id.nav_parallel_space ||
                navId == R.id.nav_parallel_space_lite ||
                navId == R.id.nav_facebook_video_dowload ) {
                // Remote items have no local copy to delete, so they are refused with a toast.
                if(mediaFilePath!!.startsWith("http")) {
                    Toast.makeText(galleryActivity, "Only saved status/post can be deleted.", Toast.LENGTH_LONG).show()
                } else {
                    if (mediaFile.exists()) {
                        val builder = AlertDialog.Builder(galleryActivity!!)
                        builder.create().apply {
                            setTitle(getString(R.string.app_name))
                            setMessage("Are you sure you want to delete ?")
                            setButton(
                                AlertDialog.BUTTON_POSITIVE,
                                "Yes"
                            ) { _, _ ->
                                val isDeleted = mediaFile.delete()
                                // File.delete returns false on failure. In that case the database
                                // and the pager are left untouched and only the error toast is
                                // shown.
                                if (isDeleted) {
                                    // Only status sources opened with fromWhere 2 also drop the
                                    // StatusDao record. Facebook downloads only lose the file.
                                    if ((navId == R.id.nav_wa_statuses
                                            || navId == R.id.nav_gb_statuses
                                            || navId == R.id.nav_wa_business_statuses
                                            || navId == R.id.nav_parallel_space
                                            || navId == R.id.nav_parallel_space_lite) && (fromWhere == 2)
                                    ) {
                                        // The record is matched by the last path segment, so
                                        // /a/b/abc.mp4 looks up abc.mp4.
                                        val originalFileName = mediaFilePath!!.substringAfterLast("/")
                                        var dao = StatusDao()
                                        val noOfRecordsAffected = dao.deleteByOriginalFileName(originalFileName)
                                        Log.d("GalleryFragment", "========noOfRecordsAffected: $noOfRecordsAffected")
                                    }
                                    // After any successful delete, gallery visibility is updated,
                                    // the change flag is set and the host removes the current
                                    // page.
                                    CommonUtils.updateGalleryVisibility(mediaFilePath!!, galleryActivity!!)
                                    setMediaChanged(true)
                                    galleryActivity!!.removeCurrentPage()

                                    Toast.makeText(
                                        galleryActivity,
                                        "Deleted successfully",
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        galleryActivity,
                                        "Error in deleting, please try again!",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                            setButton(
                                AlertDialog.BUTTON_NEGATIVE,
                                "No",
                                NoOpDialogListener
                            )
                        }.show()
                    } else {
                        Toast.makeText(
                            galleryActivity,
                            "File does not exist!",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } else if( navId == R.id.nav_insta_post || navId == R.id.nav_tiktok_video_dowload ) {
                // On these pages savedTitle doubles as the photo id for the database delete. When
                // it is empty there is no id, and only the toast is shown.
                if(savedTitle.isNullOrEmpty()) {
                    Toast.makeText(galleryActivity, "Only saved post can be deleted!", Toast.LENGTH_LONG).show()
                } else {
                    val builder = AlertDialog.Builder(galleryActivity!!)
                    builder.create().apply {
                        setTitle(getString(R.string.app_name))
                        setMessage("Are you sure you want to delete ?")
                        setButton(
                            AlertDialog.BUTTON_POSITIVE,
                            "Yes"
                        ) { _, _ ->
                            val noOfAffectedRecords = InstaPostPhotoDao().deleteByPhotoId(savedTitle)
                            // The database delete runs first, and the file is deleted only if it
                            // exists. Success needs either one, so a post whose file is already
                            // gone still has its row removed and its page dropped.
                            val deletedFile = mediaFile.exists() && mediaFile.delete()
                            if(noOfAffectedRecords!! > 0 || deletedFile) {
                                CommonUtils.updateGalleryVisibility(mediaFilePath!!, galleryActivity!!)
                                setMediaChanged(true)
                                galleryActivity!!.removeCurrentPage()

                                Toast.makeText(
                                    galleryActivity,
                                    "Deleted successfully",
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                Toast.makeText(galleryActivity, "Error in deleting, please try again!", Toast.LENGTH_LONG).show()
                            }
                        }
                        setButton(
                            AlertDialog.BUTTON_NEGATIVE,
                            "No",
                            NoOpDialogListener
                        )
                    }.show()
                }
            }
            collapseFabMenu()
        }

        // Set-as row, for images only. Remote images are first downloaded with request code 2, and
        // the callback acts only when resultCode equals 2. Local images go straight to
        // CommonUtils.setAsImage.
        fabLayout2!!.setOnClickListener {
            if (mediaFilePath != null && mediaType!!.contains("image") && galleryActivity != null) {
                if(mediaFilePath!!.startsWith("http")) {
                    CommonUtils.downloadFile(
                        savedTitle!!, mediaFilePath!!, mediaType!!, galleryActivity!!,
                        navId, 2, object : ResultCallback {
                            override fun onResult(destinationFilePath: String, fileMimeType: String, resultCode: Int) {
                                if (resultCode == 2) {
                                    val destinationFile = File(destinationFilePath)
                                    CommonUtils.setAsImage(destinationFile, activity!!)
                                }
                            }
                        })
                } else {
                    val destinationFile = File(mediaFilePath!!)
                    CommonUtils.setAsImage(destinationFile, activity!!)
                }
            }
            collapseFabMenu()
        }

        // Share row. Status sources share the local file directly according to its type. Instagram
        // post, Instagram story, Facebook and TikTok pages first download with request code 1,
        // then share the returned path using the MIME type the callback reports. Other navIds do
        // nothing.
        fabLayout3!!.setOnClickListener {
            if (mediaFilePath != null && mediaType != null
                && galleryActivity != null) {
                if (navId == R.id.nav_wa_statuses
                    || navId == R.id.nav_gb_statuses
                    || navId == R.id.nav_wa_business_statuses
                    || navId == R.id.nav_parallel_space
                    || navId == R.id.nav_parallel_space_lite) {
                    if(mediaType!!.contains("image")) {
                        CommonUtils.shareImage(mediaFilePath!!, context!!)
                    }else if(mediaType!!.contains("video")) {
                        CommonUtils.shareVideo(mediaFilePath!!, context!!)
                    }
                } else if( navId == R.id.nav_insta_post
                    || navId == R.id.nav_insta_story
                    || navId == R.id.nav_facebook_video_dowload
                    || navId == R.id.nav_tiktok_video_dowload ) {
                    CommonUtils.downloadFile(savedTitle!!, mediaFilePath!!, mediaType!!, galleryActivity!!,
                        navId, 1, object : ResultCallback {
                            override fun onResult(destinationFilePath: String, fileMimeType: String, resultCode: Int) {
                                if(resultCode == 1) {
                                    // A Facebook share also counts as a media change; the other
                                    // sources do not set the flag here.
                                    if(navId == R.id.nav_facebook_video_dowload) {
                                        setMediaChanged(true)
                                    }
                                    if(fileMimeType.contains("image")) {
                                        CommonUtils.shareImage(destinationFilePath, context!!)
                                    } else if(fileMimeType.contains("video")) {
                                        CommonUtils.shareVideo(destinationFilePath, context!!)
                                    }
                                }
                            }
                        })
                }
            }
            collapseFabMenu()
        }

        // Save row. The branch is chosen by navId, and any exception inside is printed so that the
        // menu still collapses afterwards.
        fabLayout4!!.setOnClickListener {
            try {
                // Instagram and TikTok saves need instaPostPhoto from newInstance. postType is set
                // to -1 for Instagram and to 1 for TikTok before the row is stored.
                if (instaPostPhoto != null && ( navId == R.id.nav_insta_post || navId == R.id.nav_tiktok_video_dowload )) {
                    val dao = InstaPostPhotoDao()

                    if(navId == R.id.nav_insta_post) {
                        instaPostPhoto!!.postType = -1
                    } else if( navId == R.id.nav_tiktok_video_dowload ) {
                        instaPostPhoto!!.postType = 1
                    }
                    // The row is inserted only when its photoId is new, but the download with
                    // request code 3 runs either way. Its result goes to SaveCallback, which
                    // ignores it.
                    if(InstaPostPhotoDao().hasPhotoId(instaPostPhoto!!.photoId) == false) {
                        dao.insert(instaPostPhoto!!)
                        if(navId == R.id.nav_insta_post) {
                            Toast.makeText(context, "Insta post saved successfully.", Toast.LENGTH_LONG).show()
                        } else if(navId == R.id.nav_tiktok_video_dowload) {
                            Toast.makeText(context, "TikTok video saved successfully.", Toast.LENGTH_LONG).show()
                        }
                        setMediaChanged(true)
                    } else {
                        Toast.makeText(context, "This post/video is already saved.", Toast.LENGTH_LONG).show()
                    }

                    CommonUtils.downloadFile(savedTitle!!, mediaFilePath!!, mediaType!!, galleryActivity!!,
                        navId, 3, SaveCallback())

                } else if ( navId == R.id.nav_facebook_video_dowload ) {
                    // The event is logged before any check, so rejected attempts are counted too.
                    EventLogger.instance.logFacebookVideoDownload(activity!!)
                    if (savedTitle.isNullOrEmpty()) {
                        Toast.makeText(activity, "Invalid facebook video link!", Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                    if (!(galleryActivity!!.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        Toast.makeText(activity, "Please grant STORAGE permission", Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    } else {
                        // The target is <status directory>/<savedTitle>.mp4, so a savedTitle of
                        // abc checks for abc.mp4, and the download is skipped if that file already
                        // exists.
                        var fbFileNameWithExtension = savedTitle + ".mp4"
                        if (fbFileNameWithExtension.isEmpty()) {
                            Toast.makeText(activity, "Invalid facebook video link!", Toast.LENGTH_LONG).show()
                            return@setOnClickListener
                        } else {
                            val file =
                                File("${CommonUtils.getStatusDirectoryPath(galleryActivity!!, navId)}${File.separator}${fbFileNameWithExtension}")
                            if (file.exists()) {
                                Toast.makeText(galleryActivity!!, "FB Video already exist.", Toast.LENGTH_LONG).show()
                                return@setOnClickListener
                            } else {
                                // The MIME type is forced to video. The success toast and the flag
                                // need both request code 3 and a video MIME type in the callback.
                                CommonUtils.downloadFile(savedTitle!!, mediaFilePath!!,
                                    "video", galleryActivity!!, navId, 3, object : ResultCallback {
                                        override fun onResult(destinationFilePath: String, fileMimeType: String, resultCode: Int) {
                                            if(resultCode == 3 && fileMimeType.contains("video")) {
                                                Toast.makeText(galleryActivity!!, "FB Video downloaded successfully.", Toast.LENGTH_LONG).show()
                                                setMediaChanged(true)
                                            }
                                        }
                                    })
                            }
                        }
                    }
                } else if (navId == R.id.nav_wa_statuses
                    || navId == R.id.nav_gb_statuses
                    || navId == R.id.nav_wa_business_statuses
                    || navId == R.id.nav_parallel_space
                    || navId == R.id.nav_parallel_space_lite) {
                    // Each status source logs its own save event before the copy.
                    if (navId == R.id.nav_wa_statuses) {
                        EventLogger.instance.logWhatsappSave(galleryActivity!!)
                    } else if (navId == R.id.nav_gb_statuses) {
                        EventLogger.instance.logGbWhatsappSave(galleryActivity!!)
                    } else if (navId == R.id.nav_wa_business_statuses) {
                        EventLogger.instance.logWhatsappBusinessSave(galleryActivity!!)
                    } else if (navId == R.id.nav_parallel_space) {
                        EventLogger.instance.logParallelSpaceSave(galleryActivity!!)
                    } else if (navId == R.id.nav_parallel_space_lite) {
                        EventLogger.instance.logParallelSpaceLiteSave(galleryActivity!!)
                    }
                    val srcFilePath = mediaFilePath
                    // The copy keeps the source file name, so saving /x/abc.jpg targets <status
                    // directory>/abc.jpg. A second save with the same name is refused as already
                    // saved.
                    var fileNameWithExtension = mediaFilePath!!.substringAfterLast("/")
                    val destinationFileAbsolutePath = "${CommonUtils.getStatusDirectoryPath(galleryActivity!!, navId)}${File.separator}$fileNameWithExtension"

                    if (!srcFilePath.isNullOrEmpty() && File(srcFilePath).exists()
                        && destinationFileAbsolutePath.isNotEmpty()) {
                        if(File(destinationFileAbsolutePath).exists()) {
                            Toast.makeText(galleryActivity, "Status already saved!", Toast.LENGTH_LONG).show()
                        } else {
                            galleryActivity!!.showLoading("Saving file. Please wait...")
                            // The copy runs on a new thread behind a loading dialog.
                            // setMediaChanged is called from that thread, while the toast and the
                            // dismissal are posted back to the UI thread.
                            thread(start = true) {
                                CommonUtils.copyFileAndScan(galleryActivity!!, srcFilePath, destinationFileAbsolutePath)
                                setMediaChanged(true)
                                galleryActivity!!.runOnUiThread {
                                    Toast.makeText(context, "Status saved successfully.", Toast.LENGTH_LONG).show()
                                    galleryActivity!!.dismissLoading()
                                }
                            }
                        }
                    } else {
                        Toast.makeText(galleryActivity, "It looks like media file is no more exist on your device.", Toast.LENGTH_LONG).show()
                    }
                }
            } catch(e: Exception) {
                e.printStackTrace()
            }
            collapseFabMenu()
        }
        return rootView
    }

    /**
     * isMenuOpen is set first so that a collapse animation still running will not hide the rows
     * when it ends. Visible rows are stacked by increasing standard_* offsets in order. Instagram
     * stories show share only, images show all four rows, other media drop set as, and remote
     * Facebook videos also drop delete.
     */
    private fun showFabMenu() {
        isMenuOpen = true
        fabBackground!!.visibility = View.VISIBLE
        fab!!.animate().rotationBy(180f)

        if(navId == R.id.nav_insta_story) {
            fabLayout1!!.visibility = View.GONE
            fabLayout2!!.visibility = View.GONE
            fabLayout3!!.visibility = View.VISIBLE
            fabLayout4!!.visibility = View.GONE
            fabLayout3!!.animate().translationY(-resources.getDimension(R.dimen.standard_55))
        } else if(mediaType != null && mediaType!!.contains("image")) {
            fabLayout1!!.visibility = View.VISIBLE
            fabLayout2!!.visibility = View.VISIBLE
            fabLayout3!!.visibility = View.VISIBLE
            fabLayout4!!.visibility = View.VISIBLE
            fabLayout1!!.animate().translationY(-resources.getDimension(R.dimen.standard_55))
            fabLayout2!!.animate().translationY(-resources.getDimension(R.dimen.standard_110))
            fabLayout3!!.animate().translationY(-resources.getDimension(R.dimen.standard_165))
            fabLayout4!!.animate().translationY(-resources.getDimension(R.dimen.standard_220))
        } else {
            fabLayout2!!.visibility = View.GONE
            fabLayout3!!.visibility = View.VISIBLE
            fabLayout4!!.visibility = View.VISIBLE
            if(navId == R.id.nav_facebook_video_dowload && mediaFilePath!!.startsWith("http")) {
                fabLayout1!!.visibility = View.GONE
                fabLayout3!!.animate().translationY(-resources.getDimension(R.dimen.standard_55))
                fabLayout4!!.animate().translationY(-resources.getDimension(R.dimen.standard_110))
            } else {
                fabLayout1!!.visibility = View.VISIBLE
                fabLayout1!!.animate().translationY(-resources.getDimension(R.dimen.standard_55))
                fabLayout3!!.animate().translationY(-resources.getDimension(R.dimen.standard_110))
                fabLayout4!!.animate().translationY(-resources.getDimension(R.dimen.standard_165))
            }
        }
    }

    /**
     * rotationBy is relative, so the button returns to its starting angle only when each collapse
     * follows exactly one open.
     */
    private fun collapseFabMenu() {
        isMenuOpen = false
        fabBackground!!.visibility = View.GONE
        fab!!.animate().rotationBy(-180f)
        fabLayout1!!.animate().translationY(0f)
        fabLayout2!!.animate().translationY(0f)
        fabLayout3!!.animate().translationY(0f)
        // The listener is attached to row 4's animator and stays on it for later animations as
        // well. The isMenuOpen check keeps the end of an opening animation from hiding the rows.
        fabLayout4!!.animate().translationY(0f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (!isMenuOpen) {
                    fabLayout1!!.visibility = View.GONE
                    fabLayout2!!.visibility = View.GONE
                    fabLayout3!!.visibility = View.GONE
                    fabLayout4!!.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * A single property serves both Glide branches; onResourceReady fires only when a load
     * succeeds.
     */
    private val bitmapTarget = object: SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            imageView?.setImageBitmap(resource)
        }
    }

    /**
     * The session tag is the app's package name. This needs an attached activity, as do the lazy
     * reads that call it.
     */
    private fun createMediaSession(): MediaSessionCompat = MediaSessionCompat(activity!!, activity!!.packageName)

    /**
     * Wraps the lazy session, so creating the connector also creates the session.
     */
    private fun createSessionConnector(): MediaSessionConnector = MediaSessionConnector(mediaSession)

    /**
     * Runs only for video pages. The controller receives the lazy PlayerState, the player view and
     * the unpacked local or remote path.
     */
    private fun initGalleryController() {
        galleryController = GalleryController(activity!!, playerState, playerView!!, mediaFilePath!!)
    }

    /**
     * Each stop releases the controller, detaches the player from the session and marks the
     * session inactive. The session object itself lives until onDestroy.
     */
    override fun onStop() {
        super.onStop()
        releaseController()
        unbindSession()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs after onStop, so the player is already detached when the session is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseMediaSession()
    }

    //pause the gallery(player) controller
    private fun pauseController() {
        galleryController?.pause()
    }

    //release resources attached to media session
    private fun releaseMediaSession() {
        mediaSession.release()
    }

    /**
     * Binds only when a controller exists, so image pages never activate the session.
     */
    private fun bindSession() {
        if (galleryController != null) {
            sessionConnector.setPlayer(galleryController?.player)
            mediaSession.isActive = true
        }
    }

    /**
     * Runs for image pages too. Through the lazy properties, the first stop creates the session
     * and connector there.
     */
    private fun unbindSession() {
        sessionConnector.setPlayer(null)
        mediaSession.isActive = false
    }

    /**
     * Playback is paused; the session stays for onResume to bind again and is released at destroy.
     */
    override fun onPause() {
        super.onPause()
        pauseController()
    }

    /**
     * Does nothing when no controller exists, as on image pages.
     */
    private fun resumeController() {
        galleryController?.resume()
    }

    /**
     * Public, unlike the other controller helpers; it is also called from onStop.
     */
    fun releaseController() {
        galleryController?.release()
    }

    /**
     * Mirrors onPause and onStop: playback is resumed first, then the controller's player is bound
     * to an active session.
     */
    override fun onResume() {
        super.onResume()
        resumeController()
        bindSession()
    }
}
