/*
 * Shows saved posts or videos from a local table as a list or grid, filtered by the drawer item
 * the host activity had selected when this fragment attached. onAttach stores the listener and
 * that drawer item, onCreate reads the column count that newInstance put in the arguments, and
 * onCreateView builds the view and calls updateList to query and bind rows. savePost and
 * deletePost are called from outside and change both the table and the adapter. Each of
 * updateList, savePost and deletePost rewrites the second tab's title with the adapter's count.
 * onResume reloads only when GalleryFragment's changed flag is set, then clears it.
 */
package com.ns.dailystatus.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.ns.adapter.SavedInstaPostAdapter
import com.ns.db.InstaPostPhotoDao
import com.ns.whasappstatus.activity.MainActivity
import com.ns.whasappstatus.uimodel.InstaPostPhoto
import com.ns.whasappstatus.utils.CommonUtils
import com.whazappstatus.mage.R
import java.io.File

class SavedInstaPostFragment : Fragment() {
    /**
     * Created in onCreateView and kept across view rebuilds; savePost dereferences it with !!, so
     * it must not be called before the first onCreateView.
     */
    private var databaseHelper: InstaPostPhotoDao? = null

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var recyclerView: RecyclerView? = null

    private var adapter: SavedInstaPostAdapter? = null

    /**
     * Stays null until loadPhotos runs with one of the two known drawer items; getPhotoList and
     * getPhotoPaths dereference it with !!.
     */
    private var photos: ArrayList<InstaPostPhoto>? = null
    private var listener: OnSavedPostListener? = null
    /**
     * Read once in onAttach; it picks the post_type filter, the value written by savePost and the
     * toast texts.
     */
    private var navItemId: Int = 0
    /**
     * A value of 1 or less gives a vertical list, and anything larger gives a grid with that many
     * columns.
     */
    private var columnCount = 1

    /**
     * The host activity must implement this; onAttach passes it to the adapter as its callbacks.
     */
    interface OnSavedPostListener {
        fun onPostClicked(post: InstaPostPhoto, position: Int)
        fun onAuthorClicked(post: InstaPostPhoto, position: Int)
        fun onPostDeleted(post: InstaPostPhoto, position: Int)
        fun onPostReposted(post: InstaPostPhoto, position: Int)
        fun onPostShared(post: InstaPostPhoto?, position: Int)
    }

    /**
     * Filters on post_type, -1 for the Insta item and 1 for the TikTok item, with the highest id
     * first. For any other drawer item, photos keeps its previous value.
     */
    private fun loadPhotos() {
        if (navItemId == R.id.nav_insta_post) {
            photos = databaseHelper!!.getPhotos(
                null, arrayOf("post_type"), arrayOf((-1).toString()), null, null, "id DESC"
            )
        } else if (navItemId == R.id.nav_tiktok_video_dowload) {
            photos = databaseHelper!!.getPhotos(
                null, arrayOf("post_type"), arrayOf(1.toString()), null, null, "id DESC"
            )
        }
    }

