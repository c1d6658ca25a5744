/*
 * Shows a full-screen pager of media, either path strings or photo records passed in the intent,
 * starting at a given position. The current page and a drawer-item number come from the intent on
 * first creation and from saved state after a restart, while the media lists are always read from
 * the intent. Pages are looked up as GalleryFragment through the adapter's instantiateItem. Before
 * leaving, the current page's controller is released, and leaving the app while a video page shows
 * enters picture-in-picture.
 */
package com.ns.whasappstatus.activity

import android.app.PictureInPictureParams
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.WindowManager
import androidx.viewpager.widget.ViewPager
import com.ns.adapter.MediaPagerAdapter
import com.ns.dailystatus.ui.GalleryFragment
import com.ns.whasappstatus.uimodel.InstaPostPhoto
import com.ns.whasappstatus.utils.CommonUtils
import com.whazappstatus.mage.R

class GalleryActivity : ConfigActivity() {

    private var mediaList: java.util.ArrayList<String>? = null

    private var instaPostPhotos: java.util.ArrayList<InstaPostPhoto>? = null

    private var viewPager: ViewPager? = null

    private var pagerAdapter: MediaPagerAdapter? = null

    private var position: Int? = null

    /**
     * -1 means none was passed; the value is only kept, saved and handed back through
     * getSelectedDrawerItem.
     */
    private var currentlySelectedDrawerItem: Int = -1

    private fun setupViewPager() {

        pagerAdapter = MediaPagerAdapter(supportFragmentManager)

        pagerAdapter?.setMediaPaths(mediaList)

        pagerAdapter?.setPhotos(instaPostPhotos)

        viewPager?.adapter = pagerAdapter

        // The jump is posted to run on a later pass of the main thread, after the adapter has been
        // set; false skips the scroll animation. position is always set in onCreate before this
        // runs.
        viewPager?.post {

            viewPager?.run {

                setCurrentItem(position!!, false)

            }

        }

    }



    /**
     * super is not called here; stopCurrentMedia finishes the activity itself.
     */
    override fun onBackPressed() {

        stopCurrentMedia()

    }



    override fun onCreate(savedInstanceState: Bundle?) {

        this.setTheme(CommonUtils.getThemeStyle(this))

        super.onCreate(savedInstanceState)

        // Hide UI

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_gallery)

        // Populate view pager

        if (savedInstanceState == null) {

            position = intent.getIntExtra("position", 0)

            currentlySelectedDrawerItem = intent.getIntExtra("currentlySelectedDrawerItem", -1)

        } else {

            position = savedInstanceState.getInt("position", 0)

            currentlySelectedDrawerItem = savedInstanceState.getInt("currentlySelectedDrawerItem", -1)

        }

        mediaList = intent.getStringArrayListExtra("mediaList")

        instaPostPhotos = intent.getParcelableArrayListExtra("instaPostPhotos")

        viewPager = findViewById(R.id.vpViewPager)

        setupViewPager()

    }



    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)

        // The page and drawer item are saved only once the adapter exists; otherwise a restart
        // falls back to 0 and -1.
        if (pagerAdapter != null) {

            viewPager?.run {

                outState.putInt("position", currentItem)

                outState.putInt("currentlySelectedDrawerItem", currentlySelectedDrawerItem)

            }

        }

    }



    override fun onUserLeaveHint() {

        // Android 8.0 or greater required

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            return

        }

        try {

            // If the page is not a GalleryFragment, or the adapter or pager is null, the cast or a
            // !! throws, and the catch leaves picture-in-picture off.
            val fragment = pagerAdapter!!.instantiateItem(
                viewPager!!,

                viewPager!!.currentItem

            ) as GalleryFragment?

            val mediaType = fragment!!.mediaType ?: return

            if (mediaType.contains("video", ignoreCase = true)) {

                // Enter PIP mode if app is backgrounded and current view is video

                val params = PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).build()

                enterPictureInPictureMode(params)

            }

        } catch (ex: Exception) {
            // Ignore exception

        }

    }



    fun removeCurrentPage() {

        pagerAdapter?.removeAt(viewPager!!.currentItem)

        // Sets the current item again, without animation, at the index the pager now reports; once
        // the adapter has no pages left, the activity closes.
        viewPager?.setCurrentItem(viewPager!!.currentItem, false)

        if (pagerAdapter!!.count <= 0) {

            finish()

        }

    }



    fun getSelectedDrawerItem(): Int {

        return currentlySelectedDrawerItem

    }



    fun stopCurrentMedia() {

        try {

            // With no pager there is no fragment to release, so the activity just closes.
            if (pagerAdapter == null || viewPager == null) {

                finish()

                return

            }

            val fragment = pagerAdapter!!.instantiateItem(
                viewPager!!,

                viewPager!!.currentItem

            ) as GalleryFragment?

            fragment!!.releaseController()

        } catch (ex: Exception) {

            ex.printStackTrace()

        }

        // Runs after the release even if it threw, so leaving always closes the activity.
        finish()

    }

}
