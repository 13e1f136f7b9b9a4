package com.welretra.radella.model.event;

/** Posted when a chat group was deleted. */
public class DeleteGroupEvent {
}
