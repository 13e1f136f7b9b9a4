/*
 * Row view that shows one live-room contributor. The contributor list rows, both list headers and
 * the pinned current-user cell all use it. onFinishInflate looks up every subview, and a layout
 * may leave some of them out; the null checks let one class serve all these layouts.
 * setLiveContributor fills the avatar, name, coins, rank number and gender icon, while bind fills
 * the room total and date labels when the layout has them.
 */
package com.welretra.radella.im.livebroadcast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sytavik.welretra.protocol.model.LiveTopList.LiveContributor;
import com.welretra.radella.im.ImResources.GenderResources;
import com.welretra.radella.im.ImResources.IdResources;
import com.welretra.uikit.UrlImageView.GlideConfig;
import com.welretra.uikit.UserNicknameView;
import com.welretra.uikit.UserPortraitView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UILiveContributorCell extends ConstraintLayout {

    private TextView totalCoinLabel;
    private TextView dateLabel;
    private UserPortraitView portraitView;
    private UserNicknameView nameLabel;
    private ImageView genderView;
    private TextView coinLabel;
    private TextView numberLabel;
    private View tipImgView;

    private LiveContributor liveContributor;


    /**
     * Examples: 999 gives "999", 1000 gives "1.0k", and 12345 gives "12.3k". Locale.US keeps the
     * decimal separator a period whatever the device language.
     */
    private String formatCoins(long coins) {
        if (coins < 1000) {
            return "" + coins;
        } else {
            return String.format(Locale.US, "%.1fk", coins / 1000.f);
        }
    }


    /**
     * Maps 1 to the male icon and 2 to the female icon. Any other value gives 0, which
     * setLiveContributor treats as "hide the icon".
     */
    private int genderRes (int gender) {
        switch (gender) {
            case 1:
                return GenderResources.gender_male;
            case 2:
                return GenderResources.gender_female;
        }
        return 0;
    }


    public UILiveContributorCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Each label is optional in the layout. The date uses the device's default time zone and
     * renders as, for example, "2021-03-04 18:05" for the given millis.
     */
    public void bind(long totalCoins, long dateMillis) {
        if (totalCoinLabel != null) {
            totalCoinLabel.setText(formatCoins(totalCoins));
        }
        if (dateLabel != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date(dateMillis);
            dateLabel.setText(df.format(date));
        }
    }//bind()


    public LiveContributor getLiveContributor() {
        return liveContributor;
    }

    /**
     * Turns on both ornament flags with the default style. ContributorListFragment calls this only
     * for the top-contributor header.
     */
    public void refreshAvatar() {
        portraitView.setOrnamentFlags(true, true);
        portraitView.useDefaultOrnamentStyle();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // findViewById returns null for ids that the inflated layout lacks. That is why
        // totalCoinLabel, dateLabel, numberLabel and tipImgView are null-checked before use.
        totalCoinLabel = findViewById(IdResources.totalCoinLabel);
        dateLabel = findViewById(IdResources.dateLabel);
        portraitView = findViewById(IdResources.portraitView);
        nameLabel= findViewById(IdResources.nameLabel);
        genderView= findViewById(IdResources.genderView);
        coinLabel= findViewById(IdResources.coinLabel);
        numberLabel= findViewById(IdResources.numberLabel);
        tipImgView = findViewById(IdResources.tipImgView);
    }


    /**
     * Must be called after inflation, because portraitView is assigned in onFinishInflate.
     */
    public void setGlideRes(GlideConfig config) {
        portraitView.glideConfig = config;
    }


    /**
     * The contributor is stored even when it is null or the cell is not inflated yet, so click
     * handlers can read it through getLiveContributor. Views update only when both are present.
     */
    public void setLiveContributor(LiveContributor liveContributor) {
        this.liveContributor = liveContributor;
        if (liveContributor == null || portraitView == null) {
            return;
        }
        portraitView.bindUser(liveContributor.uid, liveContributor.thumbAvatarUrl);
        nameLabel.bindUser(liveContributor.uid, liveContributor.name);
        coinLabel.setText(formatCoins(liveContributor.contributedCoins));
        if (numberLabel != null) {
            // Shows the rank only when it is positive: 3 shows "3", and 0 or less shows an empty
            // label.
            numberLabel.setText(liveContributor.sortedNumber > 0 ?
                    "" + liveContributor.sortedNumber : "");
        }

        int genderRes = genderRes(liveContributor.gender);
        genderView.setImageResource(genderRes);
        genderView.setVisibility(genderRes == 0 ? GONE : VISIBLE);
    }


    public void setOnClickTipImgView (OnClickListener onClickListener) {
        if (null != tipImgView) {
            tipImgView.setOnClickListener(onClickListener);
        }
    }
}
