package com.welretra.radella.model.bean;

/** The base of the beans that a response body is read into. */
public class BaseHttpBean {
    /** The server's message about the answer. */
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
