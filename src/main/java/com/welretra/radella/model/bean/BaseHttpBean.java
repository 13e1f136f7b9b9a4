package com.welretra.radella.model.bean;

/** The base of the beans that a response body is read into. */
public class BaseHttpBean {
}
