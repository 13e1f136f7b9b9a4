/*
 * Holds two heat values as strings and formats the current one for display.
 */
package com.welretra.radella.model.bean;

import android.text.TextUtils;

public class CurrentHeatIndexBean extends BasicBean {
    private String totalHeatIndex;
    private String currentHeat;

    public String getTotalHeatIndex() {
        return totalHeatIndex;
    }

    public void setTotalHeatIndex(String totalHeatIndex) {
        this.totalHeatIndex = totalHeatIndex;
    }

    public String getCurrentHeat() {
        return currentHeat;
    }

    public void setCurrentHeat(String currentHeat) {
        this.currentHeat = currentHeat;
    }

    /**
     * Prefixes a plus sign to a non-empty current heat, so "12" gives "+12"; null, empty or
     * exactly "0" gives an empty string.
     */
    public String displayCurrentHeat(){
        return !TextUtils.isEmpty(currentHeat)&&!"0".equals(currentHeat)?"+"+currentHeat:"";
    }
}
