/*
 * Lists group notifications and lets the user clear them. The options menu is shown only while
 * rows exist: appendData turns it on when the adapter holds items, and showEmpty turns it off.
 * GroupNotificationViewModel fetches pages from IMManager's ImService, keeps the last notification
 * of each page as the cursor for the next request, and wraps each MessageNotifyInfo in a
 * GroupNotifyItem. GroupNotificationAdapter renders those items with a portrait, sender, message,
 * optional detail and an AgreeButton, and a tap on a row opens the sender's profile.
 */
package com.welretra.radella.ui.chat;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.GroupNotifyAttr;
import com.sytavik.welretra.protocol.model.MessageNotifyInfo;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PagedViewModel;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.util.ListDividerFactory;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import app.network.api.ApiSchedulers;
import core.common.app.service.ImService;
import com.welretra.radella.im.IMManager;

import io.reactivex.Observable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GroupNotificationFragment extends BaseListFragment<GroupNotificationFragment.GroupNotifyItem, GroupNotificationFragment.GroupNotificationViewModel> {

    /**
     * Empties the screen first, then drops the adapter's items, then asks the view model to clear.
     * The UI does not wait for that request, and nothing restores the rows if it fails.
     */
    private void clearGroupNotifications() {
        showEmpty();
        // The raw List cast gives the null argument a List type, so it matches a List parameter of
        // setItems.
        adapter.setItems((List) null);
        getViewModel().clearNotifications();
    }

    private void showClearDialog() {
        ConfirmDialog dlg = ConfirmDialog.newInstance(getString(R.string.clear_notification_desc));
        dlg.getArguments().putBoolean("cancel_outside", false);
        // Observed with this fragment as the lifecycle owner. Only a true result clears; a false
        // result leaves the list as it is.
        dlg.getResultLiveData().observe(this, confirmed -> {
            if (!confirmed) {
                return;
            }
            clearGroupNotifications();
        });
        dlg.show(getFragmentManager(), ConfirmDialog.class.getSimpleName());
    }

    @Override
    protected void configureAdapter(MultiTypeAdapter adapter) {
        adapter.register(new GroupNotificationAdapter(this));
    }

    @Override
    protected void initView(View root, @Nullable Bundle savedInstanceState) {
        super.initView(root, savedInstanceState);

        // Loading more on scroll is switched off and no footer is drawn.
        recyclerView.setLoadEnabled(false);
        recyclerView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(root.getContext(), R.color.background_gray));

        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        DividerDecoration dividerDecoration = ListDividerFactory.createDivider(root.getContext());
        dividerDecoration.hideLastDivider();
        recyclerView.getInternalRecyclerView().addItemDecoration(dividerDecoration);

        // Drops any cursor still held by the view model, which can outlive this view, so the first
        // request after the view is built starts without one.
        getViewModel().resetPaging();
    }

    @Override
    protected Class<GroupNotificationViewModel> getViewModelClass() {
        return GroupNotificationViewModel.class;
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        // With nothing to clear, the clear menu is removed. appendData turns it on again once rows
        // arrive.
        setHasOptionsMenu(false);
    }

    public void refresh() {
        // recyclerView is null until the list view has been built, and until then the call does
        // nothing.
        if (recyclerView == null) {
            return;
        }
        refreshData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_chat_group, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    protected void appendData(List<GroupNotifyItem> data, boolean hasMore) {
        super.appendData(data, hasMore);
        // Checks the adapter's total rather than the new page, so an empty later page still keeps
        // the menu while earlier rows exist.
        if (adapter.getItemCount() > 0) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_clear) {
            showClearDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps one MessageNotifyInfo for display. Each getter except getInfo catches any exception,
     * such as a null info or attr, and returns "" for text, 0 for the user id or false for
     * isPending. A field that is itself null is still returned as null. A status set through
     * setStatusOverride takes precedence over the status derived from the notification.
     */
    public static class GroupNotifyItem {
        static final int STATUS_NONE = 0;
        static final int STATUS_PENDING = 1;
        static final int STATUS_REJECTED = 2;
        static final int STATUS_ACCEPTED = 3;
        static final int STATUS_EXPIRED = 4;

        @Retention(RetentionPolicy.SOURCE)
        @interface NotifyStatus {
        }

        private MessageNotifyInfo<GroupNotifyAttr> info;
        private boolean statusOverridden = false;
        private int statusOverride = STATUS_NONE;

        private GroupNotifyItem() {
        }

        /**
         * Resolves the status in order. A non-NONE override wins. Otherwise a status is derived
         * only when attr.type is 0: attr.status 0 gives PENDING and 1 gives ACCEPTED. Any other
         * type or status, or a missing info or attr, gives NONE. Example: type 0 and status 1 with
         * no override gives ACCEPTED, and the same item with override REJECTED gives REJECTED.
         * Overriding with STATUS_NONE therefore falls back to the derived value.
         */
        public int getStatus() {
            if (statusOverride != STATUS_NONE) {
                return statusOverride;
            }
            try {
                if (info.attr.type != 0) {
                    return STATUS_NONE;
                }
                if (info.attr.status == 0) {
                    return STATUS_PENDING;
                } else if (info.attr.status == 1) {
                    return STATUS_ACCEPTED;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return STATUS_NONE;
        }

        public String getMessage() {
            try {
                return info.message;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        public String getSubContent() {
            try {
                return info.attr.subcontent;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        public String getNickname() {
            try {
                return info.attr.nickname;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        public String getHeadUrl() {
            try {
                return info.attr.headurl;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        public long getUserId() {
            try {
                return info.attr.userid;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        public MessageNotifyInfo<GroupNotifyAttr> getInfo() {
            return info;
        }

        /**
         * True for attr.type 0, the same type for which getStatus derives a status. It ignores
         * attr.status, so an accepted type-0 notification also counts here.
         */
        public boolean isPending() {
            try {
                return info.attr.type == 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * status replaces the derived value in getStatus unless it is STATUS_NONE.
         */
        public void setStatusOverride(int status, boolean shouldOverride) {
            statusOverridden = shouldOverride;
            statusOverride = status;
        }

        /**
         * Factory used by the view model when mapping a page. The constructor is private, and a
         * null info is tolerated by the getters.
         */
        public static GroupNotifyItem of(MessageNotifyInfo<GroupNotifyAttr> info) {
            GroupNotifyItem item = new GroupNotifyItem();
            item.info = info;
            return item;
        }
    }

    /**
     * Turns ImService notification pages into GroupNotifyItem pages, asking for 20 at a time. The
     * lastNotify cursor is shared across requestPage calls, so pages must be fetched in order.
     * Requesting index 1 or calling resetPaging starts again without a cursor.
     */
    public static class GroupNotificationViewModel extends PagedViewModel<GroupNotifyItem> {
        private final int         pageSize = 20;
        // last item of the previous page, used as the cursor for the next one
        private MessageNotifyInfo<GroupNotifyAttr> lastNotify;

        public GroupNotificationViewModel(@NonNull Application app) {
            super(app);
        }

        private ImService getNotifyApi() {
            return IMManager.getInstance();
        }

        @Override
        public Observable<MResponse<PageData<GroupNotifyItem>>> requestPage(int index) {
            // The first page is always asked for from the newest notification, without a cursor.
            if (index == 1) {
                lastNotify = null;
            }
            PageParam param = new PageParam();
            param.pageindex = index;
            param.pagesize = pageSize;
            // Nothing is fetched until subscription, and the fetch runs on whatever scheduler the
            // caller subscribes on. lastNotify and param are read at that time, not when
            // requestPage returns.
            return Observable.fromCallable((Callable<MResponse<PageData<GroupNotifyItem>>>) () -> {
                PageData<MessageNotifyInfo<GroupNotifyAttr>> pageData = getNotifyApi().getMessagePage(lastNotify, param);
                if (pageData == null) {
                    // A null page becomes an error response with code Integer.MIN_VALUE instead of
                    // an exception.
                    return MResponse.of(Integer.MIN_VALUE, "pageData == null");
                }
                if (pageData.list != null && pageData.list.size() > 0) {
                    // The cursor moves only when the page has rows. An empty page leaves it on the
                    // previous page's last item.
                    lastNotify = pageData.list.get(pageData.list.size() - 1);
                }

                PageData<GroupNotifyItem> result = new PageData<>();
                result.isend = pageData.isend;
                if (pageData.list != null && !pageData.list.isEmpty()) {
                    // Maps every notification to an item and gathers them into one list. Buffering
                    // by the list's size emits a single list, and the chain runs synchronously, so
                    // result.list is set before the callable returns. Example: 3 notifications
                    // give buffer(3), which emits one list of 3 items.
                    Observable.fromIterable(pageData.list)
                            .map(GroupNotifyItem::of)
                            .buffer(pageData.list.size())
                            .subscribe(value -> result.list = value);
                } else {
                    // A missing or empty source list still yields a non-null empty list.
                    result.list = new ArrayList<>();
                }

                // Success response with an empty message; isend was copied from the service page
                // above.
                return MResponse.ofMessage("", result);
            });
        }

        void clearNotifications() {
            // Runs on the io scheduler and ignores both the result and any error, so callers get
            // no completion signal.
            Observable.fromCallable((Callable<ApiSchedulers>) () -> {
                getNotifyApi().reconnect();
                return ApiSchedulers.EMPTY;
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
        }

        public void resetPaging() {
            // The next request then starts without a cursor, as for page 1.
            lastNotify = null;
        }
    }

    /**
     * Builds notification rows from one inflater and one GlideConfig, both created from the
     * fragment in the constructor and shared by every row.
     */
    static class GroupNotificationAdapter extends MultiTypeAdapter.ItemProvider<GroupNotificationAdapter.GroupNotificationViewHolder, GroupNotifyItem> {
        private LayoutInflater inflater;
        private UrlImageView.GlideConfig imageLoader;

        GroupNotificationAdapter(Fragment fragment) {
            inflater = LayoutInflater.from(fragment.getContext());
            imageLoader = UrlImageView.GlideConfig.forFragment(fragment);
        }

        @Override
        public boolean accepts(Object item) {
            return item instanceof GroupNotifyItem;
        }

        @Override
        public GroupNotificationViewHolder createViewHolder(ViewGroup parent) {
            View itemView = inflater.inflate(R.layout.chat_group_notification, parent, false);
            return new GroupNotificationViewHolder(itemView, imageLoader);
        }

        @Override
        public void onBind(GroupNotifyItem item, GroupNotificationViewHolder viewHolder, int position) {
            viewHolder.bind(item);
        }

        static class GroupNotificationViewHolder extends RecyclerView.ViewHolder {
            private UserPortraitView portraitView;
            private TextView         fromView;
            private TextView         descView;
            private TextView         detailView;
            private AgreeButton      agreeButton;

            GroupNotifyItem          item;

            GroupNotificationViewHolder(View itemView, UrlImageView.GlideConfig imageLoader) {
                super(itemView);
                portraitView = itemView.findViewById(R.id.user_portrait);
                portraitView.glideConfig = imageLoader;
                fromView = itemView.findViewById(R.id.from);
                descView = itemView.findViewById(R.id.desc);
                detailView = itemView.findViewById(R.id.detail);
                agreeButton = itemView.findViewById(R.id.agree);

                // item is read at click time, so the tap goes to the item bound last. A user id of
                // 0, which getUserId also returns when info or attr is missing, opens nothing.
                itemView.setOnClickListener(v -> {
                    if (item.getUserId() == 0) {
                        return;
                    }
                    UserMainActivity.launchWithTransition(v, portraitView, item.getUserId());
                });
            }

            void bind(GroupNotifyItem item) {
                this.item = item;
                portraitView.bindUser(item.getUserId(), item.getHeadUrl());
                fromView.setText(item.getNickname());
                descView.setText(item.getMessage());
                // The detail line is hidden for a null or empty sub-content and shown otherwise,
                // so a recycled row never keeps an earlier item's detail visible.
                if (TextUtils.isEmpty(item.getSubContent())) {
                    detailView.setVisibility(View.GONE);
                } else {
                    detailView.setVisibility(View.VISIBLE);
                    detailView.setText(item.getSubContent());
                }
                agreeButton.bind(item);
            }
        }
    }
}
