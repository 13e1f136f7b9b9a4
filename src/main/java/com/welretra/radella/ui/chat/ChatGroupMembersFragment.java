/*
 * Shows a chat group's members in a five-column grid, either as a capped preview or as a full
 * searchable list, with optional add and remove cells at the front. Configuration lives in the
 * fragment arguments built by newInstance and is read back on each rebuild, and the current search
 * text is stored there too. onCreate asks MembersViewModel to load members from QunMemberCache;
 * its LiveData observer sorts masters first and calls refreshList, which rebuilds displayItems and
 * notifies MembersAdapter. Picker results reach onActivityResult, become invite or delete
 * requests, and a successful update reloads the list.
 */
package com.welretra.radella.ui.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.qun.QunMemberCache;
import app.locale.ArabicCheck;
import app.locale.SingleLiveEvent;
import app.locale.ToastUtil;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.KeyboardUtils;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.Qun.QunMember;
import com.sytavik.welretra.protocol.model.Qun.QunSomeMems;
import com.welretra.radella.R;
import com.welretra.radella.ui.BaseViewModel;
import com.welretra.radella.ui.members.MembersPickerActivity;
import com.welretra.radella.ui.members.IntentLauncher;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.util.DensityUtils;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ChatGroupMembersFragment extends BaseEventFragment {
    /**
     * Values for KEY_CONSTRAIN. Preview caps the grid and shows a "view all" row, while full shows
     * every member and enables the search box.
     */
    public static final int MODE_PREVIEW = 1;
    public static final int MODE_FULL = 2;

    public static final String KEY_CONSTRAIN = "constrain";
    public static final String KEY_SEARCH = "search";

    public static final String KEY_GROUP_ID = "groupId";
    public static final String KEY_MASTER_ID = "masterId";
    public static final String KEY_SHOW_ADD = "show_add";
    public static final String KEY_SHOW_REMOVE = "show_remove";

    /**
     * The two request codes differ by one, so onActivityResult can tell an add-picker result from
     * a remove-picker result.
     */
    private static final int REQUEST_ADD_MEMBERS = 2048;
    private static final int REQUEST_REMOVE_MEMBERS = 2048 + 1;

    private static final int SPAN_COUNT = 5;
    /**
     * Total cell budget in preview mode, shared by members and the add/remove buttons. At
     * SPAN_COUNT 5 that is three full rows.
     */
    private static final int PREVIEW_LIMIT = 15;
    /**
     * Identity sentinels put into displayItems for the add and remove cells. The adapter compares
     * them with ==, so no member item can ever be mistaken for a button.
     */
    private static final Object ADD_ITEM_MARKER = new Object();
    private static final Object REMOVE_ITEM_MARKER = new Object();

    /**
     * Current member list, which sortMastersFirst reorders in place. It starts as an empty
     * immutable list and is replaced on each successful load.
     */
    private List<MemberItem> members = Collections.emptyList();
    /**
     * What the adapter actually shows: the button markers first, then MemberItem objects. It is
     * rebuilt wholesale by buildDisplayList.
     */
    private List<Object> displayItems = Collections.emptyList();

    private int constrainMode = MODE_PREVIEW;
    private MembersViewModel viewModel;

    RecyclerView membersRecycler;
    private MembersAdapter membersAdapter;
    private TextView moreMemberText;
    private SearchView searchView;
    private ViewGroup moreLayout;

    private boolean showAdd = false;
    private boolean showRemove = false;
    /**
     * Number of button cells (0 to 2) at the head of displayItems. It must be kept in step with
     * showAdd and showRemove because the preview limit subtracts it.
     */
    private int extraItemCount = 0;

    /**
     * Builds the adapter's list and, as a side effect, toggles the "view all" row, so moreLayout
     * and moreMemberText must already be found. Buttons always come first, which getItemViewType
     * relies on.
     */
    private List<Object> buildDisplayList(String query) {
        List<Object> list = new ArrayList<>();
        // append add/remove buttons
        addExtraItems(list);

        if(constrainMode == MODE_FULL) {
            moreLayout.setVisibility(View.GONE);
            if(TextUtils.isEmpty(query)) {
                // add all
                list.addAll(members);
            } else {
                // filter items
                for(int i = 0; i < members.size(); i++) {
                    // Filtering keeps the masters-first order, since members is scanned front to
                    // back.
                    MemberItem item = members.get(i);
                    // A member matches when its lower-cased nickname contains the query as a
                    // substring. The query is trimmed and lower-cased with the member's locale.
                    boolean match = item.getSearchKey().contains(query.toLowerCase(item.locale));
                    if(match) {
                        list.add(item);
                    }
                }
            }
        } else if(constrainMode == MODE_PREVIEW) {
            List<MemberItem> previewItems;
            boolean showMore = false;
            // the add/remove buttons take slots from the preview limit
            int effectiveLimit = PREVIEW_LIMIT - extraItemCount;
            if(members.size() > effectiveLimit) {
                // subList is a view over members, not a copy. The list is copied into the new
                // ArrayList on the next line, so later reordering of members does not affect
                // displayItems.
                previewItems = members.subList(0, effectiveLimit);
                showMore = true;
            } else {
                previewItems = members;
            }
            list.addAll(previewItems);

            if(showMore) {
                moreLayout.setVisibility(View.VISIBLE);
                // The "view all" text hands off to the settings screen through openGroupSetting.
                // That method does nothing in full mode, where this row is hidden anyway.
                moreMemberText.setOnClickListener(view -> openGroupSetting());
                moreMemberText.setText(getString(R.string.view_all_chat_group_member, Long.toString(members.size())));
            } else {
                moreLayout.setVisibility(View.GONE);
            }
        }
        return list;
    }

    private ChatGroupSettingActivity.GroupSettingViewModel getSettingViewModel() {
        // Scoped to the host activity, so this fragment and ChatGroupSettingActivity share one
        // instance.
        return ViewModelProviders.of(getActivity()).get(ChatGroupSettingActivity.GroupSettingViewModel.class);
    }

    private void openAddMembers() {
        // Opening a picker is skipped until at least one member has loaded. The result comes back
        // to onActivityResult under REQUEST_ADD_MEMBERS.
        if (members == null || members.size() <= 0)
            return;
        MembersPickerActivity.startForGroupId(IntentLauncher.forFragment(this, REQUEST_ADD_MEMBERS),  getArguments().getLong(KEY_GROUP_ID));
    }

    private void openRemoveMembers() {
        if (members == null || members.size() <= 0)
            return;
        // Same guard as openAddMembers. The picker's result arrives under REQUEST_REMOVE_MEMBERS.
        MembersPickerActivity.startForGroup(IntentLauncher.forFragment(this, REQUEST_REMOVE_MEMBERS), getArguments().getLong(KEY_GROUP_ID));
    }

    /**
     * Only used in full mode. It expands the search box permanently instead of showing it as an
     * icon, restyles its edit frame, and fixes its height from a dimension resource.
     */
    private void setupSearchView() {
        searchView.setVisibility(View.VISIBLE);
        searchView.setIconifiedByDefault(false);
        // Together with setIconifiedByDefault(false), this keeps the query field open rather than
        // collapsed to an icon.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchQueryListener());

        View searchFrame = searchView.findViewById(R.id.search_edit_frame);
        Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.search_background_inverse);
        searchFrame.setBackground(background);

        // Align text to the view's start
        View searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        int height = DensityUtils.toPx(getContext(), R.dimen.search_view_height);
        searchView.getLayoutParams().height = height;
    }

    /**
     * Moves every master to the front in one pass by swapping each master into the next front slot
     * c. Masters keep their order, but the others may not. Example: [A, M1, B, M2] becomes [M1, A,
     * B, M2] and then [M1, M2, B, A]. This needs a mutable list and a non-empty list to do any
     * work.
     */
    private void sortMastersFirst() {
        long[] masters = getArguments().getLongArray(KEY_MASTER_ID);
        int c = 0;
        for (int i = 0; i < members.size(); i++) {
            MemberItem member = members.get(i);
            if (member.isOneOf(masters)) {
                if (i != c) {
                    Collections.swap(members, i, c);
                }
                c++;
            }
        }
    }

    private void openGroupSetting() {
        if(constrainMode == MODE_FULL) {
            return;
        }
        // Builds a settings state from the arguments and posts it to the activity-scoped settings
        // view model, which is how the preview's "view all" reaches the host screen.
        ChatGroupSettingActivity.GroupSettingViewModel.SettingState state =
                new ChatGroupSettingActivity.GroupSettingViewModel.SettingState();
        state.groupId = getArguments().getLong(KEY_GROUP_ID);
        state.memberUids = getArguments().getLongArray(KEY_MASTER_ID);
        state.memberCount = 2;
        state.muted = showAdd;
        state.admin = showRemove;
        getSettingViewModel().postState(state);
    }

    /**
     * The query is re-read from the arguments, so the search text survives a list refresh
     * triggered by loading or by setRemoveMode.
     */
    private void refreshList() {
        String query = getArguments().getString(KEY_SEARCH);
        displayItems = buildDisplayList(query);
        membersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if(constrainMode == MODE_FULL) {
            // In full mode this fragment's options-menu items are hidden whenever its visibility
            // changes.
            setMenuVisibility(false);
        }
    }

    /**
     * Funnels both submit and keystroke events into one subject. The pipeline waits for 300 ms of
     * quiet, trims the text, drops repeats such as "ab" then "ab ", and applies the query on the
     * main thread. It is disposed when the fragment is destroyed, and errors are ignored.
     */
    private class SearchQueryListener implements SearchView.OnQueryTextListener {
        PublishSubject<String> queryRelay = PublishSubject.create();

        SearchQueryListener() {
            queryRelay.debounce(300, TimeUnit.MILLISECONDS)
                    .map(s -> s.trim())
                    .distinctUntilChanged()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(autoDisposeUntilDestroy())
                    .subscribe(key -> applySearchQuery(key), Functions.emptyConsumer());
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            queryRelay.onNext(s);
            // Returning true marks the event as handled, so SearchView does not run its default
            // action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            queryRelay.onNext(s);
            return true;
        }
    }

    private void applySearchQuery(String query) {
        // Stored in the arguments so that refreshList and later rebuilds see the same query.
        getArguments().putString(KEY_SEARCH, query.trim());
        refreshList();
    }

    @Override
    protected void initView(View container, @Nullable Bundle savedInstanceState) {
        super.initView(container, savedInstanceState);
        // Mode and button flags come from the arguments set in newInstance. extraItemCount is
        // derived from them before the first build, which depends on it.
        constrainMode = getArguments().getInt(KEY_CONSTRAIN);

        showAdd = getArguments().getBoolean(KEY_SHOW_ADD);
        showRemove = getArguments().getBoolean(KEY_SHOW_REMOVE);
        extraItemCount = (showAdd ? 1 : 0) + (showRemove ? 1 : 0);

        moreMemberText = container.findViewById(R.id.more_member);
        moreLayout = container.findViewById(R.id.more_layout);

        // The first build happens before the adapter exists. While members is still empty, it
        // holds only the button markers.
        String searchText = getArguments().getString(KEY_SEARCH);
        displayItems = buildDisplayList(searchText);
        membersRecycler = container.findViewById(R.id.members);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        membersRecycler.setLayoutManager(layoutManager);
        membersAdapter = new MembersAdapter(getContext(), this);
        // Stable ids come from getItemId: user ids for members and fixed values for the two
        // buttons.
        membersAdapter.setHasStableIds(true);
        membersRecycler.setAdapter(membersAdapter);

        searchView = container.findViewById(R.id.action_search);
        if(constrainMode == MODE_FULL) {
            // In full mode the grid scrolls itself. In preview mode it is laid out inside a
            // scrolling parent, so nested scrolling is turned off.
            membersRecycler.setNestedScrollingEnabled(true);
            setupSearchView();
            moreLayout.setVisibility(View.GONE);
        } else if(constrainMode == MODE_PREVIEW) {
            membersRecycler.setNestedScrollingEnabled(false);
            searchView.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_group_members, container, false);
    }

    /**
     * All settings are packed into the arguments Bundle, which this fragment then treats as its
     * state store. The search query starts as "".
     */
    public static ChatGroupMembersFragment newInstance(long groupId, long[] masterIds, int constrain, boolean showAdd, boolean showRemove) {
        ChatGroupMembersFragment fragment = new ChatGroupMembersFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_GROUP_ID, groupId);
        bundle.putLongArray(KEY_MASTER_ID, masterIds);
        bundle.putInt(KEY_CONSTRAIN, constrain);
        bundle.putString(KEY_SEARCH, "");
        bundle.putBoolean(KEY_SHOW_ADD, showAdd);
        bundle.putBoolean(KEY_SHOW_REMOVE, showRemove);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Does nothing before onCreate has created the view model. cacheFirst is passed through to
     * QunMemberCache.listMembers.
     */
    public void reloadMembers(boolean cacheFirst) {
        if(viewModel == null) {
            return;
        }
        viewModel.loadMembers(getArguments().getLong(KEY_GROUP_ID), cacheFirst);
    }

    /**
     * Holders are recycled across buttons and members, so each bind method resets the avatar,
     * border and click listener rather than relying on earlier state.
     */
    private class MemberViewHolder extends RecyclerView.ViewHolder {
        private UserPortraitView portraitView;
        private TextView nameView;
        private ImageView masterBadge;

        public MemberViewHolder(View itemView, UrlImageView.GlideConfig config) {
            super(itemView);
            portraitView = itemView.findViewById(R.id.user_portrait);
            portraitView.glideConfig = config;
            nameView = itemView.findViewById(R.id.name);
            masterBadge = itemView.findViewById(R.id.master);
        }

        public void bindAddButton() {
            nameView.setText(R.string.chat_group_add);
            portraitView.resetAndSetAvatar(null, R.mipmap.chat_member_add);
            portraitView.setEnableBorder(false);
            portraitView.setOnClickListener( v->{
                openAddMembers();
            });
        }

        public void bindRemoveButton() {
            nameView.setText(R.string.chat_group_remove);
            portraitView.resetAndSetAvatar(null, R.mipmap.chat_member_remove);
            portraitView.setEnableBorder(false);
            portraitView.setOnClickListener( v->{
                openRemoveMembers();
            });
        }

        /**
         * The master badge is decided per bind from the array the adapter passes in, which is the
         * latest value in the arguments. An empty avatar URL falls back to the default portrait.
         */
        public void bindMember(MemberItem item, long[] masters) {
            portraitView.setBorder(Color.WHITE, 2.0F);
            portraitView.setEnableBorder(true);

            if(!TextUtils.isEmpty(item.getAvatarUrl())) {
                portraitView.bindUser(item.getUserId(), item.getAvatarUrl());
            } else {
                portraitView.resetAndSetAvatar(null, R.drawable.welretra_user_default_portrait);
            }
            portraitView.setOnClickListener( v -> {
                openUserProfile(portraitView, item.getUserId());
            });
            masterBadge.setVisibility(item.isOneOf(masters) ? View.VISIBLE : View.GONE);
            nameView.setText(item.getNickname());
        }
    }

    /**
     * Updates the arguments and fields together so that later rebuilds and binds agree, then
     * re-sorts masters. Before the lifecycle reaches CREATED it stops without refreshing the list,
     * and the stored arguments are left for initView to read.
     */
    public void setRemoveMode(boolean remove, long[] masterIds) {
        getArguments().putLongArray(KEY_MASTER_ID, masterIds);
        getArguments().putBoolean(ChatGroupMembersFragment.KEY_SHOW_REMOVE, remove);
        this.showRemove = remove;
        this.extraItemCount = (showAdd ? 1 : 0) + (remove ? 1 : 0);
        // sort master first
        sortMastersFirst();
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            return;
        }
        refreshList();
    }

    private void openUserProfile(View clickedView, long userId) {
        UserMainActivity.launchWithTransition(clickedView, clickedView, userId);
    }

    /**
     * Appends add before remove. This order is mirrored by getItemViewType, which picks the layout
     * for positions 0 and 1. The returned count is not used by buildDisplayList.
     */
    private int addExtraItems(List<Object> list) {
        int count = 0;
        if(showAdd) {
            list.add(ADD_ITEM_MARKER);
            count ++;
        }
        if(showRemove) {
            list.add(REMOVE_ITEM_MARKER);
            count ++;
        }
        return count;
    }

    /**
     * Renders displayItems, with the layout resource id doubling as the view type so
     * onCreateViewHolder can inflate it directly.
     */
    private class MembersAdapter extends RecyclerView.Adapter<MemberViewHolder> {

        private LayoutInflater inflater;
        UrlImageView.GlideConfig imageLoader;

        MembersAdapter(Context context, Fragment fragment) {
            inflater = LayoutInflater.from(context);
            imageLoader = UrlImageView.GlideConfig.forFragment(fragment);
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
            Object item = displayItems.get(position);
            if(item == ADD_ITEM_MARKER) {
                holder.bindAddButton();
            } else if(item == REMOVE_ITEM_MARKER) {
                holder.bindRemoveButton();
            } else if(item instanceof MemberItem) {
                holder.bindMember((MemberItem)item, getArguments().getLongArray(KEY_MASTER_ID));
            }
        }

        @Override
        @NonNull
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType is a layout id returned by getItemViewType, such as
            // R.layout.chat_group_add.
            View view = inflater.inflate(viewType, parent, false);
            return new MemberViewHolder(view, imageLoader);
        }

        @Override
        public int getItemViewType(int position) {
            // Mirrors addExtraItems. With only remove shown, position 0 is the remove cell and
            // position 1 is a member. With both shown, position 0 is add and position 1 is remove.
            if (position == 0) {
                if (showAdd) return R.layout.chat_group_add;
                else if (showRemove) return R.layout.chat_group_remove;
            }
            if (position == 1 && showAdd && showRemove) {
                return R.layout.chat_group_remove;
            } else return R.layout.chat_group_member;
        }

        @Override
        public long getItemId(int position) {
            Object item = displayItems.get(position);
            if(item == ADD_ITEM_MARKER) {
                // The buttons get fixed ids at the top of the long range, so they keep the same id
                // across refreshes.
                return Long.MAX_VALUE;
            }
            if(item == REMOVE_ITEM_MARKER) {
                return Long.MAX_VALUE - 1;
            }
            if(item instanceof MemberItem) {
                return ((MemberItem)item).getUserId();
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return displayItems.size();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // added members
        if(requestCode == REQUEST_ADD_MEMBERS && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen user ids under the "UidsKey" extra. The view model
            // ignores a null or empty array.
            long uids[] = data.getLongArrayExtra("UidsKey");
            viewModel.addMembers(getArguments().getLong(KEY_GROUP_ID), uids);
        }

        // removed members
        if (requestCode == REQUEST_REMOVE_MEMBERS && resultCode == Activity.RESULT_OK) {
            long[] uids = data.getLongArrayExtra("UidsKey");
            viewModel.removeMembers(getArguments().getLong(KEY_GROUP_ID), uids);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment. Both observers are tied to the fragment's
        // lifecycle.
        viewModel = ViewModelProviders.of(this).get(MembersViewModel.class);
        viewModel.getMembersResult().observe(this, (Resource<List<MemberItem>> membersResult) -> {
            // LOADING is ignored here. Errors are only shown as a toast in preview mode. On
            // success the list is replaced, re-sorted and redisplayed, with null data treated as
            // empty.
            if(membersResult.status == Status.LOADING) {
                return;
            }
            if(membersResult.status == Status.ERROR) {
                if(constrainMode == MODE_PREVIEW) {
                    ToastUtil.showToast(getActivity(), membersResult.message);
                }
            } else if(membersResult.status == Status.SUCCESS) {
                members = membersResult.data;
                if(members == null) {
                    members = Collections.emptyList();
                }
                sortMastersFirst();
                refreshList();
            }
            // In preview mode the first result, reduced by copyWith with null data, is handed once
            // to the shared settings view model. Later results are skipped because its value is
            // then non-null.
            if(constrainMode == MODE_PREVIEW && getSettingViewModel().getResultData().getValue() == null) {
                getSettingViewModel().getResultData().setValue(Resource.copyWith(membersResult, null));
            }
        });

        viewModel.getUpdateResult().observe(this, (Resource<?> updateResult) -> {
            // Progress is shown on the host activity, which is cast to LoginGuardActivity, and
            // hidden for any non-loading status.
            if(updateResult.status == Status.LOADING) {
                ((LoginGuardActivity)getActivity()).showProgress();
                return;
            }
            ((LoginGuardActivity)getActivity()).hideProgress();
            // error
            if(updateResult.status == Status.ERROR) {
                ToastUtil.showToast(getActivity(), updateResult.message);
            } else if(updateResult.status == Status.SUCCESS) {
                // refresh
                reloadMembers(true);
            }
        });
        // Preview mode asks for cached members first, while full mode passes false.
        viewModel.loadMembers(getArguments().getLong(KEY_GROUP_ID), constrainMode == MODE_PREVIEW);

        if(constrainMode == MODE_FULL) {
            LoginGuardActivity activity = (LoginGuardActivity) getActivity();
            KeyboardUtils.hideKeyboard(getActivity().getWindow().getDecorView());
            searchView.clearFocus();
        }
    }

    public static final class MembersViewModel extends BaseViewModel {
        /**
         * Both results are SingleLiveEvent instances, as used in this code for one-shot delivery
         * of each load or update outcome.
         */
        private MutableLiveData<Resource<List<MemberItem>>> membersResult = new SingleLiveEvent<>();
        private MutableLiveData<Resource<Object>> updateResult = new SingleLiveEvent<>();
        /**
         * Chosen once per view model: Arabic when ArabicCheck reports it, otherwise US. Each
         * MemberItem is given this locale for lower-casing its search key.
         */
        private Locale locale = ArabicCheck.isArabic(getApplication()) ? new Locale("ar", "", "") : Locale.US;

        public MembersViewModel(@NonNull Application application) {
            super(application);
        }

        /**
         * Converts each QunMember into a MemberItem. The inner Observable has no scheduler, so
         * RxJava runs toList and subscribe synchronously and allItems is full before it is wrapped
         * in an MResponse with an empty message.
         */
        private Observable<MResponse<List<MemberItem>>> fetchMembers(long qunId, boolean cacheFirst) {
            return QunMemberCache.getInstance().listMembers(qunId, cacheFirst).map(qunMembers -> {
                List<MemberItem> allItems = new ArrayList<>();
                Observable.fromIterable(qunMembers).map(m -> MemberItem.of(m, locale))
                        .toList()
                        .subscribe(memberItems-> allItems.addAll(memberItems));
                return MResponse.ofMessage("", allItems);
            }).subscribeOn(Schedulers.io());
        }

        LiveData<Resource<Object>> getUpdateResult() {
            return updateResult;
        }

        LiveData<Resource<List<MemberItem>>> getMembersResult() {
            return membersResult;
        }

        /**
         * The subscription is registered with addDisposable. Every emitted Resource, whether
         * loading, error or success, is set on membersResult on the main thread.
         */
        void loadMembers(long qunId, boolean cacheFirst) {
            addDisposable(fetchMembers(qunId, cacheFirst)
                    .compose(resultTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        membersResult.setValue(result);
                    }));
        }

        void addMembers(long groupId, long[] uids) {
            // A null or empty id array is ignored, so no request is sent and updateResult never
            // emits.
            if(uids == null || uids.length <= 0) {
                return;
            }
            QunSomeMems members = new QunSomeMems();
            members.qunid = groupId;
            members.withMembers(uids);
            // inviteMembers is called with null as its second argument. Its Resource stream drives
            // the progress and refresh logic in the fragment's updateResult observer.
            addDisposable(QunMemberCache.getInstance().inviteMembers(members, null)
                    .compose(resultTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( result -> updateResult.setValue(result)));
        }

        void removeMembers(long groupId, long[] uids) {
            // Same guard and request shape as addMembers, but the ids are sent to deleteMembers.
            if(uids == null || uids.length <= 0) {
                return;
            }
            QunSomeMems someMems = new QunSomeMems();
            someMems.qunid = groupId;
            someMems.withMembers(uids);
            addDisposable(QunMemberCache.getInstance().deleteMembers(someMems)
                    .compose(resultTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( result -> updateResult.setValue(result)));
        }
    }

    /**
     * Wraps one QunMember with the locale used for its search key. Built only through of().
     */
    public static class MemberItem {
        private QunMember member;
        private String searchKey;
        private Locale locale;

        private MemberItem() {
        }

        public static MemberItem of(QunMember member, Locale locale) {
            MemberItem item = new MemberItem();
            item.member = member;
            item.locale = locale;
            return item;
        }

        // lower-cased nickname, computed on first use
        public String getSearchKey() {
            // Cached after first use. An empty nickname yields an empty key, which the check
            // recomputes on each call.
            if(TextUtils.isEmpty(searchKey)) {
                searchKey = getNickname().toLowerCase(locale);
            }
            return searchKey;
        }

        public String getNickname() {
            return member.nickname;
        }

        public long getUserId() {
            return member.userid;
        }

        /**
         * Linear scan of the array. It must not be null, and it returns false when the array is
         * empty.
         */
        public boolean isOneOf(long[] masters) {
            for (long master : masters) {
                if (getUserId() == master)
                    return true;
            }
            return false;
        }

        public String getAvatarUrl() {
            // Prefers the thumbnail URL and falls back to the full avatar URL when the thumbnail
            // is empty.
            if(!TextUtils.isEmpty(member.thumbavatarurl)) {
                return member.thumbavatarurl;
            }
            return member.avatarurl;
        }
    }
}
