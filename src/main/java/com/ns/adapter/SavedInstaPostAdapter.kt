/*
 * Shows saved posts in a RecyclerView, one row per photo, with a thumbnail, the author's circular
 * avatar and name, a marker for videos, and accent-tinted repost, share and delete icons. The
 * adapter owns the posts list: setPosts swaps it, while addPost and removeItem change it in place
 * and send the matching notify call so the RecyclerView stays in step. Each bind stores the row's
 * photo on its holder. Every click then passes that photo and the holder's current adapter
 * position to the optional listener, and does nothing when the listener is null.
 */
package com.ns.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.ns.dailystatus.ui.SavedInstaPostFragment.OnSavedPostListener
import com.ns.whasappstatus.activity.MainActivity
import com.ns.whasappstatus.uimodel.InstaPostPhoto
import com.ns.whasappstatus.utils.CommonUtils
import com.ns.whasappstatus.utils.ViewGlideHelper
import com.whazappstatus.mage.R

/**
 * The posts list is held by reference, so addPost and removeItem also change the list object the
 * caller passed in.
 */
class SavedInstaPostAdapter(
    private var posts: ArrayList<InstaPostPhoto>
    , private val listener: OnSavedPostListener?
) : RecyclerView.Adapter<SavedInstaPostAdapter.InstaPostViewHolder>() {

    /**
     * notifyDataSetChanged rebinds every visible row without item animations, because the adapter
     * cannot tell what differs between the old and new list.
     */
    fun setPosts(instaPostPhotos: ArrayList<InstaPostPhoto>) {
        this.posts = instaPostPhotos
        notifyDataSetChanged()
    }

    fun getListener(): OnSavedPostListener? {
        return listener
    }

    /**
     * The position must be in 0 until posts.size, or removeAt throws. Later rows shift down, so
     * removing index 2 of 5 makes the former item 3 report position 2.
     */
    fun removeItem(position: Int) {
        posts.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Inserting at index 0 puts the newest post first and moves the position of every existing row
     * up by one.
     */
    fun addPost(instaPostPhoto: InstaPostPhoto) {
        this.posts.add(0, instaPostPhoto)
        notifyItemInserted(0)
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstaPostViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_insta_post_list_item, parent, false)
        return InstaPostViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: InstaPostViewHolder, position: Int) {
        // The item is read at the bound position and stored on the holder so the click handlers
        // below use the same photo.
        viewHolder.photo = posts[position]

        // The drawable is resolved and tinted again on every bind. The !! below throws if
        // getDrawable returns null.
        var repostDrawable: Drawable? = ContextCompat.getDrawable(
            viewHolder.getRepostIcon().context,
            R.drawable.ic_repeat_black_24dp
        )
        //Get the resolved accent color value
        val repostAccentColor = CommonUtils.resolveAccentColor(
            viewHolder.getRepostIcon().context
        );
        //Simple helper method to paint drawables
        repostDrawable = CommonUtils.tintDrawable(
            repostDrawable!!, repostAccentColor
        );
        //Apply the newly colored drawable to the icon
        viewHolder.getRepostIcon().setImageDrawable(repostDrawable)
        // Visibility changes only when the listener is MainActivity. An Insta post drawer item
        // shows the icon, the TikTok item hides it but keeps its space, and any other item leaves
        // the holder's previous visibility unchanged.
        if (getListener() is MainActivity) {
            if ((getListener() as MainActivity).getSelectedDrawerItem() == R.id.nav_insta_post) {
                viewHolder.getRepostIcon().setVisibility(View.VISIBLE)
            } else {
                if ((getListener() as MainActivity).getSelectedDrawerItem() == R.id.nav_tiktok_video_dowload) {
                    viewHolder.getRepostIcon().setVisibility(View.INVISIBLE)
                }
            }
        }

        var shareDrawable: Drawable? = ContextCompat.getDrawable(
            viewHolder.getShareIcon().context,
            R.drawable.ic_share_black_24dp
        )
        //Get the resolved accent color value
        val shareAccentColor = CommonUtils.resolveAccentColor(
            viewHolder.getShareIcon().context
        );
        //Simple helper method to paint drawables
        shareDrawable = CommonUtils.tintDrawable(
            shareDrawable!!, shareAccentColor
        );
        //Apply the newly colored drawable to the icon
        viewHolder.getShareIcon().setImageDrawable(shareDrawable)

        var deleteDrawable: Drawable? = ContextCompat.getDrawable(
            viewHolder.getDeleteIcon().context,
            R.drawable.ic_delete_black_24dp
        )
        //Get the resolved accent color value
        val deleteAccentColor = CommonUtils.resolveAccentColor(
            viewHolder.getDeleteIcon().context
        );
        //Simple helper method to paint drawables
        deleteDrawable = CommonUtils.tintDrawable(
            deleteDrawable!!, deleteAccentColor
        );
        //Apply the newly colored drawable to the icon
        viewHolder.getDeleteIcon().setImageDrawable(deleteDrawable)

        // photo was assigned at the top of this method, so the !! here cannot fail on the holder
        // side.
        ViewGlideHelper.getRequestManager(viewHolder.getThumbImage())
            .load(viewHolder.photo!!.url)
            .into(viewHolder.getThumbImage())

        // The icon is visible only when type equals "video" exactly. A null photo, a null type or
        // any other value sets INVISIBLE explicitly, because a recycled holder may still show it
        // from an earlier row.
        if (viewHolder.photo != null) {
            if (viewHolder.photo!!.type != null) {
                if (viewHolder.photo!!.type!!.contentEquals("video")) {
                    viewHolder.getMediaTypeIcon().visibility = View.VISIBLE
                } else
                    viewHolder.getMediaTypeIcon().visibility = View.INVISIBLE
            } else {
                viewHolder.getMediaTypeIcon().visibility = View.INVISIBLE
            }
        } else {
            viewHolder.getMediaTypeIcon().visibility = View.INVISIBLE
        }

        // A null authorName leaves the text empty. The avatar is cropped to a circle before it is
        // shown.
        viewHolder.getUserNameView().text = viewHolder.photo?.authorName
        ViewGlideHelper.getRequestManager(viewHolder.getUserThumbImage())
            .load(viewHolder.photo!!.profilePhoto)
            .apply(RequestOptions.circleCropTransform())
            .into(viewHolder.getUserThumbImage())

        // The handlers read photo and adapterPosition when the click happens, not when the row is
        // bound. This way the listener gets the current index after inserts or removals, though
        // the index can be RecyclerView.NO_POSITION (-1) while a removal is pending.
        viewHolder.getCenterContainer().setOnClickListener(View.OnClickListener {
            if (getListener() != null) {
                getListener()!!.onPostClicked(viewHolder.photo!!, viewHolder.adapterPosition)
            }
        })

        viewHolder.getRepostIcon().setOnClickListener(View.OnClickListener {
            if (getListener() != null) {
                getListener()!!.onPostReposted(viewHolder.photo!!, viewHolder.adapterPosition)
            }
        })

        viewHolder.getShareIcon().setOnClickListener(View.OnClickListener {
            if (getListener() != null) {
                getListener()!!.onPostShared(viewHolder.photo!!, viewHolder.adapterPosition)
            }
        })

        viewHolder.getDeleteIcon().setOnClickListener(View.OnClickListener {
            if (getListener() != null) {
                getListener()!!.onPostDeleted(viewHolder.photo!!, viewHolder.adapterPosition)
            }
        })

        // One listener is shared by the avatar and the name, so tapping either calls
        // onAuthorClicked.
        val onClickListener = View.OnClickListener {
            if (getListener() != null) {
                getListener()!!.onAuthorClicked(viewHolder.photo!!, viewHolder.adapterPosition)
            }
        }
        viewHolder.getUserThumbImage().setOnClickListener(onClickListener)
        viewHolder.getUserNameView().setOnClickListener(onClickListener)
    }

    override fun getItemCount() = posts.size

    /**
     * Child views are looked up once per holder. Each cast fails at creation if the layout lacks
     * that id or uses a different view type.
     */
    inner class InstaPostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Null until the first bind, then replaced on each rebind. Click handlers rely on it being
         * set.
         */
        var photo: InstaPostPhoto? = null
        private val rootView = view

        private val centerContainer = rootView.findViewById<View>(R.id.rlCenterContainer) as RelativeLayout

        private val thumbImage = rootView.findViewById<View>(R.id.ivPostThumb) as ImageView

        private val mediaTypeIcon = rootView.findViewById<View>(R.id.ivMediaType) as ImageView

        private val userThumbImage = rootView.findViewById<View>(R.id.ivUserThumb) as ImageView

        private val userNameView = rootView.findViewById<View>(R.id.tvUserName) as TextView

        private val repostIcon = rootView.findViewById<View>(R.id.ivRePost) as ImageView

        private val shareIcon = rootView.findViewById<View>(R.id.ivShare) as ImageView

        private val deleteIcon = rootView.findViewById<View>(R.id.ivDownloadOrDelete) as ImageView
        fun getRepostIcon(): ImageView {
            return repostIcon
        }

        fun getShareIcon(): ImageView {
            return shareIcon
        }

        fun getDeleteIcon(): ImageView {
            return deleteIcon
        }

        fun getThumbImage(): ImageView {
            return thumbImage
        }

        fun getMediaTypeIcon(): ImageView {
            return mediaTypeIcon
        }

        fun getUserThumbImage(): ImageView {
            return userThumbImage
        }

        fun getUserNameView(): TextView {
            return userNameView
        }

        fun getCenterContainer(): RelativeLayout {
            return centerContainer
        }
    }
}
