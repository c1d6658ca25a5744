/*
 * Carries one daily-status entry (category name, status URL, media type) between Android
 * components as a Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and the CREATOR companion rebuilds instances from that stream.
 * isSelected is not written to the parcel, so a rebuilt entry always starts unselected.
 */
package com.ns.whasappstatus.uimodel

import android.os.Parcel
import android.os.Parcelable

class DailyStatusModel(var categoryName: String?, var statusUrl: String?, var mediaType: Int): Parcelable {
    var isSelected : Boolean = false

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    // Matches by status URL first, then by category name; -1 when nothing matches.
    fun indexOf(dailyModelList: ArrayList<DailyStatusModel>?): Int {
        // The list must not be null. Each element is tested on URL and then on name before the
        // loop moves on, so an earlier element that matches only by name wins over a later one
        // that matches by URL. Null or empty values on either side never match.
        for (i in dailyModelList!!.indices) {
            if (!dailyModelList[i].statusUrl.isNullOrEmpty() && !statusUrl.isNullOrEmpty()) {
                if (dailyModelList[i].statusUrl!!.contentEquals(statusUrl!!)) {
                    return i
                }
            }

            if (!dailyModelList[i].categoryName.isNullOrEmpty() && !categoryName.isNullOrEmpty()) {
                if (dailyModelList[i].categoryName!!.contentEquals(categoryName!!)) {
                    return i
                }
            }
        }
        return -1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryName)
        parcel.writeString(statusUrl)
        parcel.writeInt(mediaType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DailyStatusModel> {
        override fun createFromParcel(parcel: Parcel): DailyStatusModel {
            return DailyStatusModel(parcel)
        }

        override fun newArray(size: Int): Array<DailyStatusModel?> {
            return arrayOfNulls(size)
        }
    }
}
