/*
 * Shows one category of recommended users, chosen by an integer type and titled with a
 * caller-supplied name. launch() puts both values into the "/friend/recommenduser" route, and
 * onCreate injects them, sets the title and hands type to a RecommendUserListFragment. The
 * fragment copies type into its RecommendUserViewModel, whose requestPage sends it with each page
 * index to fetchRecommendUsersByType. Rows render through UserListAdapter with follow actions, and
 * a follow binder works on the same dataSource.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.RecommendUserByTypeParam;
import com.sytavik.welretra.protocol.model.UserWithQuickView;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PagedViewModel;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.user.list.FollowActions;
import com.welretra.radella.ui.user.list.FollowButtonFactory;
import com.welretra.radella.ui.user.list.UserActionBinder;
import com.welretra.radella.ui.user.list.UserListAdapter;
import com.welretra.radella.ui.user.list.UserListViewModel;
import com.welretra.radella.util.ListDividerFactory;

import app.network.api.ApiClient;
import io.reactivex.Observable;

@com.alibaba.android.arouter.facade.annotation.Route(path = "/friend/recommenduser")
public class PeopleRecommendUserActivity extends ToolbarActivity {
    @com.alibaba.android.arouter.facade.annotation.Autowired
    public int type;

    @com.alibaba.android.arouter.facade.annotation.Autowired
    public String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);

        setContentView(R.layout.activity_toolbar_with_placeholder);
        // The title is the "name" extra exactly as passed, so launching without it leaves the
        // title null.
        setTitle(name);
        setupToolbar(findViewById(R.id.toolbar));

        RecommendUserListFragment friendsListFragment = new RecommendUserListFragment();
        // The fragment has no arguments bundle, so type travels through this public field, which
        // initView reads later.
        friendsListFragment.type = type;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.place_holder, friendsListFragment)
                .commit();
    }

    public static void launch(int type, String name) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/friend/recommenduser")
                .withInt("type", type)
                .withString("name", name)
                .navigation();
    }

    public static class RecommendUserListFragment extends BaseListFragment<UserWithQuickView, RecommendUserViewModel> {
        private UserActionBinder helper;
        /**
         * Set by the hosting activity before the fragment is committed. initView forwards it to
         * the view model.
         */
        public int type;

        @Override
        protected void configureAdapter(MultiTypeAdapter adapter) {
            UserListAdapter userListAdapter = new UserListAdapter();
            userListAdapter.group = getViewModel().dataSource;
            userListAdapter.actions = FollowButtonFactory.createFollowActions();
            adapter.register(userListAdapter);
        }

        @Override
        protected void initView(View view, @Nullable Bundle savedInstanceState) {
            super.initView(view, savedInstanceState);
            // Forwards the category to the view model, which puts it into every page request.
            getViewModel().type = type;
            // Load-more is off and the footer is removed, and hideLastDivider below leaves no line
            // under the last row.
            recyclerView.setLoadEnabled(false);
            recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);


            DividerDecoration divider = ListDividerFactory.createDivider(getContext());
            divider.hideLastDivider();
            recyclerView.getInternalRecyclerView().addItemDecoration(divider);

            // The binder is kept in a field so it stays referenced for the fragment's life. It
            // acts on the same dataSource the adapter reads.
            helper = FollowActions.createFollowBinder(this, getViewModel().dataSource);
        }

        @Override
        protected Class<RecommendUserViewModel> getViewModelClass() {
            return RecommendUserViewModel.class;
        }
    }

    public static class RecommendUserViewModel extends PagedViewModel<UserWithQuickView> {
        public UserListViewModel dataSource = new UserListViewModel();

        /**
         * Stays 0 until the fragment's initView sets it.
         */
        public int type;

        public RecommendUserViewModel(@NonNull Application application) {
            super(application);
        }

        @Override
        public Observable<MResponse<PageData<UserWithQuickView>>> requestPage(int pageindex) {
            // A fresh param on each call carries the current type and the page index that
            // PagedViewModel asks for.
            RecommendUserByTypeParam param = new RecommendUserByTypeParam();
            param.type = this.type;
            param.pageindex = pageindex;
            return ApiClient.getService().fetchRecommendUsersByType(param);
        }
    }
}
