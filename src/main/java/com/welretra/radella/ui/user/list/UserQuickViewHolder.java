/*
 * Row holder for one user. It fills in avatar, nickname, distance, gender/age, fans and country
 * tags, description, follow button, up to two post previews and a menu button. Whether the button,
 * previews and menu show is decided by the shared QuickViewActions. Clicks become LiveData events
 * on viewModel, which UserActionBinder handles. viewModel and actions are public fields set by
 * UserListAdapter and must be set before bind or any click.
 */
package com.welretra.radella.ui.user.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.NearbyUser;
import com.sytavik.welretra.protocol.model.PostDetailParam;
import com.sytavik.welretra.protocol.model.PostSnapshotInfo;
import com.sytavik.welretra.protocol.model.UserWithQuickView;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.drawable.DrawableFactory;
import com.welretra.radella.util.DateUtils;
import com.welretra.radella.util.FansFormatter;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserNicknameView;
import com.welretra.uikit.UserPortraitView;

import java.lang.ref.WeakReference;

public class UserQuickViewHolder extends RecyclerView.ViewHolder {

    public UserListViewModel viewModel;
    private UserPortraitView portraitView;
    private UserNicknameView nicknameView;
    private TextView distanceTimeView;
    private Button followButton;
    private TextView descriptionView;
    private TextView sexAgeView;
    private TextView fansCountView;
    private TextView countryView;

    private View quickViewLayout;
    private UrlImageView firstPostImage;
    private View firstPostCover;
    private UrlImageView secondPostImage;
    private View secondPostCover;
    private ImageView popupMenuButton;

    private BaseUser user;
    private boolean isSelf;

    public QuickViewActions actions;

    public UserQuickViewHolder(View view) {
        super(view);
        // Views are looked up and click listeners attached once per holder; bind only updates
        // their content.
        bindViews();
    }

    private void bindViews() {
        portraitView = itemView.findViewById(R.id.icon);
        nicknameView = itemView.findViewById(R.id.nickname);
        distanceTimeView = itemView.findViewById(R.id.distance_time);
        followButton = itemView.findViewById(R.id.follow_button);
        descriptionView = itemView.findViewById(R.id.description);
        sexAgeView = itemView.findViewById(R.id.sex_age);
        fansCountView = itemView.findViewById(R.id.fansCount);
        countryView = itemView.findViewById(R.id.country);
        quickViewLayout = itemView.findViewById(R.id.quickview);
        firstPostImage = itemView.findViewById(R.id.firstPostImage);
        firstPostCover = itemView.findViewById(R.id.firstPostCover);
        secondPostImage = itemView.findViewById(R.id.secondPostImage);
        secondPostCover = itemView.findViewById(R.id.secondPostCover);
        popupMenuButton = itemView.findViewById(R.id.popup_menu);

        portraitView.glideConfig = UrlImageView.GlideConfig.forContext(itemView.getContext());
        firstPostImage.glideConfig = UrlImageView.GlideConfig.forContext(itemView.getContext());
        secondPostImage.glideConfig = UrlImageView.GlideConfig.forContext(itemView.getContext());

        // Fixed tag colours with corner radius 4. The gender/age tag gets its colour per bind
        // because it depends on the user.
        countryView.setBackground(getTagBackground(4, R.color.bg_red_FF342A));
        fansCountView.setBackground(getTagBackground(4, R.color.bg_yellow_FFB700));

        // A tap anywhere on the row opens the profile, with the portrait as the transition view.
        itemView.setOnClickListener( v -> onAvatarClick(portraitView));
        followButton.setOnClickListener( v -> onFollowClick());
        firstPostImage.setOnClickListener(v -> onFirstPostClick());
        secondPostImage.setOnClickListener(v -> onSecondPostClick());
        popupMenuButton.setOnClickListener(v -> onMenuClick());
    }

    private String getCountry() {
        return user.country;
    }

    private String getFansCountText() {
        return FansFormatter.formatFansCount(itemView.getContext(), user.fanscount, true);
    }

