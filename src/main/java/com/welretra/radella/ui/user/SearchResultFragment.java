/*
 * Shows one mixed search result list for the query held in the fragment arguments. Users, user
 * groups, chat rooms, chat groups, topics and posts are drawn by delegates registered on a single
 * MultiTypeAdapter. onCreate builds that adapter and subscribes to SearchViewModel's LiveData, and
 * initView attaches the adapter, sticky section headers and dividers to the recycler and starts
 * the first search. Pull-to-refresh and footer load-more are forwarded to the view model, whose
 * pages either replace the list (while refreshing) or are appended to it. Follow and group-join
 * answers come back as envelopes whose code is the adapter row to redraw, and private groups pass
 * through an editor activity whose result starts the join.
 */
package com.welretra.radella.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import app.locale.ToastUtil;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.sytavik.welretra.protocol.model.SearchChatGroup;
import com.sytavik.welretra.protocol.model.SearchUser;
import com.sytavik.welretra.protocol.model.TopicInfo;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.feedmodel.Envelope;
import com.welretra.radella.feedmodel.TaggedValue;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.recyclerview.RecyclerResumer;
import com.welretra.radella.recyclerview.StickyHeaderDecoration;
import com.welretra.radella.ui.chat.ChatGroupEditorActivity;
import com.welretra.radella.ui.home.ChatRoomVH;
import com.welretra.radella.ui.home.ChatRoomKt;
import com.welretra.radella.ui.home.ChatRoomView;
import com.welretra.radella.ui.home.SearchChatRoomActivity;
import com.welretra.radella.ui.home.UChatRoom;
import com.welretra.radella.ui.post.PostListLoader;
import com.welretra.radella.ui.widget.PostCell;
import com.welretra.radella.ui.widget.PostRecyViewScrollListener;
import com.welretra.radella.ui.widget.UIPostCell;
import com.welretra.uikit.UrlImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Post cell image/item clicks and chat room view clicks are routed back to this fragment through
 * the two listener interfaces.
 */
public class SearchResultFragment extends BaseEventFragment implements PostCell.ImageListener<Post>, ChatRoomView.OnChatRoomViewListener {
    /**
     * Bundle key of the current query; getQuery, updateQuery and search all read or write it.
     */
    private static final String ARG_QUERY = "query";

    /**
     * Loader behind the post viewer opened by the last image or item click; it is released before
     * a new one replaces it.
     */
    private PostListLoader postListLoader;

