/*
 * A parcelable chat room category: a nullable name plus an id, and the id alone decides identity.
 */
package com.welretra.radella.ui.home

import android.os.Parcel
import android.os.Parcelable

/** A chat room's category (block), parcelled inline in [UChatRoom] like [ChatRoomCountry]. */
class ChatRoomCategory(val categoryName: String?, val categoryId: Long) : Parcelable {

    /**
     * Two categories are equal when their ids match, whatever their names; hashCode uses the same
     * id so hashed collections agree.
     */
    override fun equals(other: Any?): Boolean {
        return other is ChatRoomCategory && other.categoryId == categoryId
    }

    override fun hashCode(): Int {
        return categoryId.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Name first, then id; createFromParcel must read them back in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(categoryName)
        dest.writeLong(categoryId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatRoomCategory> = object : Parcelable.Creator<ChatRoomCategory> {
            override fun createFromParcel(source: Parcel): ChatRoomCategory {
                // A null name is written and read back as null.
                return ChatRoomCategory(source.readString(), source.readLong())
            }

            override fun newArray(size: Int): Array<ChatRoomCategory?> {
                return arrayOfNulls(size)
            }
        }
    }
}
