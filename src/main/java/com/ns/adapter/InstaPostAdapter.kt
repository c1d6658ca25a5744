/*
 * Shows a feed of InstaPostPhoto items as RecyclerView rows. Each row has a thumbnail, an author
 * avatar and name, a video marker, and repost, share and download actions, and every tap goes to
 * an InstaPostFragment.PostInteractionListener. setPosts replaces the whole list and rebinds every
 * row. Each bind stores the post on the holder, and the click lambdas read that field and
 * adapterPosition when tapped, so they report what the holder currently shows. When the listener
 * is a MainActivity, its selected drawer item decides whether the repost action appears.
 */
package com.ns.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ns.dailystatus.ui.InstaPostFragment
import com.ns.whasappstatus.activity.MainActivity
import com.ns.whasappstatus.uimodel.InstaPostPhoto
import com.ns.whasappstatus.utils.CommonUtils
import com.ns.whasappstatus.utils.ViewGlideHelper
import com.whazappstatus.mage.R
import com.bumptech.glide.request.RequestOptions

class InstaPostAdapter(
    instaPostPhotos: ArrayList<InstaPostPhoto>,
    private val listener: InstaPostFragment.PostInteractionListener?
) : RecyclerView.Adapter<InstaPostAdapter.InstaPostViewHolder>() {

    private var posts: ArrayList<InstaPostPhoto> = instaPostPhotos

    /**
     * Only the reference is swapped, and notifyDataSetChanged rebinds every row instead of
     * animating individual changes.
     */
    fun setPosts(instaPostPhotos: ArrayList<InstaPostPhoto>) {
        this.posts = instaPostPhotos
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstaPostViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_insta_post_list_item, parent, false)

        return InstaPostViewHolder(view)
    }

    override fun onBindViewHolder(holder: InstaPostViewHolder, position: Int) {
        // The click handlers below read this field, not the position captured here, so taps follow
        // the holder's current post.
        holder.post = posts[position]

        // Each icon is tinted with the color from CommonUtils.resolveAccentColor. The !! assumes the
        // drawable resource always resolves.
        ContextCompat.getDrawable(holder.repostIcon.context, R.drawable.ic_repeat_black_24dp)!!.let {
            holder.repostIcon.setImageDrawable(
                CommonUtils.tintDrawable(
                    it,
                    CommonUtils.resolveAccentColor(holder.repostIcon.context)
                )
            )
        }

        // Show the repost action in the Instagram post section, hide it in the TikTok section
        (listener as? MainActivity)?.let {
            // If neither drawer item matches, or the listener is not a MainActivity, the
            // visibility is not touched, so a recycled row keeps its previous value. INVISIBLE
            // still reserves the icon's space, so the share and download icons stay in place.
            when {
                it.getSelectedDrawerItem() == R.id.nav_insta_post -> holder.repostIcon.visibility =
                    View.VISIBLE
                it.getSelectedDrawerItem() == R.id.nav_tiktok_video_dowload -> holder.repostIcon.visibility =
                    View.INVISIBLE
            }
        }

        ContextCompat.getDrawable(holder.shareIcon.context, R.drawable.ic_share_black_24dp)!!.let {
            holder.shareIcon.setImageDrawable(
                CommonUtils.tintDrawable(it, CommonUtils.resolveAccentColor(holder.shareIcon.context))
            )
        }

        ContextCompat.getDrawable(holder.downloadIcon.context, R.drawable.ic_arrow_downward_black_24dp)!!.let {
            holder.downloadIcon.setImageDrawable(
                CommonUtils.tintDrawable(it, CommonUtils.resolveAccentColor(holder.downloadIcon.context))
            )
        }
        // This fixed label is what accessibility services announce for the download icon.
        holder.downloadIcon.contentDescription = "Download"

        // The thumbnail is requested from the post's url through the request manager that
        // ViewGlideHelper returns for this view.
        ViewGlideHelper.getRequestManager(holder.thumbImage)
            .loadString(holder.post!!.url)
            .into(holder.thumbImage)

        // The marker shows only when type exactly matches "video", and the match is
        // case-sensitive. A null type or "image" hides it, but the row keeps its space.
        holder.mediaTypeIcon.visibility =
            if (holder.post != null && holder.post!!.type != null && holder.post!!.type!!.contentEquals(
                    "video"
                )
            )
                View.VISIBLE
            else
                View.INVISIBLE

        holder.userName.text = holder.post?.authorName

        // circleCropTransform crops the loaded profile photo to a circle.
        ViewGlideHelper.getRequestManager(holder.userThumb)
            .loadString(holder.post!!.profilePhoto)
            .apply(RequestOptions.circleCropTransform())
            .into(holder.userThumb)

        // The listener is null-checked on each tap, so a null listener makes every action do
        // nothing.
        holder.centerContainer.setOnClickListener {
            if (listener != null) {
                listener.onPostClicked(holder.post!!, holder.adapterPosition)
            }
        }

        holder.repostIcon.setOnClickListener {
            if (listener != null) {
                listener.onPostReposted(holder.post!!, holder.adapterPosition)
            }
        }

        holder.shareIcon.setOnClickListener {
            if (listener != null) {
                listener.onPostShared(holder.post!!, holder.adapterPosition)
            }
        }

        holder.downloadIcon.setOnClickListener {
            if (listener != null) {
                listener.onPostDownloaded(holder.post!!, holder.adapterPosition)
            }
        }

        // The avatar and the name both call onAuthorClicked with the same arguments, so either one
        // opens the author.
        holder.userThumb.setOnClickListener {
            if (listener != null) {
                listener.onAuthorClicked(holder.post!!, holder.adapterPosition)
            }
        }
        holder.userName.setOnClickListener {
            if (listener != null) {
                listener.onAuthorClicked(holder.post!!, holder.adapterPosition)
            }
        }

    }

    override fun getItemCount(): Int {
        return posts.size
    }

    /**
     * All child views are found once, when the holder is created. Binds only update their
     * contents.
     */
    inner class InstaPostViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        /**
         * This stays null until the first bind, and each later bind overwrites it.
         */
        var post: InstaPostPhoto? = null
        val centerContainer: RelativeLayout = rootView.findViewById<View>(R.id.rlCenterContainer) as RelativeLayout
        val thumbImage: ImageView = rootView.findViewById<View>(R.id.ivPostThumb) as ImageView
        val mediaTypeIcon: ImageView = rootView.findViewById<View>(R.id.ivMediaType) as ImageView
        val userThumb: ImageView = rootView.findViewById<View>(R.id.ivUserThumb) as ImageView
        val userName: TextView = rootView.findViewById<View>(R.id.tvUserName) as TextView
        val repostIcon: ImageView = rootView.findViewById<View>(R.id.ivRePost) as ImageView
        val shareIcon: ImageView = rootView.findViewById<View>(R.id.ivShare) as ImageView
        val downloadIcon: ImageView = rootView.findViewById<View>(R.id.ivDownloadOrDelete) as ImageView
    }

}
