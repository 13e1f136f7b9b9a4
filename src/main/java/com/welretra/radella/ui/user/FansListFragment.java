/*
 * Shows the users who follow a given user, loaded page by page through a paged view model. The
 * fragment's public userId is copied into the view model during initView, and
 * FansListViewModel.requestPage sends it with every fan-list request. The row adapter and the
 * follow action binder are both given the same UserListViewModel, which the view model owns.
 * followEnabled chooses which follow actions the rows get.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.network.api.ApiClient;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.FansListParam;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.UserWithQuickView;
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

public class FansListFragment extends BaseListFragment<UserWithQuickView, FansListFragment.FansListViewModel> {

    /**
     * Read only in configureAdapter, so changing it after the adapter is configured does not
     * change the row actions.
     */
    public boolean followEnabled = true;
    public long userId;

    private UserActionBinder actionBinder;

    @Override
    protected void configureAdapter(MultiTypeAdapter adapter) {
        UserListAdapter listAdapter = new UserListAdapter();
        listAdapter.group = getViewModel().userListViewModel;
        listAdapter.actions = FollowButtonFactory.createActionsWithFlag(followEnabled);
        adapter.register(listAdapter);
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Load-more and the footer are turned off, so the list shows no footer row.
        recyclerView.setLoadEnabled(false);
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        DividerDecoration divider = ListDividerFactory.createDivider(requireContext());
        // Hiding the last divider avoids drawing a line under the final row.
        divider.hideLastDivider();
        recyclerView.getInternalRecyclerView().addItemDecoration(divider);
        // Hands the target user to the view model, where requestPage reads it for each page; until
        // this runs, the view model's userId keeps its default of 0.
        getViewModel().userId = userId;

        actionBinder = FollowActions.createFollowBinder(this, getViewModel().userListViewModel);
    }

    @Override
    protected Class<FansListViewModel> getViewModelClass() {
        return FansListViewModel.class;
    }

    public static class FansListViewModel extends PagedViewModel<UserWithQuickView> {
        public long userId;
        /**
         * Created once in the constructor; the adapter and the follow binder both take this
         * instance, so they work on the same object.
         */
        public UserListViewModel userListViewModel;

        public FansListViewModel(@NonNull Application application) {
            super(application);
            userListViewModel = new UserListViewModel();
        }

        @Override
        public Observable<MResponse<PageData<UserWithQuickView>>> requestPage(int pageIndex) {
            // Every page request carries the same userId, and only the page index changes between
            // calls.
            FansListParam param = new FansListParam(userId);
            param.pageindex = pageIndex;
            return ApiClient.getService().fetchFansList(param);
        }
    }
}