    private UserWithQuickView getQuickViewUser() {
        if (user instanceof UserWithQuickView) {
            return (UserWithQuickView) user;
        } else {
            return null;
        }
    }

    private void onFollowClick() {
        // onFollowClicked relabels the button before the event is posted, so the label changes at once,
        // before any request is sent.
        actions.onFollowClicked(user, followButton);
        // Posts the current adapter position, which may be -1; UserActionBinder clamps it.
        viewModel.followClicks.setValue(new androidx.core.util.Pair<>(user, getItemPosition()));
    }

    private void onMenuClick() {
        viewModel.menuClicks.setValue(new androidx.core.util.Pair<>(user, getItemPosition()));
    }

    private void onFirstPostClick() {
        openPost(0);
    }

    private void onSecondPostClick() {
        openPost(1);
    }

    /**
     * Only NearbyUser rows show distance and relative time, joined by two spaces; other rows hide
     * the view.
     */
    private void bindDistance() {
        if (user instanceof NearbyUser) {
            distanceTimeView.setVisibility(View.VISIBLE);
            NearbyUser nearbyUser = (NearbyUser) user;
            String text = String.format("%s  %s",
                    FansFormatter.formatDistance(itemView.getContext(), nearbyUser.distance),
                    DateUtils.formatRelativeTimeLocalized(itemView.getContext(), nearbyUser.pasttime));
            distanceTimeView.setText(text);
        } else {
            distanceTimeView.setVisibility(View.GONE);
        }
    }

    private void bindCountry() {
        // Hidden when country is null or empty.
        if (user.country == null || user.country.length() == 0) {
            countryView.setVisibility(View.GONE);
        } else {
            countryView.setVisibility(View.VISIBLE);
            countryView.setText(getCountry());
        }
    }

    private void bindPopupMenu() {
        if (actions.isMenuVisible(itemView.getContext(), user)) {
            popupMenuButton.setVisibility(View.VISIBLE);
        } else {
            popupMenuButton.setVisibility(View.GONE);
        }
    }

