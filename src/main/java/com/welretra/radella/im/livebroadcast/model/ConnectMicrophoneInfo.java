/*
 * Describes one audience member's microphone-connection slot in a live room, with Gson mapping the
 * JSON keys onto the public fields. The status is kept as an int holding a Status ordinal:
 * setStatus writes the ordinal and getStatus maps it back, so isInConnection, isPendingConnect,
 * isLocked and isIdle all read the int through getStatus.
 */
package com.welretra.radella.im.livebroadcast.model;

import com.google.gson.annotations.SerializedName;

public class ConnectMicrophoneInfo {

    /**
     * Constant order matters: status stores ordinals, so inserting or reordering constants changes
     * the meaning of every stored or received number.
     */
    public enum Status {
        NONE,
        APPLY_CONNECT,
        CONNECTED,
        EXIT_CONNECT,
        INVITATION_CONNECT,
        LOCK,
        UNLOCK,

        MUTE,
        UNMUTE
    }

    @SerializedName("liveId")
    public long liveId;

    @SerializedName("anchorId")
    public long anchorId;

    @SerializedName("audienceId")
    public long audienceId;

    @SerializedName("audienceName")
    public String audienceName;

    @SerializedName("audienceAvatar")
    public String audienceAvatar;

    @SerializedName("status")
    public int status;

    @SerializedName("position")
    public int position;

    @SerializedName("ismute")
    public boolean muted;

    public void setStatus(Status status) {
        this.status = status.ordinal();
    }

    public boolean isInConnection() {
        Status status = getStatus();
        switch (status) {
            case CONNECTED:
            case UNMUTE:
            case MUTE:
                return true;
        }
        return false;
    }

    public boolean isPendingConnect() {
        Status status = getStatus();
        switch (status) {
            case APPLY_CONNECT:
            case INVITATION_CONNECT:
                return true;
        }
        return false;
    }

    public boolean isLocked() {
        return getStatus() == Status.LOCK;
    }

    public boolean isIdle() {
        Status status = getStatus();
        switch (status) {
            case NONE:
            case EXIT_CONNECT:
                return true;
        }
        return false;
    }

    public Status getStatus() {
        Status[] values = Status.values();
        // Out-of-range values, such as -1 or 9 with nine constants, fall back to NONE, so an
        // unknown status reads as idle.
        if (status < 0 || status >= values.length) {
            return Status.NONE;
        }
        return values[status];
    }
}
