/*
 * One report category from the server, with the JSON key "id" mapped to typeID and a display name.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class ReportType {

    /**
     * 举报类型id
     */
    @SerializedName("id")
    public int typeID;
    /**
     * 举报类型名
     */
    public String name;

}
