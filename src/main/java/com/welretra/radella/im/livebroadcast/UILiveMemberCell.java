/*
 * Row view for one member of a live room. It shows the avatar, name, gender icon and how long ago
 * the member started. An optional invite button passes the bound member to inviteListener.
 * Subviews are looked up in onFinishInflate, and setLiveMember fills them from a LiveMember.
 */
package com.welretra.radella.im.livebroadcast;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sytavik.welretra.protocol.model.LiveMember;
import com.welretra.radella.im.ImResources.GenderResources;
import com.welretra.radella.im.ImResources.IdResources;
import com.welretra.radella.im.ImResources.StringResources;
import com.welretra.uikit.UrlImageView.GlideConfig;
import com.welretra.uikit.UserNicknameView;
import com.welretra.uikit.UserPortraitView;

public class UILiveMemberCell extends LinearLayout {

    private UserPortraitView portraitView;
    private UserNicknameView nameLabel;

    private Button inviteButton;
    private ImageView genderView;
    private TextView startTimeLabel;

    private LiveMember liveMember;

    /**
     * When null, invite taps do nothing.
     */
    public OnInviteListener inviteListener;

    public UILiveMemberCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Same mapping as in the contributor cell: 1 is male, 2 is female, and anything else gives 0,
     * so the icon is hidden.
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

    public LiveMember getLiveMember() {
        return liveMember;
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        portraitView = findViewById(IdResources.portraitView);
        nameLabel = findViewById(IdResources.nameLabel);
        genderView = findViewById(IdResources.genderView);
        startTimeLabel = findViewById(IdResources.dateLabel);
        inviteButton = findViewById(IdResources.inviteBtn);
        // The invite button exists only in some layouts, so the click handler is attached only
        // when it is present.
        if (inviteButton != null) {
            inviteButton.setOnClickListener(this::onInviteClick);
        }
    }


    public void setGlideRes(GlideConfig config) {
        portraitView.glideConfig = config;
    }


    public void setInviteBtnVisible(boolean visible) {
        if (inviteButton != null) {
            inviteButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }



    /**
     * The member is stored even when it is null or the cell is not inflated yet, so onInviteClick
     * and getLiveMember see it. Views update only when both are present.
     */
    public void setLiveMember(LiveMember liveMember) {
        this.liveMember = liveMember;
        if (liveMember == null || portraitView == null) {
            return;
        }

        portraitView.bindUser(liveMember.uid, liveMember.thumbavatarurl);
        nameLabel.bindUser(liveMember.uid, liveMember.name);

        int genderRes = genderRes(liveMember.gender);
        genderView.setImageResource(genderRes);
        genderView.setVisibility(genderRes == 0 ? GONE :VISIBLE);

        startTimeLabel.setText(formatStartTime(liveMember.startAtTime));
    }


    /**
     * Example: a start 45 minutes ago gives 2,700,000 ms, then 45 minutes, shown with the minutes
     * unit. A start 150 minutes ago reaches 2 hours by integer division. A start time in the
     * future is clamped to 0, and zero or negative millis give an empty label.
     */
    private String formatStartTime(long millis) {
        if (millis <= 0) {
            return "";
        }
        long diff = System.currentTimeMillis() - millis;
        diff = Math.max(diff, 0);
        int res = StringResources.live_mins;
        diff /= 1000*60;//minutes
        if (diff < 60) {
            return formatDuration(diff, res);
        }
        diff /= 60;//hours
        res = StringResources.live_hours;
        return formatDuration(diff, res);
    }

    /**
     * Writes the number, a space, then the localized unit string.
     */
    private String formatDuration(long duration, int unitRes) {
        Resources res = getResources();
        return duration + " " + res.getString(unitRes);
    }


    /**
     * Passes the member bound at tap time, which can be null if setLiveMember was never called
     * with one.
     */
    public void onInviteClick(View view) {
        if (inviteListener != null) {
            inviteListener.onInvite(liveMember);
        }
    }

    public static interface OnInviteListener {
        void onInvite(LiveMember member);
    }


}//class UILiveMemberCell
