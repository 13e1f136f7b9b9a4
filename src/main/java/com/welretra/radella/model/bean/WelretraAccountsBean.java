/*
 * Maps a Gson response whose "_embedded" object holds an "identities" list of UserInfoBean.
 */
package com.welretra.radella.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WelretraAccountsBean {
    @Expose
    @SerializedName("_embedded")
    private Embedded embedded = new Embedded();

    public Embedded getEmbedded() {
        return embedded;
    }

    public static class Embedded {
        @Expose
        @SerializedName("identities")
        private List<UserInfoBean> identities = new ArrayList<>();

        public List<UserInfoBean> getIdentities() {
            return identities;
        }
    }
}
