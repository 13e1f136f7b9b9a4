package com.welretra.radella.im.livebroadcast.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A mic seat of a live room, as the room's messages carry it: its status decides what the seat shows. */
@RunWith(RobolectricTestRunner.class)
public class ConnectMicrophoneInfoTest {
    private static ConnectMicrophoneInfo seat(int status) {
        return new Gson().fromJson("{\"liveId\":4,\"audienceId\":7,\"position\":2,\"status\":" + status + "}",
                ConnectMicrophoneInfo.class);
    }

    @Test
    public void seatStatusesGroupIntoConnectedPendingIdleAndLocked() {
        ConnectMicrophoneInfo connected = seat(ConnectMicrophoneInfo.Status.CONNECTED.ordinal());
        assertEquals(7, connected.audienceId);
        assertTrue(connected.isInConnection());
        // A muted or unmuted seat is still connected.
        assertTrue(seat(ConnectMicrophoneInfo.Status.MUTE.ordinal()).isInConnection());
        assertTrue(seat(ConnectMicrophoneInfo.Status.UNMUTE.ordinal()).isInConnection());
        assertTrue(seat(ConnectMicrophoneInfo.Status.INVITATION_CONNECT.ordinal()).isPendingConnect());
        assertTrue(seat(ConnectMicrophoneInfo.Status.EXIT_CONNECT.ordinal()).isIdle());
        assertTrue(seat(ConnectMicrophoneInfo.Status.LOCK.ordinal()).isLocked());
        assertFalse(connected.isLocked());

        // An unknown code reads as an empty seat.
        ConnectMicrophoneInfo unknown = seat(42);
        assertEquals(ConnectMicrophoneInfo.Status.NONE, unknown.getStatus());
        assertTrue(unknown.isIdle());

        unknown.setStatus(ConnectMicrophoneInfo.Status.LOCK);
        assertEquals(5, unknown.status);
    }
}
