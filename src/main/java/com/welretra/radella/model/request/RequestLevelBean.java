/*
 * setLevel prefixes its argument, so setLevel("2") makes getLevel return BASE_URL +
 * "/accountLevels/2".
 */
package com.welretra.radella.model.request;

import com.welretra.radella.model.api.ApiService2;

public class RequestLevelBean {
    private String level;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = ApiService2.BASE_URL + "/accountLevels/" + level;
    }
}
