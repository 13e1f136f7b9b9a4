package com.welretra.radella.model.bean;

/** The base of the beans that a response body is read into: the server's message rides along. */
public class BaseHttpBean {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
