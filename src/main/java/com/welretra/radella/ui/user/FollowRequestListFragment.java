/*
 * Lists users from follow-request pages, fetched by page index alone. The list setup matches the
 * fan list: load-more and the footer are off, and the last divider is hidden. The rows use the
 * default follow actions and a request binder, and both are given the UserListViewModel created by
 * FollowRequestViewModel.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.network.api.ApiClient;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.protocol.model.UserWithFollowRequest;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PagedViewModel;
import com.welretra.radella.ui.user.list.FollowActions;
import com.welretra.radella.ui.user.list.FollowButtonFactory;
import com.welretra.radella.ui.user.list.UserActionBinder;
import com.welretra.radella.ui.user.list.UserListAdapter;
import com.welretra.radella.ui.user.list.UserListViewModel;
import com.welretra.radella.util.ListDividerFactory;

import io.reactivex.Observable;

public class FollowRequestListFragment extends BaseListFragment<UserWithFollowRequest, FollowRequestListFragment.FollowRequestViewModel> {

    private UserActionBinder actionBinder;

    @Override
    protected void configureAdapter(MultiTypeAdapter adapter) {
        UserListAdapter listAdapter = new UserListAdapter();
        // No flag is involved here, so this list always uses the default action set.
        listAdapter.actions = FollowButtonFactory.createDefaultActions();
        listAdapter.group = getViewModel().userListViewModel;
        adapter.register(listAdapter);
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Load-more and the footer are disabled, as in the fan list.
        recyclerView.setLoadEnabled(false);
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        DividerDecoration divider = ListDividerFactory.createDivider(requireContext());
        divider.hideLastDivider();
        recyclerView.getInternalRecyclerView().addItemDecoration(divider);

        // Given the same UserListViewModel the adapter uses, so the row actions and the binder
        // share one instance.
        actionBinder = FollowActions.createRequestBinder(this, getViewModel().userListViewModel);
    }

    @Override
    protected Class<FollowRequestViewModel> getViewModelClass() {
        return FollowRequestViewModel.class;
    }

    public static class FollowRequestViewModel extends PagedViewModel<UserWithFollowRequest> {
        public UserListViewModel userListViewModel;
        public FollowRequestViewModel(@NonNull Application application) {
            super(application);
            userListViewModel = new UserListViewModel();
        }

        @Override
        public Observable<MResponse<PageData<UserWithFollowRequest>>> requestPage(int pageIndex) {
            // The request is built from the page index only and carries no user id or page size.
            PageParam param = new PageParam(pageIndex);
            return ApiClient.getService().fetchFollowRequests(param);
        }
    }
}
