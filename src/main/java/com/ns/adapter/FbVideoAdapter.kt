/*
 * A RecyclerView adapter that lists saved videos. Each row shows a thumbnail loaded from the
 * video's path, a circle-cropped copy of the same image, the fixed label "Video", and share and
 * delete icons tinted with the accent colour. The adapter keeps the list it is given, not a copy,
 * and setVideos, addVideo and removeItem change it and then send the matching notify call. Taps on
 * the row body, share or delete go to the listener with the bound video and its current adapter
 * position; with a null listener, taps do nothing.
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
import com.ns.dailystatus.ui.SavedVideoFragment
import com.ns.whasappstatus.uimodel.FBVideo
import com.ns.whasappstatus.utils.CommonUtils
import com.ns.whasappstatus.utils.ViewGlideHelper
import com.whazappstatus.mage.R
import com.bumptech.glide.request.RequestOptions

/**
 * The adapter holds the caller's own ArrayList. Changes made to it elsewhere reach the screen only
 * after one of the notify calls below.
 */
class FbVideoAdapter(private var videos: ArrayList<FBVideo>, val listener: SavedVideoFragment.OnSavedVideoInteractionListener?,) : RecyclerView.Adapter<FbVideoAdapter.FbVideoViewHolder>() {


    /**
     * This swaps in a new list and redraws every row. It animates nothing, unlike removeItem and
     * addVideo.
     */
    fun setVideos(fbVideos: ArrayList<FBVideo>) {
        videos= fbVideos
        notifyDataSetChanged()
    }

    /**
     * The position must lie in 0 until videos.size, or removeAt throws IndexOutOfBoundsException.
     * notifyItemRemoved makes the rows below shift up with an animation instead of a full rebind.
     */
    fun removeItem(position: Int) {
        videos.removeAt(position)
        notifyItemRemoved(position)
    }


    override fun getItemCount(): Int {
        return videos.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FbVideoViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_fb_video_list_item, parent, false)
        return FbVideoViewHolder(view)
    }

     /**
      * A new video goes in at index 0, so the newest shows first. For example, with 3 items the
      * old index 0 becomes index 1.
      */
     fun addVideo(fbVideo: FBVideo) {
        videos.add(0,fbVideo)
        notifyItemInserted(0)
    }

    override fun onBindViewHolder(holder: FbVideoViewHolder, position: Int) {
        // The item is stored on the holder so that the click handlers read it when tapped. A
        // recycled holder therefore reports the video it is showing now, not the one it showed
        // first.
        holder.video= videos[position]

        val vd =
                ContextCompat.getDrawable(
                        holder.shareIcon.context,
                        R.drawable.ic_share_black_24dp)
        holder.shareIcon.setImageDrawable(CommonUtils.tintDrawable(vd!!,
                CommonUtils.resolveAccentColor(holder.shareIcon.context)))
        val vdDelete =
                ContextCompat.getDrawable(
                        holder.deleteIcon.context,
                        R.drawable.ic_delete_black_24dp)
        holder.deleteIcon.setImageDrawable(CommonUtils.tintDrawable(vdDelete!!,
                CommonUtils.resolveAccentColor(holder.deleteIcon.context)))

        ViewGlideHelper.getRequestManager(holder.videoThumb)
                .loadString(holder.video!!.videoPath)
                .into(holder.videoThumb)

        holder.userName.text="Video"
        // The small round image uses the same video path as the large thumbnail, so both show the
        // same picture.
        ViewGlideHelper.getRequestManager(holder.userThumb)
                .loadString(holder.video!!.videoPath)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.userThumb)

        // adapterPosition is read at tap time, not bind time. It can be RecyclerView.NO_POSITION
        // (-1) while the row is being removed.
        holder.centerContainer.setOnClickListener {
            if (listener != null) {
                listener.onVideoOpened(holder.video!!,holder.adapterPosition)
            }
        }

        holder.shareIcon.setOnClickListener {
            if (listener != null) {
                listener.onVideoShared(holder.video!!,holder.adapterPosition)
            }
        }

        holder.deleteIcon.setOnClickListener {
            if (listener != null) {
                listener.onVideoDeleted(holder.video!!,holder.adapterPosition)
            }
        }
    }

    inner class FbVideoViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val centerContainer: RelativeLayout = itemView.findViewById<View>(R.id.rlCenterContainer) as RelativeLayout
        val videoThumb: ImageView = itemView.findViewById<View>(R.id.ivVideoThumb) as ImageView
        val userThumb: ImageView = itemView.findViewById<View>(R.id.ivUserThumb) as ImageView
        val userName: TextView = itemView.findViewById<View>(R.id.tvUserName) as TextView
        val shareIcon: ImageView = itemView.findViewById<View>(R.id.ivShare) as ImageView
        val deleteIcon: ImageView = itemView.findViewById<View>(R.id.ivDelete) as ImageView
        var video: FBVideo?= null
    }
}
