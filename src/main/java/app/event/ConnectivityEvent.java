package app.event;

import core.infra.app.event.NetworkEvent;

/**
 * The network event that NetStateRegistry posts; subscribers of NetworkEvent receive it.
 */
public class ConnectivityEvent extends NetworkEvent {
    public ConnectivityEvent(boolean connected) {
        super(connected);
    }
}
