/*
 * Describes one status media file (path, name, type, creation date, optional user-given name,
 * saved and selected flags) and makes it Parcelable. The parcel constructor must read values in
 * the same order and with the same encodings that writeToParcel uses. Both flags travel through
 * the parcel, so a rebuilt object keeps its saved and selected state. indexOf identifies entries
 * by file name only.
 */
package com.ns.whasappstatus.uimodel

import android.os.Parcel
import android.os.Parcelable

class WhatsAppStatusModel: Parcelable {
    var id: Int? = null
    var type: Int
    var filePath: String
    var fileName: String
    var dateCreated: String
    var isSaved: Boolean = false
    var isSelected: Boolean = false
    var userGivenFileName : String?

    constructor(
        id: Int?,
        type: Int,
        filePath: String,
        fileName: String,
        userGivenFileName: String?,
        dateCreated: String,
        isSaved: Boolean,
        isSelected: Boolean
    ) {
        this.id = id
        this.type = type
        this.filePath = filePath
        this.fileName = fileName
        this.userGivenFileName = userGivenFileName
        this.dateCreated = dateCreated
        this.isSaved = isSaved
        this.isSelected = isSelected
    }

    constructor(parcel: Parcel) {
        // The readValue/writeValue pair carries the nullable id, and the safe cast gives null when
        // the parcel held null.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        type = parcel.readInt()
        // These three strings are declared non-null, so a parcel holding null for any of them
        // throws here. userGivenFileName is the only nullable string.
        filePath = parcel.readString()!!
        fileName = parcel.readString()!!
        userGivenFileName = parcel.readString()
        dateCreated = parcel.readString()!!
        // Each boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        isSaved = parcel.readByte() != 0.toByte()
        isSelected = parcel.readByte() != 0.toByte()
    }

    fun indexOf(whatsAppStatusModelList: ArrayList<WhatsAppStatusModel>?): Int {
        // The list must be non-null. The first entry with an equal fileName wins, whatever its
        // path or type.
        for (i in whatsAppStatusModelList!!.indices) {
            if (whatsAppStatusModelList[i].fileName.contentEquals(fileName)) {
                return i
            }
        }
        return -1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeInt(type)
        parcel.writeString(filePath)
        parcel.writeString(fileName)
        parcel.writeString(userGivenFileName)
        parcel.writeString(dateCreated)
        parcel.writeByte(if (isSaved) 1 else 0)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WhatsAppStatusModel> {
        override fun createFromParcel(parcel: Parcel): WhatsAppStatusModel {
            return WhatsAppStatusModel(parcel)
        }

        override fun newArray(size: Int): Array<WhatsAppStatusModel?> {
            return arrayOfNulls(size)
        }
    }
}
