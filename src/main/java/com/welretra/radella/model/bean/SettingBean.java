/*
 * Holds user settings: a language string, notification switches, mute and vibrate flags, and an
 * autoplay flag. It extends BasicBean and calls the inherited notifyPropertyChanged from five of
 * its Boolean setters, so bound views follow those settings while the rest change silently.
 */
package com.welretra.radella.model.bean;

import java.io.Serializable;

public class SettingBean extends BasicBean implements Serializable {
    private String language;
    private boolean chatNotified;
    private boolean postNotified;
    /**
     * mute and vibrate are boxed and start as null; their setters take primitives, so they can be
     * set to true or false but never back to null, and isMute and isVibrate return null until
     * then.
     */
    private Boolean mute;
    private Boolean vibrate;
    /**
     * These six Boolean settings start at fixed defaults, five true and autoplay false, so they
     * stay non-null unless a setter is passed null.
     */
    private Boolean opsMSGNotified = true;
    private Boolean randomPeopleNotified = true;
    private Boolean newChatNotified = true;
    private Boolean contactNotified = true;
    private Boolean autoPlayWhenNotUsingWifi = false;
    private Boolean newPostNotified = true;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isChatNotified() {
        return chatNotified;
    }

    public void setChatNotified(boolean chatNotified) {
        this.chatNotified = chatNotified;
    }

    public boolean isPostNotified() {
        return postNotified;
    }

    public void setPostNotified(boolean postNotified) {
        this.postNotified = postNotified;
    }

    public Boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public Boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public Boolean getOpsMSGNotified() {

        return opsMSGNotified;
    }

    public void setOpsMSGNotified(Boolean opsMSGNotified) {
        this.opsMSGNotified = opsMSGNotified;
        // Notifies observers with property id 91 after storing, as the setters for the random
        // people, contact, new chat and new post settings do, each with its own id.
        notifyPropertyChanged(91);
    }

    public Boolean getRandomPeopleNotified() {

        return randomPeopleNotified;
    }

    public void setRandomPeopleNotified(Boolean randomPeopleNotified) {
        this.randomPeopleNotified = randomPeopleNotified;
        notifyPropertyChanged(97);
    }

    public Boolean getContactNotified() {
        return contactNotified;
    }

    public void setContactNotified(Boolean contactNotified) {
        this.contactNotified = contactNotified;
        notifyPropertyChanged(21);
    }

    public Boolean getNewChatNotified() {
        return newChatNotified;
    }

    public void setNewChatNotified(Boolean newChatNotified) {
        this.newChatNotified = newChatNotified;
        notifyPropertyChanged(85);
    }

    public Boolean getAutoPlayWhenNotUsingWifi() {
        return autoPlayWhenNotUsingWifi;
    }

    /**
     * Unlike the neighbouring Boolean setters, it stores the value without notifying observers.
     */
    public void setAutoPlayWhenNotUsingWifi(Boolean autoPlayWhenNotUsingWifi) {
        this.autoPlayWhenNotUsingWifi = autoPlayWhenNotUsingWifi;
    }

    public Boolean getNewPostNotified() {

        return newPostNotified;

    }

    public void setNewPostNotified(Boolean newPostNotified) {
        this.newPostNotified = newPostNotified;
        notifyPropertyChanged(87);
    }

}
