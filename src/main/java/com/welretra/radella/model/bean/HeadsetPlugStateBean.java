/*
 * Carries a single isSpeaker flag, set at construction and changeable later through setSpeaker.
 */
package com.welretra.radella.model.bean;

public class HeadsetPlugStateBean {
    private boolean isSpeaker;

    public HeadsetPlugStateBean(boolean isSpeaker) {
        this.isSpeaker = isSpeaker;
    }

    public boolean isSpeaker() {
        return isSpeaker;
    }

    public void setSpeaker(boolean speaker) {
        isSpeaker = speaker;
    }
}
