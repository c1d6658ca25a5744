/*
 * A RecyclerView adapter for a list of stories that shows posts. Its behaviour depends on an
 * actionType fixed at construction. Type 1 gives each row a download button, and type 2 gives a
 * delete button. Every bind hides the repost icon, tints the share icon and the download/delete
 * icon with the accent colour, loads the post image and profile picture, and turns the media-type
 * icon on or off. The row body, the avatar, the user name, share and download/delete each call one
 * PostActionListener method with the story and its current position. The list is held by reference
 * and replaced through setStories.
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
import com.ns.whasappstatus.uimodel.StoryVo
import com.ns.whasappstatus.utils.CommonUtils
import com.ns.whasappstatus.utils.ViewGlideHelper
import com.whazappstatus.mage.R
import com.bumptech.glide.request.RequestOptions

/**
 * actionType is never reassigned in this class, so every row in one adapter gets the same download
 * or delete button.
 */
class PostAdapter (private var actionType: Int, private var stories:ArrayList<StoryVo>,
                   val listener: PostActionListener?
)
    : RecyclerView.Adapter<PostAdapter.PostViewHolder>() {

    /**
     * Positions at or past the end are ignored without error. For example, with 3 stories,
     * position 3 removes nothing and sends no notification.
     */
    fun removeItem(position: Int) {
        if (stories!=null && stories.size>position){
            stories.removeAt(position)
            notifyItemRemoved(position)
        }

    }

    inner class PostViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val rootView: View = mView
        val centerContainer: RelativeLayout = rootView.findViewById<View>(R.id.rlCenterContainer) as RelativeLayout
        val postThumb: ImageView = rootView.findViewById<View>(R.id.ivPostThumb) as ImageView
        val mediaTypeIcon: ImageView = rootView.findViewById<View>(R.id.ivMediaType) as ImageView
        val userThumb: ImageView = rootView.findViewById<View>(R.id.ivUserThumb) as ImageView
        val userName: TextView = rootView.findViewById<View>(R.id.tvUserName) as TextView
        val repostIcon: ImageView = rootView.findViewById<View>(R.id.ivRePost) as ImageView
        val shareIcon: ImageView = rootView.findViewById<View>(R.id.ivShare) as ImageView
        val downloadOrDeleteIcon: ImageView = rootView.findViewById<View>(R.id.ivDownloadOrDelete) as ImageView
        var story: StoryVo? = null
    }

    /**
     * This replaces the whole list and rebinds every row with no animation.
     */
    fun setStories(storyVos: ArrayList<StoryVo>) {
        this.stories = storyVos
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_insta_post_list_item, parent, false)
        return PostViewHolder(view)
    }

    override fun getItemCount(): Int {
        return stories.size
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        holder.story = stories[position]

        // The repost button is hidden on every row, whatever the actionType.
        holder.repostIcon.visibility = View.INVISIBLE

        val vd =
                ContextCompat.getDrawable(
                        holder.shareIcon.context,
                        R.drawable.ic_share_black_24dp)
        holder.shareIcon.setImageDrawable(CommonUtils.tintDrawable(vd!!,
                CommonUtils.resolveAccentColor(holder.shareIcon.context)))
        // actionType goes along with the share callback so the listener can tell which kind of
        // list the share came from.
        holder.shareIcon.setOnClickListener {
            if (listener != null) {
                listener.onShareClicked(holder.story!!, holder.adapterPosition,actionType)
            }
        }

        // Only values 1 and 2 set this button. Any other actionType leaves its image and click
        // listener as inflated, or as an earlier bind left them. For type 2, contentDescription is
        // not set here.
        if (actionType==1){
            //set download icon
            val vd =
                    ContextCompat.getDrawable(
                            holder.downloadOrDeleteIcon.context,
                            R.drawable.ic_arrow_downward_black_24dp)
            holder.downloadOrDeleteIcon.setImageDrawable(CommonUtils.tintDrawable(vd!!,
                    CommonUtils.resolveAccentColor(holder.downloadOrDeleteIcon.context)))
            holder.downloadOrDeleteIcon.contentDescription="Download"
            holder.downloadOrDeleteIcon.setOnClickListener {
                if (listener != null) {
                    listener.onDownloadClicked(holder.story!!, holder.adapterPosition)
                }
            }
        }else if (actionType==2) {
            //set remove icon
            val vd =
                    ContextCompat.getDrawable(
                            holder.downloadOrDeleteIcon.context,
                            R.drawable.ic_delete_black_24dp)
            holder.downloadOrDeleteIcon.setImageDrawable(CommonUtils.tintDrawable(vd!!,
                    CommonUtils.resolveAccentColor(holder.downloadOrDeleteIcon.context)))
            holder.downloadOrDeleteIcon.setOnClickListener {
                if (listener != null) {
                    listener.onDeleteClicked(holder.story!!,holder.adapterPosition)
                }
            }
        }

        ViewGlideHelper.getRequestManager(holder.postThumb)
                .loadString(holder.story!!.imageUrl)
                .into(holder.postThumb)

        // A mediaType of 1 hides the media-type icon. Any other value, or null, shows it. For
        // example, mediaType 2 leaves it visible. Both branches set visibility on each bind, so a
        // recycled row never keeps a stale state.
        if (holder.story != null && holder.story!!.mediaType != null) {
            if (holder.story!!.mediaType == 1) {
                holder.mediaTypeIcon.visibility = View.INVISIBLE
            } else {
                holder.mediaTypeIcon.visibility = View.VISIBLE
            }
        } else {
            holder.mediaTypeIcon.visibility = View.VISIBLE
        }

        // Unlike the post thumbnail, the profile picture is cropped to a circle.
        ViewGlideHelper.getRequestManager(holder.userThumb)
                .loadString(holder.story!!.profilePicUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.userThumb)

        holder.userName.text = holder.story!!.userName

        // Tapping the avatar and tapping the user name both call onUserClicked with the same
        // arguments.
        holder.userThumb.setOnClickListener {
            if (listener != null) {
                listener.onUserClicked(holder.story!!,holder.adapterPosition)
            }
        }

        holder.userName.setOnClickListener {
            if (listener != null) {
                listener.onUserClicked(holder.story!!,holder.adapterPosition)
            }
        }

        // A tap on the central area opens the post through onPostClicked.
        holder.centerContainer.setOnClickListener {
            if (listener != null) {
                listener.onPostClicked(holder.story!!,holder.adapterPosition)
            }
        }
    }

    /**
     * These are the callbacks the rows fire. Each one gets the story bound to the holder at tap
     * time and the holder's adapter position then, which can be RecyclerView.NO_POSITION during a
     * removal.
     */
    interface PostActionListener {
        fun onPostClicked(story: StoryVo, adapterPosition: Int)
        fun onUserClicked(story: StoryVo, adapterPosition: Int)
        fun onDownloadClicked(story: StoryVo, adapterPosition: Int)
        fun onShareClicked(story: StoryVo, adapterPosition: Int, actionType: Int)
        fun onDeleteClicked(story: StoryVo, adapterPosition: Int)
    }
}
