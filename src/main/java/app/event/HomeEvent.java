package app.event;

/**
 * Posted by UserSessionManager when the session changes: 1 logout, 2 another user signed in,
 * 3 first sign-in (cold start or guest), 4 the same user signed in again. UserEventRegistry turns
 * it into the screens' login and logout callbacks.
 */
public class HomeEvent {
    public final int type;

    public HomeEvent(int type) {
        this.type = type;
    }
}
