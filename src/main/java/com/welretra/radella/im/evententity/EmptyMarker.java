package com.welretra.radella.im.evententity;

/** Posted on the EventBus when the IM login succeeded (the connection is up). */
public class EmptyMarker {
}
