/*
 * Builds the screen titled by R.string.setting_block_user, a single list of users loaded page by
 * page from fetchMyBaseUsers. The activity puts a BlockUserListFragment into the placeholder
 * container and then calls BlockManager's syncBlockedUsers. The fragment renders rows through a
 * UserListAdapter whose follow buttons are replaced by hidden actions. The adapter and a block
 * binder share the view model's UserListViewModel, while BlockUserListViewModel supplies each page
 * to the PagedViewModel base.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.welretra.radella.R;
import com.welretra.radella.cache.BlockManager;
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

public class BlockUserListActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_block_user);
        setContentView(R.layout.activity_toolbar_with_placeholder);

        setupToolbar(findViewById(R.id.toolbar));
        BlockUserListFragment fragment = new BlockUserListFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.place_holder, fragment)
                .commit();

        // This runs after the fragment transaction is only queued, because commit is asynchronous,
        // so the fragment may not be attached yet when the sync starts.
        BlockManager.getInstance().syncBlockedUsers();
    }

    public static class BlockUserListFragment extends BaseListFragment<BaseUser, BlockUserListViewModel> {
        private UserActionBinder helper;

        @Override
        protected Class getViewModelClass() {
            return BlockUserListViewModel.class;
        }

        @Override
        protected void configureAdapter(MultiTypeAdapter adapter) {
            UserListAdapter userListAdapter = new UserListAdapter();
            // Hidden actions mean rows show no follow button. The adapter is given the same
            // dataSource object that the block binder later receives in initView.
            userListAdapter.actions = FollowButtonFactory.createHiddenActions();
            userListAdapter.group = getViewModel().dataSource;
            adapter.register(userListAdapter);
        }

        @Override
        protected void initView(View view, @Nullable Bundle savedInstanceState) {
            super.initView(view, savedInstanceState);
            // Load-more is switched off and the footer removed, so this list does not ask for
            // pages beyond what the base fragment loads itself.
            recyclerView.setLoadEnabled(false);
            recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);


            DividerDecoration divider = ListDividerFactory.createDivider(getContext());
            // With the last divider hidden, no line is drawn under the final row.
            divider.hideLastDivider();
            recyclerView.getInternalRecyclerView().addItemDecoration(divider);

            // The binder is kept in a field so it stays referenced for the fragment's life. It
            // acts on the same dataSource the adapter reads.
            helper = FollowActions.createBlockBinder(this, getViewModel().dataSource);
        }
    }

    public static class BlockUserListViewModel extends PagedViewModel<BaseUser> {
        public UserListViewModel dataSource = new UserListViewModel();

        public BlockUserListViewModel(@NonNull Application application) {
            super(application);
        }

        @Override
        public Observable<MResponse<PageData<BaseUser>>> requestPage(int pageIndex) {
            // PagedViewModel calls this with the page index it wants and handles the returned
            // stream. The index is wrapped in a fresh PageParam on each call.
            return ApiClient.getService().fetchMyBaseUsers(new PageParam(pageIndex));
        }
    }
}
