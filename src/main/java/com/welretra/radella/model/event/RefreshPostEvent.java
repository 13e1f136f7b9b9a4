package com.welretra.radella.model.event;

/** Posted when a post changed (commented, forwarded, deleted), so lists showing it reload. */
public class RefreshPostEvent {
}
