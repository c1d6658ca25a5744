/*
 * Shows a list of status models in a RecyclerView, either as list rows or as grid cells, based on
 * a stored boolean preference. That preference is read when the adapter is built and again in
 * refreshSwitchState. onBindViewHolder loads each thumbnail, tints the icons, wires clicks to the
 * optional listener, and draws the selected and saved state. Those two states are flags on the
 * model objects themselves. The selection and save helpers change those flags and then notify the
 * adapter so the affected rows rebind.
 */
package com.ns.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.ns.dailystatus.ui.StatusFragment
import com.ns.whasappstatus.uimodel.WhatsAppStatusModel
import com.ns.whasappstatus.utils.CommonUtils
import com.ns.whasappstatus.utils.PreferenceHelper
import com.ns.whasappstatus.utils.StatusDiffCallback
import com.ns.whasappstatus.utils.ViewGlideHelper
import com.whazappstatus.mage.R
import com.bumptech.glide.request.RequestOptions

class SaveableStatusAdapter(
    whatsAppStatusModels: ArrayList<WhatsAppStatusModel>,
    private val listener: StatusFragment.StatusActionListener?
) : RecyclerView.Adapter<SaveableStatusAdapter.StatusViewHolder>() {

    /**
     * This is the caller's list object itself, not a copy, so updateItems and removeItem change
     * the list the caller holds, and the caller's changes show up here.
     */
    val statuses: ArrayList<WhatsAppStatusModel> = whatsAppStatusModels
    /**
     * Read only once at construction; a later change to the preference takes effect only after
     * refreshSwitchState.
     */
    private var switchList = PreferenceHelper.getBoolean("IS_SWITCH_LIST", false)

    // View type 1 is the list layout, 2 the grid layout
    override fun getItemViewType(position: Int): Int {
        // Every position returns the same type, so switching the mode changes the layout of all
        // rows at once.
        return if (switchList) {
            1
        } else 2
    }

    /**
     * i is the value from getItemViewType; any value other than 1 inflates the grid layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): StatusViewHolder {
        val view: View =
            if (i == 1) LayoutInflater.from(viewGroup.context).inflate(R.layout.fragment_status_list_item, viewGroup, false)
            else LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fragment_save_and_saved_grid_item, viewGroup, false)

        return StatusViewHolder(view)
    }

    /**
     * Counts by building the full list of selected items, so each call scans every status.
     */
    fun getSelectedCount(): Int {
        return getSelectedItems().size
    }

    /**
     * Returns a new list in adapter order that holds the same model objects, so changing a flag on
     * a returned item changes the adapter's data.
     */
    fun getSelectedItems(): ArrayList<WhatsAppStatusModel> {
        val selectedWhatsAppStatusModels: ArrayList<WhatsAppStatusModel> = ArrayList()
        for (whatsAppStatusModel in statuses) {
            if (whatsAppStatusModel.isSelected) selectedWhatsAppStatusModels.add(whatsAppStatusModel)
        }
        return selectedWhatsAppStatusModels
    }

    fun selectAll() {
        for (whatsAppStatusModel in statuses) {
            whatsAppStatusModel.isSelected = true
        }
        // Every model's flag may have changed, so all visible rows are rebound rather than single
        // items.
        notifyDataSetChanged()
    }

    fun clearSelection() {
        for (whatsAppStatusModel in statuses) {
            whatsAppStatusModel.isSelected = false
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: StatusViewHolder, position: Int) {
        // The model is taken from the bound position and kept on the holder, so the click listeners
        // below act on whatever item the view was last bound to.
        viewHolder.model = statuses[position]
        if (switchList) {
            // List mode forces a square size from CommonUtils.getStatusImageSize; grid mode keeps
            // the size from the inflated layout.
            viewHolder.thumbnail.layoutParams.height = CommonUtils.getStatusImageSize(viewHolder.thumbnail.context)
            viewHolder.thumbnail.layoutParams.width = CommonUtils.getStatusImageSize(viewHolder.thumbnail.context)
            // List rows crop the thumbnail to a circle; grid cells use a center crop.
            val requestManager = ViewGlideHelper.getRequestManager(viewHolder.thumbnail)
            requestManager.loadString(
                viewHolder.model!!.filePath
            )
                .apply(RequestOptions.circleCropTransform())
                .into(viewHolder.thumbnail)
            viewHolder.dateText.setTextColor(
                ContextCompat.getColor(
                    viewHolder.dateText.context,
                    android.R.color.darker_gray
                )
            )
        } else {
            ViewGlideHelper.getRequestManager(viewHolder.thumbnail)
                .loadString(viewHolder.model!!.filePath)
                .apply(RequestOptions.centerCropTransform())
                .into(viewHolder.thumbnail)
            viewHolder.dateText.setTextColor(
                CommonUtils.resolveAccentColor(viewHolder.dateText.context)
            )
        }
        // Type 1 is an image, type 2 a video
        if (viewHolder.model!!.type == 1) {
            // The !! below throws if the drawable can't be loaded. A type other than 1 or 2 sets
            // no icon, so a recycled view keeps its previous one.
            val drawable: Drawable? = ContextCompat.getDrawable(
                viewHolder.mediaTypeIcon.getContext(),
                R.drawable.ic_crop_original_black_18dp
            )
            viewHolder.mediaTypeIcon.setImageDrawable(
                CommonUtils.tintDrawable(
                    drawable!!,
                    CommonUtils.resolveAccentColor(viewHolder.mediaTypeIcon.context)
                )
            )
        } else if (viewHolder.model!!.type == 2) {
            val drawable: Drawable? = ContextCompat.getDrawable(
                viewHolder.mediaTypeIcon.getContext(),
                R.drawable.ic_play_circle_outline_black_18dp
            )
            viewHolder.mediaTypeIcon.setImageDrawable(
                CommonUtils.tintDrawable(
                    drawable!!,
                    CommonUtils.resolveAccentColor(viewHolder.mediaTypeIcon.context)
                )
            )
        }
        viewHolder.dateText.setText(viewHolder.model!!.dateCreated)

        // The delete, share, save, selected and overlay views exist only in the layouts that
        // contain them, so each one is null-checked before use.
        if (viewHolder.deleteIcon != null) {
            val deleteDrawable: Drawable? = ContextCompat.getDrawable(
                viewHolder.deleteIcon!!.getContext(),
                R.drawable.ic_delete_black_24dp
            )
            viewHolder.deleteIcon!!.setImageDrawable(
                CommonUtils.tintDrawable(
                    deleteDrawable!!,
                    CommonUtils.resolveAccentColor(viewHolder.deleteIcon!!.context)
                )
            )
        }
        if (viewHolder.shareIcon != null) {
            val shareDrawable: Drawable? = ContextCompat.getDrawable(
                viewHolder.shareIcon!!.context,
                R.drawable.ic_share_black_24dp
            )
            viewHolder.shareIcon!!.setImageDrawable(
                CommonUtils.tintDrawable(
                    shareDrawable!!,
                    CommonUtils.resolveAccentColor(viewHolder.shareIcon!!.getContext())
                )
            )
        }


        // adapterPosition is read when the click happens, not at bind time, so it reflects later
        // moves; RecyclerView reports NO_POSITION (-1) for a holder whose item is being removed.
        viewHolder.itemView.setOnClickListener { listener?.onLiveStatusOpened(viewHolder.model!!, viewHolder.adapterPosition) }

        viewHolder.itemView.setOnLongClickListener {
            listener?.onLiveStatusLongPressed(viewHolder.model!!, viewHolder.adapterPosition)
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            true
        }


        if (viewHolder.saveText != null) {
            // Saving is reported to the listener only; the button style changes when markSaved or
            // unmarkSaved triggers a rebind.
            viewHolder.saveText!!.setOnClickListener { listener?.onLiveStatusSaved(viewHolder.model!!, viewHolder.adapterPosition) }
        }
        if (viewHolder.saveText != null) {
            updateSaveButton(viewHolder.saveText!!, viewHolder.model!!)
        }
        if (viewHolder.deleteIcon != null) {
            viewHolder.deleteIcon!!.setOnClickListener {
                listener?.onLiveStatusDeleted(
                    viewHolder.model!!,
                    viewHolder.adapterPosition
                )
            }
        }

        if (viewHolder.shareIcon != null) {
            viewHolder.shareIcon!!.setOnClickListener {
                listener?.onLiveStatusShared(
                    viewHolder.model!!,
                    viewHolder.adapterPosition
                )
            }
        }
        // Selection shows as a background color in list mode and as a tinted icon plus overlay in
        // grid mode.
        if (viewHolder.model!!.isSelected) {
            if (switchList) {
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#E3E3E3"))
            } else {
                // When selectedIcon is absent, the overlay is not shown either, even if the layout
                // has one.
                if (viewHolder.selectedIcon != null) {
                    ImageViewCompat.setImageTintList(
                        viewHolder.selectedIcon!!,
                        ColorStateList.valueOf(
                            CommonUtils.resolveAccentColor(
                                viewHolder.selectedIcon!!.context
                            )
                        )
                    )
                    viewHolder.selectedIcon?.setVisibility(View.VISIBLE)
                    viewHolder.overlayText?.setVisibility(View.VISIBLE)
                }
            }
        } else {
            // Both branches run on every bind, so a recycled view never keeps the selected look of
            // an earlier item.
            if (switchList) {
                viewHolder.itemView.setBackgroundColor(Color.WHITE)
            } else {
                viewHolder.selectedIcon?.setVisibility(View.GONE)
                viewHolder.overlayText?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Gives the button one of two looks: filled with white text when saved, transparent with
     * accent text when not.
     */
    private fun updateSaveButton(saveButton: TextView, model: WhatsAppStatusModel) {
        if (model.isSaved) {
            saveButton.contentDescription = "Already saved"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                saveButton.setBackgroundResource(R.drawable.saved_button_background)
            } else {
                // Below Lollipop this recolors the existing background in place, so it needs that
                // background to already be a GradientDrawable; otherwise the cast throws.
                val drawable: GradientDrawable = saveButton.background as GradientDrawable
                drawable.setColor(CommonUtils.resolveAccentColor(saveButton.context))
            }
            saveButton.setTextColor(
                ContextCompat.getColor(
                    saveButton.context,
                    R.color.colorWhite
                )
            )
        } else {
            saveButton.contentDescription = "Save"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                saveButton.setBackgroundResource(R.drawable.save_button_background)
            } else {
                val drawable: GradientDrawable = saveButton.background as GradientDrawable
                drawable.setColor(Color.TRANSPARENT)
            }

            saveButton.setTextColor(
                CommonUtils.resolveAccentColor(
                    saveButton.context
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return statuses.size
    }

    /**
     * The size check rejects indexes that are too large. A negative index passes the check, but
     * the list access throws, and the catch ignores it, so nothing changes.
     */
    fun markSaved(index: Int) {
        try {
            if (statuses.size > index) {
                statuses[index].isSaved = true
                notifyItemChanged(index)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Same bounds handling as markSaved, but clears the flag so the next bind restores the unsaved
     * button style.
     */
    fun unmarkSaved(index: Int) {
        try {
            if (statuses.size > index) {
                statuses[index].isSaved = false
                notifyItemChanged(index)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * This has no try block, so a negative index throws to the caller. A second call on the same
     * index restores the original state.
     */
    fun toggleSelected(index: Int) {
        if (statuses.size > index) {
            statuses[index].isSelected = !statuses[index].isSelected
            notifyItemChanged(index)
        }
    }

    /**
     * Re-reads the preference and rebinds everything, so getItemViewType returns the new type and
     * holders are inflated from the other layout.
     */
    fun refreshSwitchState() {
        switchList = PreferenceHelper.getBoolean("IS_SWITCH_LIST", false)
        notifyDataSetChanged()
    }

    fun updateItems(items: List<WhatsAppStatusModel>) {
        // The diff must be computed before the clear, because statuses is the list being replaced;
        // computed afterwards, it would compare against an empty list.
        val diffUtilResult = DiffUtil.calculateDiff(StatusDiffCallback(statuses, items))
        statuses.clear()
        statuses.addAll(items)
        // The updates are dispatched after the new contents are in place, so the inserts and
        // changes bind against the new items.
        diffUtilResult.dispatchUpdatesTo(this)
    }

    /**
     * Later items shift down by one. For example, removing index 2 from five items leaves four,
     * and the old index 3 is now at 2.
     */
    fun removeItem(index: Int) {
        if (statuses.size > index) {
            statuses.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * One holder class serves both layouts. Views that every layout has use !!, so a missing one
     * fails when the holder is created; the optional ones stay nullable.
     */
    inner class StatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView
        val selectedIcon: ImageView?
        val overlayText: TextView?
        val dateText: TextView
        val mediaTypeIcon: ImageView
        val saveText: TextView?
        val deleteIcon: ImageView?
        val shareIcon: ImageView?
        var model: WhatsAppStatusModel? = null

        init {
            thumbnail = itemView.findViewById(R.id.ivPhotoOrVideoThumb)!!
            selectedIcon = itemView.findViewById(R.id.ivSelected)
            overlayText = itemView.findViewById(R.id.tvOverlay)
            dateText = itemView.findViewById(R.id.tvDate)!!
            mediaTypeIcon = itemView.findViewById(R.id.ivMediaType)!!
            saveText = itemView.findViewById(R.id.tvSave)
            shareIcon = itemView.findViewById(R.id.ivShare)
            deleteIcon = itemView.findViewById(R.id.ivDelete)
        }
    }
}
