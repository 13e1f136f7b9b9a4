/*
 * Models one chat room for the home list and lets it travel through a Parcel. writeToParcel and
 * CREATOR form a pair: fields are written and read back in the same fixed order, with country and
 * category nested inline through their own parcel code. Equality and hashing look only at liveId.
 */
package com.welretra.radella.ui.home

import android.os.Parcel
import android.os.Parcelable

class UChatRoom(
    val liveId: Long, val name: String?,
    val country: ChatRoomCountry,
    val category: ChatRoomCategory,
    var online: Boolean,
    val memberCount: Long,
    val userId: Long, val userName: String?, val userIcon: String?,
    var lottery: Boolean = false,
    var usePassword: Boolean = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(liveId)
        parcel.writeString(name)
        // Written inline with no marker, so ChatRoomCountry.CREATOR must read exactly what this
        // call wrote, or every later field shifts.
        country.writeToParcel(parcel, 0)
        category.writeToParcel(parcel, 0)
        // Booleans go out as 1 or 0 and come back as true for any non-zero int.
        parcel.writeInt(if (online) 1 else 0)
        parcel.writeLong(memberCount)
        parcel.writeLong(userId)
        parcel.writeString(userName)
        parcel.writeString(userIcon)
        parcel.writeInt(if (lottery) 1 else 0)
        parcel.writeInt(if (usePassword) 1 else 0)
    }

    // Rooms are identified by liveId only
    override fun equals(other: Any?): Boolean {
        // A room with the same liveId but a different memberCount or online state still counts as
        // equal, so a set keeps only one of them.
        return other is UChatRoom && other.liveId == liveId
    }

    override fun hashCode(): Int {
        // Matches equals, so equal rooms always produce the same hash.
        return liveId.hashCode()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UChatRoom> = object : Parcelable.Creator<UChatRoom> {
            override fun createFromParcel(parcel: Parcel): UChatRoom {
                // Arguments are read in constructor order, which must stay identical to the write
                // order in writeToParcel.
                return UChatRoom(
                    parcel.readLong(),
                    parcel.readString(),
                    ChatRoomCountry.CREATOR.createFromParcel(parcel),
                    ChatRoomCategory.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0,
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<UChatRoom?> {
                return arrayOfNulls(size)
            }
        }
    }
}