    private fun updateList() {
        loadPhotos()
        // When photos is null, nothing is bound and the tab title is left alone.
        photos?.run {
            if (adapter == null) {
                // The first load creates the adapter; later loads hand the new rows to the
                // existing adapter.
                adapter = SavedInstaPostAdapter(this, listener)
                recyclerView?.adapter = adapter
            } else {
                adapter!!.setPosts(this)
                // A view built again while the fragment stayed attached has a list without it.
                if (recyclerView?.adapter == null) recyclerView?.adapter = adapter
            }
            activity?.run {
                // post defers the title change to a later UI pass. The activity is looked up again
                // inside the runnable because the fragment may have detached by then. With 5 rows,
                // the tab reads "SAVED(5)".
                findViewById<TabLayout?>(R.id.tabs)?.post {
                    activity?.run {
                        findViewById<TabLayout?>(R.id.tabs)?.getTabAt(1)?.run {
                            text = "SAVED(${adapter?.itemCount})"
                        }
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnSavedPostListener) {
            listener = context
            // Besides the listener interface, the context must also be a MainActivity, or this
            // cast throws.
            navItemId = (context as MainActivity).getSelectedDrawerItem()
            return
        }
        // A host without the listener interface fails at attach time.
        throw RuntimeException("$context must implement OnSavedInstaPostFragmentInteractionListener")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            columnCount = bundle.getInt(columnCountKey)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (databaseHelper == null) databaseHelper = InstaPostPhotoDao()
        val inflate = inflater.inflate(R.layout.fragment_status, container, false)
        swipeRefreshLayout = inflate.findViewById(R.id.srlSwipeToRefresh)
        // Pull-to-refresh is off; reloads come only from onResume.
        swipeRefreshLayout?.isEnabled = false
        recyclerView = inflate.findViewById(R.id.rvStatusList)
        if (columnCount <= 1) {
            recyclerView?.layoutManager = LinearLayoutManager(context)
        } else {
            recyclerView?.layoutManager = GridLayoutManager(context, columnCount)
        }
        updateList()
        return inflate
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the adapter here means the next onCreateView builds a fresh one with the new
        // listener.
        listener = null
        swipeRefreshLayout = null
        recyclerView = null
        adapter = null
    }

    override fun onResume() {
        // Reload when the saved list was changed from another screen.
        if (GalleryFragment.isMediaChanged()) {
            // The list is reloaded before the flag is cleared.
            updateList()
            GalleryFragment.setMediaChanged(false)
        }
        super.onResume()
    }

    /**
     * Setting postType from the drawer item makes the saved row match the filter in loadPhotos. A
     * photoId that is already stored changes nothing and only shows a toast.
     */
    fun savePost(post: InstaPostPhoto, position: Int) {
        if (navItemId == R.id.nav_insta_post) {
            post.postType = -1
        } else if (navItemId == R.id.nav_tiktok_video_dowload) {
            post.postType = 1
        }
        if (!databaseHelper!!.hasPhotoId(post.photoId)) {
            databaseHelper?.insert(post)
            adapter?.addPost(post)
            // Scrolls to the top, then updates the tab count right away, without posting.
            recyclerView?.smoothScrollToPosition(0)
            activity?.run {
                findViewById<TabLayout?>(R.id.tabs)?.getTabAt(1)?.run {
                    text = "SAVED(${adapter?.itemCount})"
                }
            }
            if (navItemId == R.id.nav_insta_post) {
                Toast.makeText(context, "Insta post saved successfully.", Toast.LENGTH_LONG)
                    .show()
            } else if (navItemId == R.id.nav_tiktok_video_dowload) {
                Toast.makeText(
                    context,
                    "TikTok video saved successfully.",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            Toast.makeText(
                context, "This post/video is already saved.", Toast.LENGTH_LONG
            ).show()
        }
    }

    fun deletePost(post: InstaPostPhoto, position: Int) {
        // The row is deleted before the file name is checked. A type other than "video" or "image"
        // gives an empty name, and the method then returns with a toast, leaving the adapter item
        // and tab title as they were.
        databaseHelper?.deleteByPhotoId(post.photoId)
        val fileName = if (post.type == "video") {
            CommonUtils.getFileNameFromUrl(post.videoUrl!!, post.type!!, activity!!)
        } else if (post.type == "image") {
            CommonUtils.getFileNameFromUrl(post.url, post.type!!, activity!!)
        } else ""
        if (fileName.isEmpty()) {
            if (navItemId == R.id.nav_insta_post) {
                Toast.makeText(activity, "Invalid Insta post!", Toast.LENGTH_LONG).show()
            } else if (navItemId == R.id.nav_tiktok_video_dowload) {
                Toast.makeText(activity, "Invalid TikTok video!", Toast.LENGTH_LONG).show()
            }
            return
        }
        // The directory comes from the drawer item selected at call time, not from navItemId.
        val navId = (activity as MainActivity).getSelectedDrawerItem()
        val absolutePath =
            CommonUtils.getStatusDirectoryPath(activity!!, navId) + File.separator + fileName
        // The file is deleted only if it exists, and the gallery is then told about the path.
        if (File(absolutePath).exists()) {
            File(absolutePath).delete()
            CommonUtils.updateGalleryVisibility(absolutePath, activity!!)
        }
        // position must be the adapter's index of this post.
        adapter?.removeItem(position)
        activity?.run {
            findViewById<TabLayout?>(R.id.tabs)?.getTabAt(1)?.run {
                text = "SAVED(${adapter?.itemCount})"
            }
        }
    }

    /**
     * Throws if the rows were never loaded.
     */
    fun getPhotoList(): ArrayList<InstaPostPhoto> {
        return photos!!
    }

    // Entries are "type`location`photoId`2"; the local file is used when it was already downloaded.
    fun getPhotoPaths(): ArrayList<String> {
        val arrayList: ArrayList<String> = ArrayList()
        val it: Iterator<InstaPostPhoto> = photos!!.iterator()
        while (it.hasNext()) {
            val next: InstaPostPhoto = it.next()
            if (next.type == "video") {
                val fileNameFromUrl = CommonUtils.getFileNameFromUrl(
                    next.videoUrl!!, next.type!!, activity!!
                )
                val absolutePath =
                    CommonUtils.getStatusDirectoryPath(
                        activity!!, (activity as MainActivity).getSelectedDrawerItem()
                    ) + File.separator + fileNameFromUrl
                if (File(absolutePath).exists()) {
                    arrayList.add("video`" + absolutePath + "`" + next.photoId + "`2")
                } else {
                    arrayList.add("video`" + next.videoUrl + "`" + next.photoId + "`2")
                }
            } else if (next.type == "image") {
                val fileNameFromUrl2 = CommonUtils.getFileNameFromUrl(
                    next.url, next.type!!, activity!!
                )
                val absolutePath2 =
                    CommonUtils.getStatusDirectoryPath(
                        activity!!, (activity as MainActivity).getSelectedDrawerItem()
                    ) + File.separator + fileNameFromUrl2
                if (File(absolutePath2).exists()) {
                    arrayList.add("image`" + absolutePath2 + "`" + next.photoId + "`2")
                } else {
                    arrayList.add("image`" + next.url + "`" + next.photoId + "`2")
                }
            }
        }
        return arrayList
    }

    companion object {
        /**
         * newInstance writes this key and onCreate reads it; if the key is absent from the
         * arguments, getInt returns 0, which still gives a list.
         */
        private const val columnCountKey = "column-count"

        /**
         * Stores the column count in the arguments, so it is read again in onCreate each time the
         * fragment is created.
         */
        fun newInstance(columnCount: Int): SavedInstaPostFragment {
            val savedInstaPostFragment = SavedInstaPostFragment()
            val bundle = Bundle()
            bundle.putInt(columnCountKey, columnCount)
            savedInstaPostFragment.arguments = bundle
            return savedInstaPostFragment
        }
    }
}
