/*
 * Shows the users that a given user follows. The start methods route here with a user id and a
 * showPost flag, and onCreate reads them back through ARouter injection. When no id arrived,
 * onCreate uses the signed-in user's id, then hosts a FolloweeListFragment. The fragment hands
 * that id to its FolloweeViewModel, whose requestList fetches BaseUser rows by id. The follow
 * actions on each row depend on whether the viewer owns the list.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.UserIdParam;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.ListPageViewModel;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.user.list.FollowActions;
import com.welretra.radella.ui.user.list.FollowButtonFactory;
import com.welretra.radella.ui.user.list.UserActionBinder;
import com.welretra.radella.ui.user.list.UserListAdapter;
import com.welretra.radella.ui.user.list.UserListViewModel;
import com.welretra.radella.util.ListDividerFactory;

import app.network.api.ApiClient;

import io.reactivex.Observable;

import java.util.List;

@Route(path = "/friend/followee")
public class UserFolloweeActivity extends ToolbarActivity {

    public static void start(long userId) {
        start(userId, false);
    }

    @Autowired(name = "userid")
    public long userId;

    @Autowired(name = "showPost")
    public boolean showPost = false;

    public static void start(long userId, boolean showPost) {
        ARouter.getInstance()
                .build("/friend/followee")
                .withLong("userid", userId)
                .withBoolean("showPost", showPost)
                .navigation();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before userId is read below; without it userId stays at its default of 0.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_toolbar_with_placeholder);
        setTitle(R.string.followee);
        setupToolbar(findViewById(R.id.toolbar));
        long uid = UserSessionManager.getInstance(this).getUserId();
        // A zero id means no user was passed in, so start(0) shows the current session user's
        // followees.
        if (userId == 0) userId = uid;
        FolloweeListFragment fragment = new FolloweeListFragment();
        // The fragment is built with new and no arguments, so this field is its only source of the
        // id, and it must be set before the commit.
        fragment.userId = userId;
        getSupportFragmentManager().beginTransaction().replace(R.id.place_holder, fragment).commit();
    }

    public static class FolloweeListFragment extends BaseListFragment<BaseUser, FolloweeViewModel> {

        @Override protected void configureAdapter(MultiTypeAdapter adapter) {
            // True only when the signed-in user views their own followee list; this choice is
            // passed to createInverseActions.
            boolean displayFollowBtn = UserSessionManager.getInstance(requireContext()).getUserId() == userId;
            UserListAdapter userListAdapter = new UserListAdapter();
            userListAdapter.group = getViewModel().state;
            userListAdapter.actions = FollowButtonFactory.createInverseActions(displayFollowBtn);
            adapter.register(userListAdapter);
        }

        @Override protected void initView(View root, @Nullable Bundle savedInstanceState) {
            super.initView(root, savedInstanceState);
            // Load-more is switched off, so the list changes only through refreshes that call
            // requestList.
            recyclerView.setLoadEnabled(false);
            recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);

            DividerDecoration dividerDecoration = ListDividerFactory.createDivider(requireContext());
            dividerDecoration.hideLastDivider();
            recyclerView.getInternalRecyclerView().addItemDecoration(dividerDecoration);

            // Copies the id into the view model so requestList asks for the list being shown.
            getViewModel().userId = userId;
            presenter = FollowActions.createFollowBinder(this, getViewModel().state);
        }

        public int position;
        public long userId;

        private UserActionBinder presenter;

        @Override protected Class<FolloweeViewModel> getViewModelClass() {
            return FolloweeViewModel.class;
        }
    }

    public static class FolloweeViewModel extends ListPageViewModel<BaseUser> {

        public FolloweeViewModel(@NonNull Application application) {
            super(application);
        }

        public UserListViewModel state = new UserListViewModel();
        public long userId;

        /**
         * Reads userId at call time, so a request made before initView copied the id would send 0.
         */
        @Override public Observable<MResponse<List<BaseUser>>> requestList() {
            UserIdParam param = new UserIdParam(userId);
            return ApiClient.getService().fetchBaseUsers(param);
        }
    }
}
