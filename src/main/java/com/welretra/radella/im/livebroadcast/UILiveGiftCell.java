/*
 * One gift tile that shows a gift's icon and coin price. It keeps the gift so UILiveGiftPageView
 * can report it when the tile is tapped.
 */
package com.welretra.radella.im.livebroadcast;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sytavik.welretra.protocol.model.GiftDescription;
import com.welretra.radella.im.ImResources.IdResources;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UrlImageView.GlideConfig;

public class UILiveGiftCell extends ConstraintLayout {

    private UrlImageView iconImage;
    private TextView coinLabel;
    private GiftDescription gift;

    public UILiveGiftCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public GiftDescription getGift() {
        return gift;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconImage = findViewById(IdResources.imageView);
        coinLabel = findViewById(IdResources.coinLabel);
    }

    /**
     * A null gift is stored, but the previous icon and price stay on screen. UILiveGiftPageView
     * hides unused tiles instead.
     */
    public void setGift(GiftDescription gift) {
        this.gift = gift;
        if (gift != null) {
            iconImage.setStringUrl(gift.iconUr);
            coinLabel.setText(gift.giveCoin + "");
        }
    }


    /**
     * Must be called after inflation, since iconImage is assigned in onFinishInflate.
     */
    public void setGlideRes(GlideConfig config) {
        iconImage.glideConfig = config;
    }


}//class UILiveGiftCell
