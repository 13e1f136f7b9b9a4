package com.welretra.radella.model.event;

import com.welretra.radella.model.bean.ImageBean;

/**
 * Carries the chosen ImageBean, which stays null until setRatioRect is called.
 */
public class ChooseBgEvent {
    private ImageBean ratioRect;


    public ImageBean getRatioRect() {
        return ratioRect;
    }

    public void setRatioRect(ImageBean ratioRect) {
        this.ratioRect = ratioRect;
    }
}
