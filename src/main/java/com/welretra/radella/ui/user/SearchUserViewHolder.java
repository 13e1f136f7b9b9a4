/*
 * Renders one searched user as a row with portrait, name, country, sex/age badge, fan count,
 * description and follow button, and opens the user's profile when the row is tapped. bind fills
 * every view for a full rebind, while updateFollow refreshes only the follow button for payload
 * updates. A follow tap sends no request here. The holder posts the user and its adapter position
 * to followResult, which the adapter sets right after construction.
 */
package com.welretra.radella.ui.user;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.cache.BlockManager;

import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.SearchUser;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.feedmodel.Envelope;
import com.welretra.radella.drawable.DrawableFactory;
import com.welretra.radella.util.DensityUtils;
import com.welretra.radella.util.FansFormatter;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

public class SearchUserViewHolder extends RecyclerView.ViewHolder {
	private UserPortraitView portrait;
	private TextView nameView;
	private TextView countryView;
	private TextView descView;
	private TextView sexAgeView;
	private TextView fanCountView;
	private TextView followButton;

	/**
	 * Must be set before the first follow tap, because the click handler calls setValue on it
	 * without a check.
	 */
	public MutableLiveData<Envelope<SearchUser, FollowResult>> followResult;

	public SearchUserViewHolder(View itemView, UrlImageView.GlideConfig imageLoader) {
		super(itemView);
		portrait = itemView.findViewById(R.id.user_portrait);
		portrait.glideConfig = imageLoader;
		portrait.setBorder(Color.WHITE, DensityUtils.dpToPx(itemView.getContext(), 1.0F));
		portrait.setEnableBorder(true);
		nameView = itemView.findViewById(R.id.name);
		countryView = itemView.findViewById(R.id.country);
		sexAgeView = itemView.findViewById(R.id.sex_age);
		fanCountView = itemView.findViewById(R.id.fan_count);

		// The country and fan-count badges get fixed backgrounds once. The sex/age badge is
		// rebuilt on every bind because its color depends on gender.
		countryView.setBackground(createBadgeDrawable(2, R.color.bg_red_FF342A));
		fanCountView.setBackground(createBadgeDrawable(2, R.color.bg_yellow_FFB700));

		followButton = itemView.findViewById(R.id.follow);
		descView = itemView.findViewById(R.id.desc);
	}

	private Drawable createBadgeDrawable(int radius, int color) {
		// The argument is a color resource id, such as R.color.bg_red_FF342A, which is resolved
		// against the item view's resources.
		int bgColor = itemView.getContext().getResources().getColor(color);
		return DrawableFactory.createRoundRectDrawable(itemView.getContext(), radius, bgColor);
	}

	public void bind(SearchUser user) {
		portrait.bindUser(user.userid, user.headicon);
		nameView.setText(user.nickname);
		fanCountView.setText(FansFormatter.formatFansCount(itemView.getContext(), user.fanscount, true));

		if (TextUtils.isEmpty(user.country)) {
			countryView.setVisibility(View.GONE);
		} else {
			countryView.setText(user.country);
			countryView.setVisibility(View.VISIBLE);
		}

		// Gender 1 picks the male icon and 2 the female icon. Any other value leaves 0, which
		// clears the start drawable when it is applied below.
		int genderResId = 0;
		if (user.gender == 1) {
			genderResId = R.mipmap.gender_male_white;
		} else if (user.gender == 2) {
			genderResId = R.mipmap.gender_female_white;
		}
		sexAgeView.setText(user.age);
		// With a gender icon the text is aligned to start beside the icon. With no known gender it
		// is centered on a purple badge.
		if (user.gender == 1) {
			sexAgeView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			sexAgeView.setBackground(createBadgeDrawable(2, R.color.bg_blue_0578FF));
		} else if (user.gender == 2) {
			sexAgeView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			sexAgeView.setBackground(createBadgeDrawable(2, R.color.bg_pink_FF97B5));
		} else {
			sexAgeView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			sexAgeView.setBackground(createBadgeDrawable(2, R.color.bg_purple_7b489d));
		}
		sexAgeView.setCompoundDrawablesRelativeWithIntrinsicBounds(genderResId, 0, 0, 0);
		// Visibility is reset on every bind. An empty synopsis falls back to a placeholder string,
		// so the description line is never blank.
		descView.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(user.synopsis)) {
			descView.setText(R.string.empty_user_description);
		} else {
			descView.setText(user.synopsis);
		}
		updateFollowButton(user);
		// The listener is set again on every bind so a recycled row opens the current user's
		// profile.
		itemView.setOnClickListener((v) -> {
			openProfile(user.userid);
		});
	}

	public void updateFollow(SearchUser user) {
		updateFollowButton(user);
	}

	private void updateFollowButton(SearchUser user) {
		// The button is hidden for the signed-in user's own row and for blocked users. Its
		// listener is also cleared, so a recycled row cannot fire a follow left over from an
		// earlier user.
		if (user.userid == UserSessionManager.getInstance(itemView.getContext()).getUserId()
				|| BlockManager.getInstance().isBlocked(user.userid)) {
			//永远不展示关注按钮
			followButton.setVisibility(View.GONE);
			followButton.setOnClickListener(null);
			return;
		}
		if (user.isfollow == 0) {
			followButton.setVisibility(View.VISIBLE);
			followButton.setText(R.string.cell_follow);
			followButton.setOnClickListener(v -> {
				// The position is read when the button is tapped rather than at bind time, since
				// rows may have moved. NO_POSITION means the holder is no longer bound, and the
				// tap is ignored.
				int position = getAdapterPosition();
				if (position == RecyclerView.NO_POSITION) {
					return;
				}
				// The tap stops here unless LoginGuard.runIfLoggedIn returns true.
				if (!LoginGuard.runIfLoggedIn(followButton, true, null)) {
					return;
				}
				// The label switches to the done text at once, before any server reply. Sending
				// the follow request is left to whoever observes followResult, which receives the
				// user and the position.
				followButton.setText(R.string.search_user_follow_done);
				followResult.setValue(Envelope.of(user, position));
			});
		} else {
			// Already-followed users get the no-follow text, but the button is hidden as well.
			followButton.setText(R.string.search_user_no_follow);
			followButton.setVisibility(View.GONE);
			followButton.setOnClickListener(null);
		}
	}

	private void openProfile(long userId) {
		UserMainActivity.launchWithTransition(itemView, portrait, userId);
	}
}
