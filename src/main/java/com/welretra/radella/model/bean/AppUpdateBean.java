/*
 * Holds three update flags, isUpdate, isForeUpdate and isUpdateDialogShow, each false unless set.
 * The one-argument constructor sets only isForeUpdate, and the class is Serializable so it can be
 * passed wherever Java serialization is used.
 */
package com.welretra.radella.model.bean;

import java.io.Serializable;

public class AppUpdateBean implements Serializable {

    private boolean isForeUpdate = false;
    private boolean isUpdate = false;
    private boolean isUpdateDialogShow = false;

    public AppUpdateBean() {
    }

    public AppUpdateBean(boolean isForeUpdate) {
        this.isForeUpdate = isForeUpdate;
    }

    public boolean isForeUpdate() {
        return isForeUpdate;
    }

    public void setForeUpdate(boolean foreUpdate) {
        isForeUpdate = foreUpdate;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public boolean isUpdateDialogShow() {
        return isUpdateDialogShow;
    }

    public void setUpdateDialogShow(boolean updateDialogShow) {
        isUpdateDialogShow = updateDialogShow;
    }
}
