/*
 * A RecyclerView adapter that lists users, one per row, with a circle-cropped profile picture, the
 * user name and the full name. The whole row is one tap target. It passes the adapter's
 * actionType, the bound user and the current position to the listener; with a null listener, taps
 * do nothing. The list is held by reference and replaced through setUsers.
 */
package com.ns.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ns.dailystatus.ui.InstaStoryFragment
import com.ns.whasappstatus.uimodel.UsersVo
import com.ns.whasappstatus.utils.ViewGlideHelper
import com.whazappstatus.mage.R
import com.bumptech.glide.request.RequestOptions

class StoryAdapter(private var actionType:Int,private var users:ArrayList<UsersVo>,
                   private val listener: InstaStoryFragment.OnInstaStoryInteractionListener?) :
        RecyclerView.Adapter<StoryAdapter.StoryViewHolder>() {

    /**
     * This replaces the list and redraws every row. No per-item add or remove is offered.
     */
    fun setUsers(usersVos: ArrayList<UsersVo>) {
        users= usersVos
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return users.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_insta_story_list_item, parent, false)
        return StoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        // The user is stored on the holder so the click handler reads whoever the recycled row
        // shows now.
        holder.user=users[position]


        ViewGlideHelper.getRequestManager(holder.profileImage)
                .loadString(holder.user!!.profilePicUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.profileImage)

        holder.userName.text=holder.user!!.userName
        holder.fullName.text=holder.user!!.fullName

        // actionType is the value given at construction and is passed through unchanged, so the
        // listener can tell which list the tap came from.
        holder.itemView.setOnClickListener {
            if (listener != null) {
                listener.onStoryClicked(actionType,holder.user!!,holder.adapterPosition)
            }
        }
    }

    inner class StoryViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val profileImage: ImageView = itemView.findViewById<View>(R.id.ivProfilePic) as ImageView
        val userName: TextView = itemView.findViewById<View>(R.id.tvUserName) as TextView
        val fullName: TextView= itemView.findViewById<View>(R.id.tvFullName) as TextView
        var user: UsersVo?= null
    }
}
