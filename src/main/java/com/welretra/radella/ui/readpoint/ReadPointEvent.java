package com.welretra.radella.ui.readpoint;

/**
 * A push about hot content of an identity (its type, as the push gave it): count new points for
 * that identity's hot badge (1), or none when it only asks for a refresh.
 */
public class ReadPointEvent {
    public final int type;
    public final String identityId;
    public final int count;

    public ReadPointEvent(int type, String identityId) {
        this(type, identityId, true);
    }

    /** counted false: the badge is refreshed without a new point. */
    public ReadPointEvent(int type, String identityId, boolean counted) {
        this.type = type;
        this.identityId = identityId;
        this.count = counted ? 1 : 0;
    }
}
