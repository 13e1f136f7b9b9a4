package app.event;

/**
 * Posted when the signed-in state changes (UserSessionManager); type 1 also re-applies the home
 * toolbar.
 */
public class HomeEvent {
    public final int type;

    public HomeEvent(int type) {
        this.type = type;
    }
}
