/*
 * Groups search results into three lists: contacts as UserInfoOtherBean, plus location groups and
 * groups, both as LocationGroupResultBean. Each list stays null until its setter runs, so callers
 * check it before iterating.
 */
package com.welretra.radella.model.bean;

import java.util.ArrayList;

public class SearchContactsBean {
    private ArrayList<UserInfoOtherBean> contact;
    private ArrayList<LocationGroupResultBean> locationGroup;
    /**
     * Same element type as locationGroup but kept as a separate list.
     */
    private ArrayList<LocationGroupResultBean> group;

    public ArrayList<UserInfoOtherBean> getContact() {
        return contact;
    }

    public void setContact(ArrayList<UserInfoOtherBean> contact) {
        this.contact = contact;
    }

    public ArrayList<LocationGroupResultBean> getLocationGroup() {
        return locationGroup;
    }

    public void setLocationGroup(ArrayList<LocationGroupResultBean> locationGroup) {
        this.locationGroup = locationGroup;
    }

    public ArrayList<LocationGroupResultBean> getGroup() {
        return group;
    }

    public void setGroup(ArrayList<LocationGroupResultBean> group) {
        this.group = group;
    }
}
