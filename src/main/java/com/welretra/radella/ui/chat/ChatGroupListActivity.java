/*
 * Lists the groups the current user belongs to, split into sticky-header sections, with a footer
 * showing the total count. GroupListViewModel feeds pages in two ways. requestPage maps
 * QunMemberCache.getAllGroups into a page marked not complete. loadGroups, called whenever the
 * fragment becomes visible, reads the cached groups and posts a page marked complete straight to
 * the page result. GroupListFragment counts the items in each loaded page and, for a complete
 * page, waits 500 ms before showing content and calling refreshData. Both paths group entries with
 * buildSections.
 */
package com.welretra.radella.ui.chat;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.qun.QunEntry;
import app.qun.QunMemberCache;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.DefaultFooterCreator;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.recyclerview.SectionAdapter;
import com.welretra.radella.recyclerview.SectionDataSource.Section;
import com.welretra.radella.recyclerview.StickyHeaderCallbackImpl;
import com.welretra.radella.recyclerview.StickyHeaderDecoration;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PagedViewModel;
import com.welretra.radella.ui.base.ToolbarActivity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/chat/grouplist")
public class ChatGroupListActivity extends ToolbarActivity {

    public static void start() {
        ARouter.getInstance().build("/chat/grouplist").navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_toolbar_with_placeholder);
        setTitle(R.string.chat_group_list);
        setupToolbar(findViewById(R.id.toolbar));
        GroupListFragment listFragment = new GroupListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.place_holder, listFragment).commit();
    }

    /**
     * Page type that carries the complete flag, which tells onPageLoaded whether to schedule a
     * follow-up refresh.
     */
    public static class GroupPageData<T> extends PageData<T> {

        public GroupPageData(List<T> list) {
            super(list);
        }

        public boolean complete;
    }

    public static class GroupListFragment extends BaseListFragment<Section, GroupListViewModel> {

        /**
         * One footer instance is attached in bindCallbacks, and its complete text is rewritten for
         * every loaded page.
         */
        private DefaultFooterCreator footer = new DefaultFooterCreator();

        @Override
        protected Class<GroupListViewModel> getViewModelClass() {
            return GroupListViewModel.class;
        }

        @Override
        protected void initAdapter() {
            adapter = new SectionAdapter();
        }

        @Override
        protected void configureAdapter(MultiTypeAdapter adapter) {
            adapter.register(new GroupListAdapter());
        }

        @Override
        protected void onPageLoaded(PageData<Section> data) {
            super.onPageLoaded(data);
            // Counts entries across all sections, not the sections themselves; for example,
            // sections of 2 and 3 groups give 5 and pick the plural string.
            int count = 0;
            for (Section section : data.list) {
                count += section.items.size();
            }
            // Zero and one both use the singular string.
            int resId = count <= 1 ? R.string.chat_group_count_single : R.string.chat_group_count_multiple;
            String text = getResources().getString(resId, count);
            footer.setCompleteText(text);
            getRecyclerView().setState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
            // Pages from loadGroups set complete to true and schedule the delayed refresh. Pages
            // from requestPage set it to false, so they schedule nothing further.
            if (data instanceof GroupPageData) {
                if (((GroupPageData) data).complete) {
                    getRecyclerView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showContent();
                            refreshData();
                        }
                    }, 500);
                }
            }
        }

        @Override
        protected void showError(String errorMsg) {
            // Puts the footer in its complete state after an error as well as after a loaded page.
            super.showError(errorMsg);
            getRecyclerView().setState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
        }

        @Override
        protected void bindCallbacks(MNRecyclerView recyclerView) {
            super.bindCallbacks(recyclerView);
            // Holds the resolved color value, not a resource id.
            int colorRes = getResources().getColor(R.color.line_divider_light_white);
            DividerDecoration decoration = new DividerDecoration(getContext(), colorRes, 0, -1);
            decoration.setFilter(new DividerDecoration.DividerFilter() {
                @Override
                public boolean accept(int position) {
                    // Skips the last adapter position, so with 10 items only positions 0 through 8
                    // get a divider.
                    return position >= 0 && position < getAdapter().getItemCount() - 1;
                }
            });
            recyclerView.getInternalRecyclerView().addItemDecoration(decoration);
            // The cast relies on initAdapter having created a SectionAdapter.
            StickyHeaderCallbackImpl headerCallback = new StickyHeaderCallbackImpl(getContext(), (SectionAdapter) adapter);
            headerCallback.setMarginStart(12);
            headerCallback.setMarginEnd(12);
            headerCallback.setTextSize(22);
            recyclerView.getInternalRecyclerView().addItemDecoration(new StickyHeaderDecoration(headerCallback));
            recyclerView.setFooterCreator(footer);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Runs each time the fragment becomes visible, so returning to it reloads from the
            // cache.
            if (visible) {
                getViewModel().loadGroups();
            }
        }
    }

    public static class GroupListViewModel extends PagedViewModel<Section> {

        public GroupListViewModel(@NonNull Application application) {
            super(application);
        }

        /**
         * A null list gives an empty section list. Ownership is checked first, so a group with
         * qunType 1 that the current user owns lands in the my-groups section. Sections keep the
         * order my, other, fan, and empty ones are left out. For example, one owned group plus two
         * others with qunType 1 yield two sections: my, then fan.
         */
        private List<Section> buildSections(List<QunEntry> groups) {
            List<Section> sections = new ArrayList<>();
            if (groups != null) {
                Context context = getApplication().getApplicationContext();
                UserSessionManager sessionManager = UserSessionManager.getInstance(context);
                long uid = sessionManager.getCurrentUserId();
                Section my = new Section(context.getResources().getString(R.string.chat_group_my_groups), null);
                Section other = new Section(context.getResources().getString(R.string.chat_group_other_groups), null);
                Section fan = new Section(context.getResources().getString(R.string.chat_group_fans_groups_i_joined), null);
                for (QunEntry entry : groups) {
                    if (entry.ownerUid == uid) {
                        my.items.add(entry);
                    } else if (entry.qunType == 1) {
                        fan.items.add(entry);
                    } else {
                        other.items.add(entry);
                    }
                }
                if (my.items.size() != 0) {
                    sections.add(my);
                }
                if (other.items.size() != 0) {
                    sections.add(other);
                }
                if (fan.items.size() != 0) {
                    sections.add(fan);
                }
            }
            return sections;
        }

        /**
         * The subscription is handed to addDisposable. LATEST keeps only the newest list when
         * emissions outpace the main thread.
         */
        public void loadGroups() {
            addDisposable(QunMemberCache.getInstance().listCachedGroups()
                    .toFlowable(BackpressureStrategy.LATEST)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<QunEntry>>() {
                        @Override
                        public void accept(List<QunEntry> list) throws Exception {
                            List<Section> sections = buildSections(list);
                            GroupPageData data = new GroupPageData<>(sections);
                            data.complete = true;
                            getPageResult().setValue(Resource.success(data));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // An error still posts a successful, complete, empty page. The list
                            // therefore shows no groups rather than an error, and onPageLoaded
                            // still schedules the delayed refresh.
                            List<Section> sections = new ArrayList<>();
                            GroupPageData data = new GroupPageData<>(sections);
                            data.complete = true;
                            getPageResult().setValue(Resource.success(data));
                        }
                    }));
        }

        @Override
        public Observable<MResponse<PageData<Section>>> requestPage(int start) {
            return QunMemberCache.getInstance().getAllGroups().map(new Function<List<QunEntry>, MResponse<PageData<Section>>>() {
                @Override
                public MResponse<PageData<Section>> apply(List<QunEntry> groups) throws Exception {
                    List<Section> sections = buildSections(groups);
                    GroupPageData data = new GroupPageData<>(sections);
                    data.complete = false;
                    return new MResponse<>(0, "", data);
                }
            }).onErrorReturn(new Function<Throwable, MResponse<PageData<Section>>>() {
                @Override
                public MResponse<PageData<Section>> apply(Throwable throwable) throws Exception {
                    return MResponse.of(-1, throwable.getLocalizedMessage());
                }
            });
        }
    }
}
