package com.welretra.radella.ui.home.search.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.IdentitiesAndChannels;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.ui.home.search.FollowContract;
import com.welretra.radella.ui.home.search.SearchResultAdapter;
import com.welretra.radella.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.locale.ToastUtil;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A list tab of the discovery screen: the identities or channels that the identity and channel
 * search (searchIdentitiesAndChannels, with no keyword: all of them) finds, each row with its
 * follow button, as the search's more-results screen shows them.
 */
abstract class DiscoveryListFragment extends Fragment implements FollowContract.View2 {

    private final ArrayList<Object> results = new ArrayList<>();
    protected RecyclerView list;

    /** The rows of this tab in a search result. */
    protected abstract List<?> rows(IdentitiesAndChannels found);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new SearchResultAdapter(results, this));
        load();
        return list;
    }

    protected String identityId() {
        return String.valueOf(UserSessionManager.getInstance(requireContext()).getUserId());
    }

    protected void load() {
        ApiService2.getInstance().searchIdentitiesAndChannels(identityId(), "", "0", "50").enqueue(new ApiCallback<IdentitiesAndChannels>() {
            @Override
            public void onSuccess(IdentitiesAndChannels found) {
                results.clear();
                results.addAll(rows(found));
                list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.showToast(getActivity(), message);
            }
        });
    }

    @Override
    public void onPlaceholder() {
    }

    @Override
    public void toggleUserFollow(final UserInfoOtherBean bean) {
        UserInfoOtherBean wanted = new UserInfoOtherBean();
        wanted.setFollowed(!bean.isFollowed());
        ApiService2.getInstance().updateUserFollow(identityId(), bean.getIdentity().getId(), wanted).enqueue(new ApiCallback<UserInfoOtherBean>() {
            @Override
            public void onSuccess(UserInfoOtherBean data) {
                bean.setFollowed(data.isFollowed());
                list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.showToast(getActivity(), message);
            }
        });
    }

    @Override
    public void toggleChannelFollow(final ChannelDetailBean channel) {
        final boolean follow = !Boolean.TRUE.equals(channel.getFollowed());
        ApiCallback<Void> done = new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                channel.setFollowed(follow);
                list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.showToast(getActivity(), message);
            }
        };
        String channelId = channel.getChannel().getId();
        if (follow) {
            ApiService2.getInstance().followChannel(channelId, RequestBody.create(MediaType.parse("text/plain"),
                    AppUtils.formatIdentity(identityId()) + "\n")).enqueue(done);
        } else {
            ApiService2.getInstance().unfollowChannel(channelId, identityId()).enqueue(done);
        }
    }
}
