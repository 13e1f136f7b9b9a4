package com.welretra.radella.model.event;

import com.welretra.radella.model.bean.ImageBean;

/**
 * Carries the chosen ImageBean, which stays null until setBackgroundImage is called.
 */
public class ChooseBgEvent {
    private ImageBean backgroundImage;


    public ImageBean getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(ImageBean backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
}
