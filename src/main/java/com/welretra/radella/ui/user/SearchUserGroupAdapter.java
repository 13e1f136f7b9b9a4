/*
 * Shows a SearchUserList as one row of up to six portrait avatars, each of which opens that user's
 * profile when tapped. The adapter inflates the group row with a fragment-scoped image loader. The
 * holder looks up its six portrait views once in its constructor and reuses them on every bind.
 * Binds that carry payloads are dropped, so the row only changes on a full rebind.
 */
package com.welretra.radella.ui.user;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.SearchUser;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.util.DensityUtils;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import java.util.ArrayList;
import java.util.List;

public class SearchUserGroupAdapter
	extends MultiTypeAdapter.ItemProvider<SearchUserGroupAdapter.SearchUserGroupViewHolder, SearchUserList> {

	private UrlImageView.GlideConfig imageLoader;

	public SearchUserGroupAdapter(Fragment fragment) {
		this.imageLoader = UrlImageView.GlideConfig.forFragment(fragment);
	}

	@Override
	public boolean accepts(Object item) {
		return item instanceof SearchUserList;
	}

	@Override
	public SearchUserGroupViewHolder createViewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return new SearchUserGroupViewHolder(
			inflater.inflate(R.layout.search_user_group_row, parent, false),
			imageLoader
		);
	}

	@Override
	public void onBind(SearchUserList data, SearchUserGroupViewHolder holder, int position) {
		holder.bind(data);
	}

	@Override
	public void bind(SearchUserList data, SearchUserGroupViewHolder holder, int position, List payloads) {
		if (payloads != null && payloads.size() > 0) {
			// ignore notify change
			return;
		}
		// Only a bind without payloads reaches the base class.
		super.bind(data, holder, position, null);
	}

	@Override
	public long getItemId(SearchUserList item, int position) {
		return position;
	}

	/**
	 * Each portrait slot gets its image loader and a 1dp white border once, at construction; bind
	 * later changes only its visibility, image and click target.
	 */
	public static class SearchUserGroupViewHolder extends RecyclerView.ViewHolder {
		private List<UserPortraitView> portraits = new ArrayList<>();
		private static final int PORTRAIT_COUNT = 6;
		/**
		 * Maps slot index to view id, so this order decides which user lands in which slot. It
		 * must hold PORTRAIT_COUNT entries, because the constructor indexes it up to that count.
		 */
		private static final int[] portraitIds = new int[PORTRAIT_COUNT];

		static {
			portraitIds[0] = R.id.u1;
			portraitIds[1] = R.id.u2;
			portraitIds[2] = R.id.u3;
			portraitIds[3] = R.id.u4;
			portraitIds[4] = R.id.u5;
			portraitIds[5] = R.id.u6;
		}

		public SearchUserGroupViewHolder(View itemView, UrlImageView.GlideConfig imageLoader) {
			super(itemView);
			for (int i = 0; i < PORTRAIT_COUNT; i++) {
				// Every id in portraitIds must exist in the group row layout, since the view found
				// here is used at once.
				UserPortraitView portrait = itemView.findViewById(portraitIds[i]);
				portrait.glideConfig = imageLoader;
				portrait.setBorder(Color.WHITE, DensityUtils.dpToPx(itemView.getContext(), 1.0F));
				portrait.setEnableBorder(true);
				portraits.add(portrait);
			}
		}

		public void bind(SearchUserList data) {
			for (int i = 0; i < PORTRAIT_COUNT; i++) {
				// Slots past the end of the list are made INVISIBLE rather than GONE, so they keep
				// their space and the shown portraits stay in place. For example, with 4 users
				// slots 0 to 3 are shown and slots 4 and 5 are hidden; users after the sixth are
				// never shown.
				if (i >= data.searchUsers.size()) {
					portraits.get(i).setVisibility(View.INVISIBLE);
				} else {
					UserPortraitView portrait = portraits.get(i);
					portrait.setVisibility(View.VISIBLE);
					final SearchUser user = data.searchUsers.get(i);
					portrait.bindUser(user.userid, user.headicon);
					// The listener is replaced on every bind and captures this bind's user, so a
					// recycled slot opens the profile of the user it now shows.
					portrait.setOnClickListener(v -> {
						UserMainActivity.launchWithTransition(portrait, portrait, user.userid);
					});
				}
			}
		}
	}
}
