package com.welretra.radella.model.bean;

/** One notice attached to a post or comment result. */
public class NotifyBean {
}
