/*
 * Lets DiffUtil compare two snapshots of status items. Items count as the same entry when their
 * filePath matches, and as unchanged only when isSaved also matches, so toggling saved state gives
 * a change, not a removal and insertion.
 */
package com.ns.whasappstatus.utils

import androidx.recyclerview.widget.DiffUtil
import com.ns.whasappstatus.uimodel.WhatsAppStatusModel

class StatusDiffCallback(
    private val oldList: List<WhatsAppStatusModel>,
    private val newList: List<WhatsAppStatusModel>
) : DiffUtil.Callback() {

    override fun getNewListSize(): Int = newList.size

    override fun getOldListSize(): Int = oldList.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        return oldItem.filePath.contentEquals(newItem.filePath) && oldItem.isSaved == newItem.isSaved
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].filePath.contentEquals(newList[newItemPosition].filePath)
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {

        // The default DiffUtil.Callback payload is null, which makes the adapter rebind the whole
        // item.
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
