/*
 * Describes a chat room country whose equality and hash depend only on countryId, and lets it be
 * written to and rebuilt from a Parcel.
 */
package com.welretra.radella.ui.home

import android.os.Parcel
import android.os.Parcelable

class ChatRoomCountry(val countryName: String?, val emoji: String?, val countryId: Long) : Parcelable {
    override fun equals(other: Any?): Boolean {
        // Example: countries ("A", null, 5) and ("B", "x", 5) are equal despite different names.
        return other is ChatRoomCountry && other.countryId == countryId
    }

    override fun hashCode(): Int {
        return countryId.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(countryName)
        dest.writeString(emoji)
        dest.writeLong(countryId)
    }

    class ChatRoomCountryCreator : Parcelable.Creator<ChatRoomCountry> {
        override fun createFromParcel(source: Parcel): ChatRoomCountry {
            // Reads must follow the write order: name, emoji, then id.
            return ChatRoomCountry(source.readString(), source.readString(), source.readLong())
        }

        override fun newArray(size: Int): Array<ChatRoomCountry?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field Parcelable requires.
         */
        @JvmField val CREATOR: Parcelable.Creator<ChatRoomCountry> = ChatRoomCountryCreator()
    }
}
