/*
 * Shows recommended users grouped into sections, each headed by a clickable title row. Page 1 is
 * requested with no category filter and returns the first sections plus a list of category ids,
 * which the view model keeps. Each later page asks for the next three of those ids. Every response
 * is flattened into a mixed list of header row models and users, which two registered delegates
 * render. Tapping a header opens the recommendation screen for that section's type.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.network.api.ApiClient;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.RecommendUserList;
import com.sytavik.welretra.protocol.model.RecommendUserListParam;
import com.sytavik.welretra.protocol.model.RecommendUserListResult;
import com.sytavik.welretra.protocol.model.UserWithQuickView;
import com.welretra.radella.R;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PagedViewModel;
import com.welretra.radella.ui.user.list.FollowActions;
import com.welretra.radella.ui.user.list.FollowButtonFactory;
import com.welretra.radella.ui.user.list.UserActionBinder;
import com.welretra.radella.ui.user.list.UserListAdapter;
import com.welretra.radella.ui.user.list.UserListViewModel;
import com.welretra.radella.ui.widget.item.LayoutRowDelegate;
import com.welretra.radella.util.ListDividerFactory;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserFragment extends BaseListFragment<Object, RecommendUserFragment.RecommendUserViewModel> {
    private UserActionBinder listHelper;

    public static class RecommendUserViewModel extends PagedViewModel<Object> {
        public UserListViewModel userList = new UserListViewModel();
        /**
         * Category ids taken from page 1's categorylist; later pages read them in slices of three.
         */
        List<Integer> categoryIds = new ArrayList<>();

        public RecommendUserViewModel(@NonNull Application application) {
            super(application);
        }

        @Override
        public Observable<MResponse<PageData<Object>>> requestPage(int page) {
            RecommendUserListParam param = new RecommendUserListParam();
            boolean loadMore = true;
            // Page n > 1 asks for the ids from index (n - 2) * 3, up to three of them. With 7 ids,
            // page 2 gets [0,3) and page 3 gets [3,6). Page 4 has toIndex 9 >= 7, so it gets [6,7)
            // and is the last page. With exactly 6 ids, page 3 reaches toIndex 6 and is already
            // the last.
            if (page > 1) {
                int fromIndex = (page - 2) * 3;
                int toIndex = fromIndex + 3;
                if (toIndex >= categoryIds.size()) {
                    param.setType(categoryIds.subList(fromIndex, categoryIds.size()));
                    loadMore = false;
                } else {
                    param.setType(categoryIds.subList(fromIndex, toIndex));
                }
            }
            // Copied into an effectively final local so the anonymous Function below can read it.
            boolean finalLoadMore = loadMore;
            return ApiClient.getService()
                    .fetchRecommendUsers(param)
                    .compose(RxCompose.applyIoMainSchedulers())
                    .map(new Function<MResponse<RecommendUserListResult>, MResponse<PageData<Object>>>() {
                        @Override
                        public MResponse<PageData<Object>> apply(MResponse<RecommendUserListResult> listResult) {
                            List<Object> list = new ArrayList<>();
                            int code = listResult.getCode();
                            RecommendUserListResult serverResult = listResult.getData();
                            // A non-zero code or a missing list still yields a page, only an empty
                            // one, and copyWith keeps the code and message.
                            if (code == 0 && serverResult != null && serverResult.recommendlist != null) {
                                list = flattenUsers(serverResult);
                            }
                            PageData<Object> data = new PageData<>(list);
                            if (page == 1) {
                                if (serverResult != null && serverResult.categorylist != null) {
                                    categoryIds.addAll(serverResult.categorylist);
                                }
                                // On page 1, more pages exist only if categories were returned;
                                // later pages end once the last slice has been taken.
                                data.isend = categoryIds.size() == 0 ? 1 : 0;
                            } else {
                                data.isend = finalLoadMore ? 0 : 1;
                            }
                            return MResponse.copyWith(listResult, data);
                        }
                    });
        }

        /**
         * For each section that has users, adds a header row model holding the section and then
         * its users in order; null or empty sections add nothing.
         */
        private List<Object> flattenUsers(RecommendUserListResult serverResult) {
            List<Object> list = new ArrayList<>();
            for (RecommendUserList section : serverResult.recommendlist) {
                List<UserWithQuickView> sectionUsers = section.list;
                if (sectionUsers == null || sectionUsers.size() == 0) {
                    continue;
                }

                if (section.list.size() != 0) {
                    LayoutRowDelegate.LayoutRowModel sectionHeader = new LayoutRowDelegate.LayoutRowModel(R.layout.layout_user_section_header);
                    sectionHeader.data = section;
                    list.add(sectionHeader);

                    list.addAll(section.list);
                }
            }
            return list;
        }
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        recyclerView.setLoadEnabled(false);
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);

        recyclerView.getInternalRecyclerView().addItemDecoration(ListDividerFactory.createDivider(getContext()));

        listHelper = FollowActions.createFollowBinder(this, getViewModel().userList);
    }

    @Override
    protected Class<RecommendUserViewModel> getViewModelClass() {
        return RecommendUserViewModel.class;
    }

    @Override
    protected void configureAdapter(MultiTypeAdapter adapter) {
        UserListAdapter userListAdapter = new UserListAdapter();
        userListAdapter.actions = FollowButtonFactory.createFollowActions();
        userListAdapter.group = getViewModel().userList;
        adapter.register(userListAdapter);

        LayoutRowDelegate rowAdapter = new LayoutRowDelegate(R.layout.layout_user_section_header) {
            private void onHeaderClick(Object item) {
                RecommendUserList userList = (RecommendUserList) item;
                openRecommendActivity(userList.type, userList.typename);
            }

            @Override
            protected void onViewHolderCreated(LayoutRowViewHolder holder) {
                // Caches the title view in holder.extra for onBind. The click reads holder.data
                // when tapped, so it uses the item bound at that moment.
                holder.extra = holder.itemView.findViewById(R.id.title);
                holder.itemView.setOnClickListener(v -> onHeaderClick(holder.data));
            }

            @Override
            public void onBind(LayoutRowModel item, LayoutRowViewHolder holder, int pos) {
                super.onBind(item, holder, pos);
                // The header's data is the RecommendUserList that flattenUsers stored, and its
                // typename becomes the title.
                RecommendUserList list = (RecommendUserList) item.data;
                ((TextView) holder.extra).setText(list.typename);
            }
        };
        adapter.register(rowAdapter);
    }

    /**
     * Passes the section's type and type name to the recommendation screen.
     */
    private void openRecommendActivity(int type, String type_name) {
        PeopleRecommendUserActivity.launch(type, type_name);
    }
}