    /**
     * The query goes into the arguments so getQuery still finds it after the fragment is
     * recreated; the first search only runs once initView is reached.
     */
    public static SearchResultFragment newInstance(final String query) {
        final SearchResultFragment f = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_QUERY, query);
        f.setArguments(bundle);
        return f;
    }

    private MNRecyclerView recyclerView;
    private TextView emptyText;
    /**
     * The post delegate registered in the adapter, kept so its data listener can be handed to the
     * scroll listener in initView.
     */
    private PostListPresenter postAdapter;

    /**
     * Decides where a sticky section title starts: the first post, chat room, chat group or topic
     * in a run of that type. User rows and the grouped user row get no header.
     */
    private class SectionHeaderCallback implements StickyHeaderDecoration.StickyHeaderAdapter {

        // True when the item at position is of the given type and the item before it is not
        private boolean isFirstOfType(int position,Class clazz)
        {
            // isAssignableFrom also matches subclasses, so subclass items count as the same
            // section. Example: items [user, user, room, room, post] give true at 2 and 4, false
            // elsewhere.
            if (clazz.isAssignableFrom(adapter.getItem(position).getClass()))
            {
                // Position 0 has no item before it, so a matching item there always starts a
                // section.
                if (position <= 0)
                {
                    return true;
                }
                if (!clazz.isAssignableFrom(adapter.getItem(position-1).getClass()))
                {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isStickyHeaderPosition(int position) {
            // Positions at or past the item count are never headers, which also keeps getItem from
            // being called out of range.
            if (adapter.getItemCount()<= position) {
                return false;
            }
            if (isFirstOfType(position,Post.class))
            {
                return true;
            }
            if (isFirstOfType(position,UChatRoom.class))
            {
                return true;
            }
            if (isFirstOfType(position,SearchChatGroup.class))
            {
                return true;
            }
            if (isFirstOfType(position,TopicInfo.class))
            {
                return true;
            }
            return false;
        }

        @Override
        public View createHeaderView(int position) {
            // Inflated without a parent, so a new unattached view is made on each call and the
            // layout root's layout params are not applied.
            return  LayoutInflater.from(requireContext()).inflate(R.layout.list_header,null);
        }

        @Override
        public void bindHeader(int position, View header) {
            // Tests the types in the same order as isStickyHeaderPosition so the title matches the
            // run the header starts; a position that starts no run leaves the view's text as
            // inflated.
            if (isFirstOfType(position,Post.class)) {
                TextView textView = header.findViewById(R.id.title);
                textView.setText(R.string.title_search_result_post);
            }
            else if (isFirstOfType(position,UChatRoom.class))
            {
                TextView textView = header.findViewById(R.id.title);
                textView.setText(R.string.chat_room_header_title);
            }
            else if (isFirstOfType(position,SearchChatGroup.class)) {
                TextView textView = header.findViewById(R.id.title);
                textView.setText(R.string.title_search_result_chat_group);
            }
            else if (isFirstOfType(position,TopicInfo.class))
            {
                TextView textView = header.findViewById(R.id.title);
                textView.setText(R.string.title_topic);
            }

        }

        @Override
        public int getHeaderPositionForItem(int itemPosition) {
            return 0;
        }
    }

    /**
     * Draws the base divider in the toolbar divider colour, except under post rows, which get none
     * from here.
     */
    public class SearchDividerDecoration extends DividerDecoration {

        private int type;
        public SearchDividerDecoration(final int type)
        {
            super(ContextCompat.getColor(SearchResultFragment.this.requireContext(), R.color.toolbar_divider));
            this.type = type;
        }
        @Override
        protected boolean shouldDrawDivider(
                View child, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(child);
            // Children whose layout position is at or past the item count get no divider, which
            // keeps getItem in range.
            if (adapter.getItemCount() <= position)
            {
                return false;
            }
            if (adapter.getItem(position) instanceof Post)
            {
                return false;
            }
            return super.shouldDrawDivider(child, parent, state);
        }
    }

    /**
     * Post delegate variant whose item id is simply the row position.
     */
    private static class PostListAdapter extends PostListPresenter {
        public PostListAdapter(Fragment fragment) {
            super(fragment, -65, false);
        }

        @Override
        public long getItemId(PostContent item, int position) {
            return position;
        }
    }

    /**
     * Hides the list and shows the message formatted with the query; reached when a successful
     * page leaves the adapter empty.
     */
    private void showEmptyState(final String query) {
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getActivity().getString(R.string.search_user_empty, query));

        recyclerView.setVisibility(View.GONE);
        // No footer is shown, since there is nothing to load more of.
        setFooterState(FooterCreator.FooterState.STATE_NO_FOOTER);
    }

    /**
     * Leaves the list as it is and puts the footer back to load-more so the failed page can be
     * requested again.
     */
    private void showErrorState(final String errorMessage) {
        ToastUtil.showToast(getActivity(), errorMessage);
        setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
    }

    /**
     * Footer callback; the view model requests the page after its last successful one, using the
     * query it already holds.
     */
    private void loadMore() {
        viewModel.loadNextPage();
    }

    /**
     * Refresh handler and first load. With no query it only stops the spinner; otherwise the view
     * model restarts at page 1 and the spinner is cleared when that page arrives.
     */
    private void doSearch() {
        final String query = getQuery();
        if (TextUtils.isEmpty(query)) {
            showRefreshing(false);
        } else {
            onSearchQuery(query);
            viewModel.search(query);
        }
    }

    /**
     * Runs on every LOADING resource and undoes an earlier empty state by swapping the message
     * back for the list.
     */
    private void showLoading() {
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        setFooterState(FooterCreator.FooterState.STATE_LOADING);
    }

    private String getQuery() {
        // Arguments must be set, as newInstance does; this call does not create them.
        return getArguments().getString(ARG_QUERY);
    }

    /** A new query from the search box replaces the stored one and searches again. */
    public void updateQuery(String query) {
        // Unlike search, this does not create a missing arguments bundle, and it sends the text
        // untrimmed.
        getArguments().putString(ARG_QUERY, query);
        refresh();
    }

    private void showRefreshing(boolean show) {
        recyclerView.setRefreshing(show);
    }

    /**
     * The spinner is shown before searching because the page observer reads isRefreshing to choose
     * between replacing and appending items.
     */
    private void refresh() {
        showRefreshing(true);
        doSearch();
    }

    /**
     * Rechecks the stored follow state of the first two rows, which on a first page are the two
     * users the view model adds as single rows, so a follow change made elsewhere shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        for (int i = 0; i < 2; i++) {
            // Stops early when the list holds fewer than two items.
            if (i >= adapter.getItemCount()) break;
            Object o = adapter.getItem(i);
            if (o instanceof SearchUser) {
                SearchUser u = (SearchUser) o;
                toggleFollow(i, u);
            }
        }
    }

    @Override
    protected void initView(final View v, @Nullable final Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        recyclerView = v.findViewById(R.id.mnrecycler_wrapperview);
        emptyText = v.findViewById(R.id.message);
        // the list is joined once its view exists (onCreate runs before the view is made)
        recyclerView.setAdapter(adapter);
        // The sticky header decoration is added before the divider decoration.
        recyclerView.getInternalRecyclerView().addItemDecoration(new StickyHeaderDecoration(new SectionHeaderCallback()));
        DividerDecoration dividerDecoration = new SearchDividerDecoration(0);
        dividerDecoration.hideLastDivider();
        recyclerView.getInternalRecyclerView().addItemDecoration(dividerDecoration);
        // Pull-to-refresh and footer load-more are both forwarded to the view model through these
        // callbacks.
        recyclerView.setRefreshHandler(this::doSearch);
        recyclerView.setFooterLoadCallback(this::loadMore);
        // scrollListener must exist before refresh, because the page observer calls scheduleSettle
        // on it after a refreshed page.
        scrollListener  = new PostRecyViewScrollListener(postAdapter.getDataListener(),this);
        recyclerView.getInternalRecyclerView().addOnScrollListener(scrollListener);
        // The footer starts as load-more; refresh then marks the first page as a refresh.
        setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
        refresh();
        this.getLifecycle().addObserver(new RecyclerResumer(recyclerView));
        this.resumeDisabled = false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onChangeKind(int currentIndex) {
        if (currentIndex == 1) {
            refresh();
        }
    }

    /**
     * Called from outside with raw text. Blank text is ignored; the untrimmed text is stored in
     * the arguments and the trimmed text is sent. Before onCreate has made the view model, only
     * the stored query is kept, for initView's refresh to use.
     */
    public void search(final String query) {
        String searchText = query.trim();
        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putString(ARG_QUERY, query);
        if (viewModel == null) {
            return;
        }
        onSearchQuery(searchText);
        viewModel.updateQuery(searchText);
        // The spinner marks the coming page as a refresh so it replaces the list; that page is
        // delivered later on the main thread, after this line has run.
        showRefreshing(true);
    }

    private void onSearchQuery(final String query) {}

    @Override
    public void onLogin() {
        refresh();
    }
    /**
     * LOAD_COMPLETE is shown as NO_FOOTER, so a finished result set has no footer at all.
     */
    private void setFooterState(final FooterCreator.FooterState state) {
        FooterCreator.FooterState s = state == FooterCreator.FooterState.STATE_LOAD_COMPLETE ? FooterCreator.FooterState.STATE_NO_FOOTER : state;
        recyclerView.setState(s);
    }

    private SearchViewModel viewModel;
    private PostRecyViewScrollListener scrollListener;
    /**
     * The one adapter shared by the list, both decorations and all observers; made in onCreate,
     * before initView attaches it.
     */
    private MultiTypeAdapter adapter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        adapter = new MultiTypeAdapter();
        // The user delegate receives the view model's followRequest, whose values the view model's
        // mediator turns into follow calls.
        adapter.register(new SearchUserAdapter(this, viewModel.getFollowRequest()));
        adapter.register(new SearchUserGroupAdapter(this));
        adapter.register(new ChatRoomAdapterDelegate(this,new WeakReference<ChatRoomView.OnChatRoomViewListener>(this)));
        // The chat group delegate receives selectedGroup; a value set there drives the join flow
        // observed below.
        adapter.register(new SearchChatGroupDelegate(this, viewModel.getSelectedGroup()));
        adapter.register(new TopicFavoriteBinder(this));
        postAdapter = new PostListPresenter(this);
        postAdapter.setImageListener(this);
        adapter.register(postAdapter);

        // Stable ids need an id from each delegate; the chat room delegate here uses the row
        // position.
        adapter.setHasStableIds(true);

        // LOADING is ignored. On ERROR the message is shown and the envelope is still applied,
        // because updateFollowState leaves isfollow unchanged when no server result is attached.
        viewModel.getFollowResult().observe(this, result -> {
            if (result.status == Status.LOADING) {
                return;
            } else if (result.status == Status.ERROR) {
                ToastUtil.showToast(getActivity(), result.message);
                updateFollowState(result.data);
            } else {
                updateFollowState(result.data);
            }
        });

        viewModel.getSearchPageResult().observe(this, resultO -> {
            // A null value ends paging and removes the footer.
            if (resultO == null) {
                setFooterState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
                return;
            }
            Resource<PageData<Object>> result = resultO;
            if (result.status == Status.LOADING) {
                showLoading();
            } else {
                // isRefreshing is read before it is cleared; true means a refresh or first page
                // whose items replace the list, false means a footer load whose items are
                // appended.
                boolean isRefresh = recyclerView.isRefreshing();
                if (isRefresh) {
                    showRefreshing(false);
                }
                if (result.status == Status.SUCCESS) {
                    if (isRefresh) {
                        adapter.setItems(result.data.list);
                    } else {
                        adapter.insertAll(adapter.getItemCount(), result.data.list);
                    }
                    // A nonzero isend means no further pages; the view model also sets it to 1
                    // when a page has no posts.
                    if (result.data.isend != 0) {
                        setFooterState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
                    } else {
                        setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
                    }
                    // An empty adapter after a successful page switches to the empty message, even
                    // after an appended load.
                    if (adapter.getItemCount() <= 0) {
                        showEmptyState(getQuery());
                    }
                    else if (isRefresh)
                    {
                        // Only a refreshed, non-empty list asks the scroll listener to settle on
                        // the inner recycler.
                        scrollListener.scheduleSettle(recyclerView.getInternalRecyclerView(),true);
                    }
                } else if (result.status == Status.ERROR) {
                    showErrorState(result.message);
                }
            }
        });
        // authority 0 joins at once with an empty message, which joinGroup turns into null;
        // authority 1 opens the authentication editor first; other values do nothing.
        viewModel.getSelectedGroup().observe(this, envelop -> {
            if (envelop == null) return;
            if (envelop.data.authority == 0) {
                viewModel.joinGroup(envelop, "");
            } else if (envelop.data.authority == 1) {
                startGroupAuthentication(envelop);
            }
        });
        // The host activity must be a LoginGuardActivity or the cast fails. LOADING shows its
        // progress and any other status hides it.
        viewModel.getGroupJoinResult().observe(this, envelop -> {
            if (envelop.status == Status.LOADING) {
                ((LoginGuardActivity) getActivity()).showProgress();
            } else {
                ((LoginGuardActivity) getActivity()).hideProgress();
                Envelope<SearchChatGroup, UserTypeConstants> result = envelop.data;
                // A resource without an envelope only hides progress.
                if (result == null) {
                    return;
                }
                // typeCode 1 marks a failed join. A toast appears only if the failure carries
                // text, so resetGroupJoin's empty message just redraws the item.
                if (result.result.typeCode == UserTypeConstants.JOIN_FAILED && !TextUtils.isEmpty(result.result.message)) {
                    ToastUtil.showToast(getActivity(), result.result.message);
                }
                // The envelope's code is passed as the row index to updateItem, as with follow
                // results, so the group row is redrawn in place.
                adapter.updateItem(result.code, result.data);
            }
        });
    }

    @Override
    public void onImageClick(final UIPostCell postCell, final Post post, List urlList, final int position) {
        if (postListLoader != null) {
            postListLoader.release();
        }
        postListLoader = new PostListLoader.SimplePostListLoader(requireContext(), post,position);
        postListLoader.openBrowser(17);
    }

    /**
     * Copies the server follow flag into the user as 1 or 0 when the envelope carries a result,
     * for example isfollow true gives 1; without a result the user keeps its flag and is only
     * redrawn.
     */
    private void updateFollowState(Envelope<SearchUser, FollowResult> envelope) {
        if (envelope.result != null) {
            envelope.data.isfollow = envelope.result.isfollow ? 1 : 0;
        }
        adapter.updateItem(envelope.code, envelope.data);
    }

    @Override
    public void onItemClick(final UIPostCell postCell, final Post post) {
        onImageClick(postCell, post,null, 0);
    }

    @Override
    public void onChatRoom(int position, int target,@org.jetbrains.annotations.Nullable Object tag) {
        try {


            UChatRoom room = (UChatRoom) adapter.getItems().get(position);
            if (target == 3) {
                ChatRoomKt.openLiveRoom(this.requireContext(), this.getActivity(), room);
            } else if (target == 1) {
                SearchChatRoomActivity.start(this.requireContext(), room.getCountry().getCountryName(), room.getCountry());
            } else if (target == 2) {
                SearchChatRoomActivity.start(this.requireContext(), room.getCategory().getCategoryName(), room.getCategory());
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Request code that ties the group editor's result back to onActivityResult.
     */
    private final static int REQUEST_EDIT_CHAT_GROUP = 1025;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EDIT_CHAT_GROUP:
                if (viewModel != null) {
                    // Without a selected group there is nothing to join or reset.
                    if (viewModel.getSelectedGroup().getValue() == null) {
                        return;
                    }
                    if (resultCode == Activity.RESULT_OK) {
                        String content = data.getStringExtra("modify_content");
                        viewModel.joinGroup(viewModel.getSelectedGroup().getValue(), content);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        viewModel.resetGroupJoin(viewModel.getSelectedGroup().getValue());
                    }
                }
                break;
        }
    }

    /**
     * The view model reads the stored follow state off the main thread; the emitted value is
     * tagged with the tagged user, whose own tag is the row position, so the row index travels
     * through the stream. The row is redrawn whether or not the flag changed, and the subscription
     * ends when the fragment is destroyed.
     */
    private void toggleFollow(final int position, final SearchUser user) {
        viewModel.toggleFollow(TaggedValue.of(user).withTag(position))
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoDisposeUntilDestroy())
                .subscribe(result -> {
                    TaggedValue<Boolean> isFollowed = result;
                    TaggedValue<SearchUser> taggedValue = (TaggedValue<SearchUser>)isFollowed.getTag();
                    int i = (int)taggedValue.getTag();
                    adapter.updateItem(i, taggedValue.getValue());
                });
    }


    /**
     * Draws UChatRoom items as flat ChatRoomViews with no corner radius or elevation, all sharing
     * one image config bound to this fragment; the click listener is held through a weak
     * reference.
     */
    private static class ChatRoomAdapterDelegate
            extends MultiTypeAdapter.ItemProvider<ChatRoomVH.Room, UChatRoom> {
        private UrlImageView.GlideConfig imageOptions;
        private WeakReference<ChatRoomView.OnChatRoomViewListener> clickListener;

        public ChatRoomAdapterDelegate(Fragment fragment,WeakReference<ChatRoomView.OnChatRoomViewListener> clickListener) {
            this.imageOptions = UrlImageView.GlideConfig.forFragment(fragment);
            this.clickListener = clickListener;
        }

        @Override
        public boolean accepts(Object item) {
            return item instanceof UChatRoom;
        }

        @Override
        public ChatRoomVH.Room createViewHolder(ViewGroup parent) {
            ChatRoomView roomView = new ChatRoomView(parent.getContext());
            roomView.getPortrait().glideConfig = this.imageOptions;
            roomView.setRadius(0f);
            roomView.setCardElevation(0f);
            return new ChatRoomVH.Room(clickListener, roomView);
        }

        @Override
        public void onBind(UChatRoom item, ChatRoomVH.Room holder, int position) {
            ChatRoomView roomView = (ChatRoomView) (holder.itemView);
            roomView.bind(item);
        }

        @Override
        public long getItemId(UChatRoom item, int pos) {
            return pos;
        }
    }

    /**
     * Opens the editor prefilled with a message built from the current user's nickname, or an
     * empty name when no user or role is found. The result returns in onActivityResult under
     * REQUEST_EDIT_CHAT_GROUP, where the join uses selectedGroup's current value.
     */
    private void startGroupAuthentication(final Envelope<SearchChatGroup, UserTypeConstants> envelop) {
        RoleResult roleResult = UserSessionManager.getInstance(requireContext()).getCurrentUser();
        String authentication = "";
        if (roleResult != null && roleResult.role != null) {
            authentication = roleResult.role.nickname;
        }
        ChatGroupEditorActivity.launchEditorForResult(
            this,
            REQUEST_EDIT_CHAT_GROUP,
            getString(R.string.chat_group_authentication),
                getString(R.string.chat_group_authentication_format, new Object[]{authentication}),
            true,
            true,
            0,
                50);
    }
}
