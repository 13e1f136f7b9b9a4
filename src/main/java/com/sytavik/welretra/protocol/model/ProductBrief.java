/*
 * Holds a product's name and its identifier, which is read from the JSON key "id".
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class ProductBrief {

    @SerializedName("id")
    public String identifier;

    public String name;

}
