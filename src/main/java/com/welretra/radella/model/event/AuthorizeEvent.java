package com.welretra.radella.model.event;

/** Posted when the sign-up steps are done and the user is authorized. */
public class AuthorizeEvent {
}
