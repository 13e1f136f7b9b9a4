package core.infra.app.event;

/**
 * Posted on the EventBus when the network state changes.
 */
public class NetworkEvent {
    public final boolean connected;

    public NetworkEvent(boolean connected) {
        this.connected = connected;
    }
}