    public static UserQuickViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quick_view_user, parent, false);
        return new UserQuickViewHolder(view);
    }

    /**
     * An icon id of 0 means no drawable is set. Bounds are set because setCompoundDrawables,
     * unlike the WithIntrinsicBounds variant, draws nothing without them.
     */
    private void bindGenderAndAge() {
        int icon = FansFormatter.getGenderWhiteIcon(user.gender);
        Drawable drawable =null;
        if(icon!= 0) {
            drawable = itemView.getResources().getDrawable(icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }

        int color = R.color.bg_purple_7b489d;
        // Gender 1 gives blue and 2 gives pink; any other value keeps the purple default.
        switch (user.gender) {
            case 1:
                color = R.color.bg_blue_0578FF;
                break;
            case 2:
                color = R.color.bg_pink_FF97B5;
                break;
        }
        sexAgeView.setBackground(getTagBackground(2, color));
        sexAgeView.setCompoundDrawables(drawable, null, null, null);
        sexAgeView.setCompoundDrawablePadding(4);
        sexAgeView.setText(user.age);
    }

    private void onAvatarClick(View target) {
        viewModel.avatarClicks.setValue(androidx.core.util.Pair.create(user.userid, new WeakReference<> (target)));
    }

    /**
     * Returns RecyclerView.NO_POSITION (-1) while the holder is not bound to an adapter position.
     */
    public int getItemPosition() {
        return getAdapterPosition();
    }

    protected void bindSynopsis() {
        if (user.synopsis == null || user.synopsis.length() == 0) {
            // Empty or null synopsis falls back to a fixed string.
            descriptionView.setText(R.string.empty_user_description);
        } else {
            descriptionView.setText(user.synopsis);
        }
    }

    /**
     * Also called alone by UserListAdapter for payload refreshes, so it relies on user having been
     * set by an earlier bind.
     */
    public void bindFollowButton() {
        actions.onBindButton(user, followButton);
    }

    public void bindPostPreviews() {
        UserWithQuickView quickViewUser = getQuickViewUser();
        // Shown only when actions allow it and the user has at least one post. For example, a list
        // of size 1 shows the first image and hides the second image and its cover.
        if (actions.isQuickViewVisible(quickViewUser) && quickViewUser != null
                && quickViewUser.postlist != null && quickViewUser.postlist.size() != 0) {
            quickViewLayout.setVisibility(View.VISIBLE);
            firstPostImage.setVisibility(View.VISIBLE);
            firstPostImage.setStringUrl(quickViewUser.postlist.get(0).thumbimageurl);
            bindPostThumb(firstPostCover, quickViewUser.postlist.get(0));
            if (quickViewUser.postlist.size() > 1) {
                secondPostImage.setVisibility(View.VISIBLE);
                secondPostImage.setStringUrl(quickViewUser.postlist.get(1).thumbimageurl);
                bindPostThumb(secondPostCover, quickViewUser.postlist.get(1));
            } else {
                secondPostImage.setVisibility(View.GONE);
                bindPostThumb(secondPostCover, null);
            }
        } else {
            // Only the outer layout is hidden; the inner views keep their state from the last time
            // previews were shown.
            quickViewLayout.setVisibility(View.GONE);
        }
    }

    private Drawable getTagBackground(int radius, int bgcolor) {
        int color = itemView.getContext().getResources().getColor(bgcolor);
        return DrawableFactory.createRoundRectDrawable(itemView.getContext(), radius, color);
    }

    /**
     * Does nothing for users without previews; postIndex 1 is only clickable when the second image
     * is visible.
     */
    private void openPost(int postIndex) {
        UserWithQuickView quickViewUser = getQuickViewUser();
        if (quickViewUser != null) {
            PostDetailParam detailParam = new PostDetailParam(quickViewUser.postlist.get(postIndex).postid, user.userid);
            viewModel.postClicks.setValue(detailParam);
        }
    }

    public void bind(BaseUser user) {
        // Set first because every bind helper reads the user field.
        this.user = user;
        this.isSelf = UserSessionManager.getInstance(itemView.getContext()).getUserId() == user.userid;

        portraitView.bindUser(user.userid, user.headicon);
        nicknameView.bindUser(user.userid, user.nickname);
        bindDistance();
        bindFollowButton();
        bindSynopsis();
        bindGenderAndAge();
        fansCountView.setText(getFansCountText());
        bindCountry();
        bindPostPreviews();
        bindPopupMenu();
    }

    private void bindPostThumb(View postCoverView, PostSnapshotInfo postInfo) {
        if (postInfo == null) {
            postCoverView.setVisibility(View.GONE);
            return;
        }
        postCoverView.setVisibility(View.VISIBLE);
        // Type 1 shows a play button; other types show the content count, left blank when it is 0.
        if (postInfo.type == 1) {
            postCoverView.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
            postCoverView.findViewById(R.id.image_num).setVisibility(View.GONE);
        } else {
            postCoverView.findViewById(R.id.play_button).setVisibility(View.GONE);
            TextView numberTextView = postCoverView.findViewById(R.id.image_num);
            numberTextView.setVisibility(View.VISIBLE);
            if (postInfo.contentnum != 0) {
                numberTextView.setText(String.valueOf(postInfo.contentnum));
            } else {
                numberTextView.setText("");
            }
        }
    }

    /**
     * Per-row follow-button behaviour: onBindButton sets visibility and label, and onFollowClicked
     * runs before the click event is posted.
     */
    public interface FollowButtonCallbacks {
        void onBindButton(BaseUser user, Button button);

        void onFollowClicked(BaseUser user, Button button);
    }

    public interface QuickViewVisibilityCheck {
        boolean isQuickViewVisible(UserWithQuickView quickView);
    }

    public interface ContextVisibilityCheck {
        boolean isMenuVisible(Context context, BaseUser user);
    }

    /**
     * The single object a holder consults for button, preview and menu decisions;
     * CompositeQuickViewActions is the implementation built by FollowButtonFactory.
     */
    public interface QuickViewActions extends FollowButtonCallbacks, QuickViewVisibilityCheck, ContextVisibilityCheck {
    }
}
