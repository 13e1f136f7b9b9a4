package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class Country {
    @SerializedName("countrycode")
    private String code;
    private String name;

    public Country() {
    }

    public Country(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
