/*
 * Supplies list rows for SearchUser items inside a MultiTypeAdapter. Each holder is inflated from
 * the user row layout and given the fragment-scoped image loader and the LiveData that follow taps
 * are posted to. A bind with no payloads goes through the base class as a full rebind. A bind with
 * payloads only refreshes the follow button from any SearchUser payloads.
 */
package com.welretra.radella.ui.user;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.SearchUser;
import com.welretra.radella.R;
import com.welretra.radella.feedmodel.Envelope;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.uikit.UrlImageView;

import java.util.List;

public class SearchUserAdapter extends MultiTypeAdapter.ItemProvider<SearchUserViewHolder, SearchUser> {
	private MutableLiveData<Envelope<SearchUser, FollowResult>> followResult;
	private UrlImageView.GlideConfig imageLoader;

	public SearchUserAdapter(Fragment fragment, MutableLiveData<Envelope<SearchUser, FollowResult>> followResult) {
		this.followResult = followResult;
		this.imageLoader = UrlImageView.GlideConfig.forFragment(fragment);
	}

	@Override
	public boolean accepts(Object item) {
		return item instanceof SearchUser;
	}

	@Override
	public SearchUserViewHolder createViewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		SearchUserViewHolder holder = new SearchUserViewHolder(
			inflater.inflate(R.layout.search_user_row, parent, false),
			imageLoader
		);
		// The holder posts follow taps straight into this LiveData, so every row built here
		// reports to the same observer supplied by the fragment.
		holder.followResult = followResult;
		return holder;
	}

	@Override
	public void onBind(SearchUser data, SearchUserViewHolder holder, int position) {
		holder.bind(data);
	}

	@Override
	public void bind(SearchUser data, SearchUserViewHolder holder, int position, List payloads) {
		// A null or empty payload list means a full rebind, so this defers to the base class with
		// no payloads.
		if (payloads == null || payloads.size() <= 0) {
			super.bind(data, holder, position, null);
			return;
		}
		// 只处理 SearchUser 类型的更新
		for (int i = payloads.size() - 1; i >= 0; i--) {
			Object payload = payloads.get(i);
			if (payload instanceof SearchUser) {
				holder.updateFollow((SearchUser) payload);
			}
		}
	}

	@Override
	public long getItemId(SearchUser item, int position) {
		// The id is the adapter position, so an item's id changes whenever items before it are
		// inserted or removed.
		return position;
	}
}
