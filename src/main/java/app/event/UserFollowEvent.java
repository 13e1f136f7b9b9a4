package app.event;

/**
 * A change of the user's follow state towards another user.
 */
public class UserFollowEvent {
    public final int followState;

    public UserFollowEvent(int followState) {
        this.followState = followState;
    }
}
