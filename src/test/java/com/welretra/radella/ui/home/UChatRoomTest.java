/*
 * Tests UChatRoom's Parcelable round trip and the equality rules of UChatRoom and ChatRoomCountry.
 * The first test writes a fully filled room to a Parcel, rewinds it and reads it back through
 * CREATOR. The second test covers equality. Rooms sharing the first id are equal despite a
 * different name, online flag and member count, and a different id makes them unequal. Countries
 * match on their id whatever their name and code.
 */
package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat rooms travel between the room lists and the search and country screens as parcels. */
@RunWith(RobolectricTestRunner.class)
public class UChatRoomTest {

    @Test
    public void aRoomComesBackFromItsParcelWithCountryCategoryAndFlags() {
        UChatRoom room = new UChatRoom(7L, "Evening talk", new ChatRoomCountry("Egypt", "EG", 20L),
                new ChatRoomCategory("Music", 3L), true, 12L, 99L, "host", "http://icon", false, true);

        Parcel parcel = Parcel.obtain();
        room.writeToParcel(parcel, 0);
        // Rewinding to position 0 is required. Otherwise createFromParcel would start reading
        // after the written data.
        parcel.setDataPosition(0);
        UChatRoom copy = UChatRoom.CREATOR.createFromParcel(parcel);
        // Recycling is safe here because every field has already been read into the copy.
        parcel.recycle();

        // Since rooms compare by id, equals alone would not show that the other fields survived,
        // so each is checked separately.
        assertEquals(room, copy);
        assertEquals("Evening talk", copy.getName());
        assertEquals("Egypt", copy.getCountry().getCountryName());
        assertEquals(20L, copy.getCountry().getCountryId());
        assertEquals("Music", copy.getCategory().getCategoryName());
        assertEquals(3L, copy.getCategory().getCategoryId());
        assertTrue(copy.getOnline());
        assertEquals(12L, copy.getMemberCount());
        assertEquals("host", copy.getUserName());
        assertEquals(false, copy.getLottery());
        assertTrue(copy.getUsePassword());
    }

    @Test
    public void roomsAreTheSameByLiveIdAndCountriesByCountryId() {
        ChatRoomCountry egypt = new ChatRoomCountry("Egypt", "EG", 20L);
        ChatRoomCategory music = new ChatRoomCategory("Music", 3L);
        UChatRoom a = new UChatRoom(7L, "a", egypt, music, true, 1L, 1L, null, null, false, false);
        UChatRoom renamed = new UChatRoom(7L, "b", egypt, music, false, 2L, 1L, null, null, false, false);
        UChatRoom other = new UChatRoom(8L, "a", egypt, music, true, 1L, 1L, null, null, false, false);

        assertEquals(a, renamed);
        assertNotEquals(a, other);
        // A country named differently and with a null code still equals egypt because the ids, 20,
        // match. The same name and code with id 21 are not equal.
        assertEquals(egypt, new ChatRoomCountry("Misr", null, 20L));
        assertNotEquals(egypt, new ChatRoomCountry("Egypt", "EG", 21L));
    }
}
