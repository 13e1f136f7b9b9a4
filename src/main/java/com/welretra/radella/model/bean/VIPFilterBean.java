package com.welretra.radella.model.bean;

/** One chosen value of the VIP search filter (a country, constellation or hobby). */
public class VIPFilterBean {
    private String data;

    public VIPFilterBean(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
