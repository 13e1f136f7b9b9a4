/*
 * Mutable bean with a charge flag, a TheLevelBean.LevelBean and a transaction id string. Setters
 * store values unchanged, so a fresh instance reads false, null and null until each setter runs.
 */
package com.welretra.radella.model.request;

import com.welretra.radella.model.bean.TheLevelBean;

public class OpenLevelBean {
    private boolean charge;
    private TheLevelBean.LevelBean level;
    private String transactionId;

    public boolean isCharge() {
        return charge;
    }

    public void setCharge(boolean charge) {
        this.charge = charge;
    }

    public TheLevelBean.LevelBean getLevel() {
        return level;
    }

    public void setLevel(TheLevelBean.LevelBean level) {
        this.level = level;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
