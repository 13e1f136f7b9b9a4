/*
 * Lets the user pick contacts and create a group chat from them. The "isAll" intent extra picks
 * the mode: in follower mode the list comes from the followers endpoint, members passed in
 * "userInGroup" are made uncheckable and the adapter is capped by "maxLength"; otherwise friends
 * are loaded and a horizontal strip of picked users sits beside the search box. Every loaded list
 * gets a one-letter initial per contact and is sorted, and the side index bar is driven by a map
 * from letter to list position. ContactsAdapter reports picks through the SelectionListener
 * callbacks, which keep the complete menu item and the strip in step. Tapping complete posts a new
 * group and, on success, stores it locally, opens its chat and closes this screen.
 */
package com.welretra.radella.ui.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import android.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity4;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.bean.ChatFriendBean;
import com.welretra.radella.model.bean.FollowersBean;
import com.welretra.radella.model.bean.FriendsBean;
import com.welretra.radella.model.bean.LocationGroupBean;
import com.welretra.radella.model.bean.LocationGroupResultBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.model.db.AppInitializer;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.ui.friends.ChatActivity;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.PermissionUtils;
import com.welretra.radella.utils.log.LogUtils;
import com.welretra.radella.widget.DialogBuilder;
import com.welretra.radella.widget.NpaLineLayoutManager;
import com.welretra.radella.widget.SideIndexBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the adapter's selection callbacks; checkedUsers is the current pick shared with the
 * adapters.
 */
public class NewChatGroupActivity extends BaseActivity4 implements ContactsAdapter.SelectionListener {

    /**
     * Built only when showAllContacts is false at the time createAdapter runs; shows checkedUsers
     * as a horizontal strip.
     */
    private CheckedUsersAdapter checkedAdapter;
    /**
     * Users picked so far, in pick order; the first two usernames go into the group name and every
     * entry becomes a member.
     */
    protected ArrayList<UserInfoOtherBean> checkedUsers;
    /**
     * Null until onCreateOptionsMenu runs, so the selection callbacks that enable or disable it
     * depend on the menu having been created first.
     */
    protected MenuItem completeMenuItem = null;
    /**
     * Read from the "isAll" extra; true selects follower mode.
     */
    private boolean showAllContacts = false;
    /**
     * Upper limit handed to ContactsAdapter in follower mode; 0 when the extra is absent.
     */
    private int maxLength;
    private ScrollView sideIndexScrollView;
    private RecyclerView checkedRecyclerView;
    private LinearLayout searchLayout;
    private LinearLayoutManager checkedLayoutManager;
    /**
     * List the adapter shows; cleared and refilled by the loaders and by filterContacts, and kept
     * sorted by initial.
     */
    private ArrayList<UserInfoOtherBean> contactList;
    /**
     * Unfiltered copy of the last list given to showContacts, which filterContacts rebuilds
     * contactList from.
     */
    private ArrayList<UserInfoOtherBean> allContacts;
    private SideIndexBar sideIndexBar;
    private UserInfoOtherBean.UserInfoBeanOthersComparator pinyinComparator;
    /**
     * Concatenated initials shown on the side bar, one character per run of contacts sharing an
     * initial.
     */
    private StringBuffer indexLetters;
    /**
     * Maps each initial to the contactList index of the first contact that carries it.
     */
    private HashMap<String, Integer> letterPositions;
    /**
     * Members of an existing group taken from the "userInGroup" extra; they start checked, and in
     * follower mode they become uncheckable.
     */
    private ArrayList<UserInfoOtherBean> initialMembers;

    @Override
    public void inflateContent() {
        DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_new_chat_group_list, contentLayout, true);
    }

    @Override
    public void initViews() {
        super.initViews();
        showEmptyView(false);
        // checkedUsers is created in createAdapter, so that must have run before these members are
        // added to it.
        if (this.getIntent().getSerializableExtra("userInGroup") != null) {
            initialMembers = (ArrayList<UserInfoOtherBean>) this.getIntent().getSerializableExtra("userInGroup");
            if (initialMembers != null && initialMembers.size() > 0) {
                checkedUsers.addAll(initialMembers);
            }
        }

        // start() sends no extras, which gives friends mode, a limit of 0 and nothing pre-checked.
        showAllContacts = this.getIntent().getBooleanExtra("isAll", false);
        maxLength = this.getIntent().getIntExtra("maxLength", 0);
        sideIndexScrollView = this.findViewById(R.id.sv_side_index_bar);
        checkedRecyclerView = this.findViewById(R.id.recycler_view_checked);
        searchLayout = this.findViewById(R.id.ll_search);
        checkedLayoutManager = new NpaLineLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        checkedRecyclerView.setLayoutManager(checkedLayoutManager);
        // The strip shows picks only in friends mode.
        if (!showAllContacts) {
            checkedRecyclerView.setAdapter(checkedAdapter);
        }
        // Pull-to-refresh is turned off for this screen.
        refreshLayout.setEnabled(false);
        sideIndexBar = findViewById(R.id.index_bar);
        indexLetters = new StringBuffer();
        letterPositions = new HashMap<>();
        // The bar starts empty and is filled by refreshSideIndexBar once a list arrives.
        sideIndexBar.setLetters(indexLetters.toString());
        sideIndexBar.setOnLetterChangedListener(new SideIndexBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter, int position) {
                Log.e("SideIndexBar", letter + " position:" + position);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                // letterPositions holds contactList indexes, and one is added before using it as a
                // layout position. The letter must be one of the keys put there by
                // refreshSideIndexBar.
                linearLayoutManager.scrollToPositionWithOffset(letterPositions.get(letter) + 1, 0);
            }
        });

        final EditText searchEditText = findViewById(R.id.et_search);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; any other action returns false so
                // default handling goes on.
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Both modes run the same followers search for non-empty text; empty text
                    // reloads that mode's full list, followers or friends.
                    if (showAllContacts) {
                        if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                            hideKeyboard();
                            searchContacts(searchEditText.getText().toString());
                        } else {
                            loadFollowers();
                        }
                    } else {
                        if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                            hideKeyboard();
                            searchContacts(searchEditText.getText().toString());
                        } else {
                            loadFriends();
                        }
                    }
                    result = true;
                }
                return result;
            }
        });

        if (showAllContacts) {
            // In follower mode the adapter gets the cap and the count of existing members;
            // initialMembers must be non-null here because size() is called on it.
            if (this.adapter instanceof ContactsAdapter) {
                ((ContactsAdapter) this.adapter).setMaxCount(maxLength);
                ((ContactsAdapter) this.adapter).setExistingCount(initialMembers.size());
            }
            loadFollowers();
        } else {
            loadFriends();
        }

    }

    @Override
    protected RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // keep the side index bar in step with the list
                sideIndexScrollView.scrollBy(0, dy);
                NewChatGroupActivity.this.onListScrolled(recyclerView);
            }
        };
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the window is not set to keep it hidden and some view
        // has focus to supply the window token.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // contactList and checkedUsers are created here and handed to ContactsAdapter; the
        // activity later mutates these fields and then notifies the adapter.
        contactList = new ArrayList<>();

        checkedUsers = new ArrayList<>();
        // showAllContacts is read here, so its value at the moment createAdapter runs decides
        // whether the strip adapter exists.
        if (!showAllContacts) {
            checkedAdapter = new CheckedUsersAdapter(checkedUsers, new CheckedUsersAdapter.RemoveListener() {

                @Override
                public void onRemove(UserInfoOtherBean identity) {
                    // Mirrors updateCheckedState: the complete item stays enabled only while at
                    // least one user remains picked.
                    checkedUsers.remove(identity);
                    if (checkedUsers.size() > 0) {
                        completeMenuItem.setEnabled(true);
                    } else {
                        completeMenuItem.setEnabled(false);
                    }
                    // Each chip is taken as 56dp wide. When the chips fill the strip the search
                    // box shrinks to 80dp; otherwise it gets 80dp plus the unused strip width.
                    int allWidth = AppUtils.dpToPx(NewChatGroupActivity.this, 56) * checkedUsers.size();
                    if (allWidth >= checkedRecyclerView.getWidth()) {
                        searchLayout.getLayoutParams().width = AppUtils.dpToPx(80);
                    } else {
                        searchLayout.getLayoutParams().width = AppUtils.dpToPx(80) + checkedRecyclerView.getWidth() - allWidth;
                    }
                    checkedAdapter.notifyDataSetChanged();
                    // The contact list is notified too, so its rows are redrawn from the updated
                    // checkedUsers.
                    NewChatGroupActivity.this.adapter.notifyDataSetChanged();
                }
            });
        }
        return new ContactsAdapter(contactList, this, checkedUsers);
    }

    @Override
    protected void loadData(int position) {
    }


    /**
     * Loads the user's followers into contactList. A missing embedded section or relationships
     * list shows the empty view; otherwise every follower is copied, and when initialMembers exist
     * each is flagged checkable unless its identity id matches one of them.
     */
    private void loadFollowers() {
        ApiService2.getInstance().getFollowers(String.valueOf(UserSessionManager.getInstance(NewChatGroupActivity.this).getUserId())).enqueue(new ApiCallback<FollowersBean>() {
            @Override
            public void onSuccess(FollowersBean followersBean) {
                contactList.clear();
                if (followersBean.get_embedded() == null) {
                    showEmptyView(true);
                } else {
                    if (followersBean.get_embedded() != null && followersBean.get_embedded().getRelationships() != null) {
                        ArrayList<UserInfoOtherBean> allRelationShips = new ArrayList<>();
                        allRelationShips.addAll(followersBean.get_embedded().getRelationships());
                        if (allRelationShips != null && initialMembers != null) {
                            // users already in the group cannot be picked again
                            for (int j = 0; j < allRelationShips.size(); j++) {
                                String id = allRelationShips.get(j).getIdentity().getId();
                                // Each follower is set checkable first, so only an id match turns
                                // it off; e.g. a follower with id 7 becomes uncheckable when any
                                // initial member has id 7. Null members or identities are skipped.
                                allRelationShips.get(j).setCheckable(true);
                                for (int i = 0; i < initialMembers.size(); i++) {
                                    if (initialMembers.get(i) != null && initialMembers.get(i).getIdentity() != null
                                            && id.equals(initialMembers.get(i).getIdentity().getId()))
                                        allRelationShips.get(j).setCheckable(false);
                                }
                            }
                        }
                        // Unlike loadFriends, an empty list still goes through showContacts, which
                        // sorts nothing and leaves an empty bar.
                        showContacts(allRelationShips);
                    } else {
                        showEmptyView(true);
                    }
                }
            }

            @Override
            public void onFailure(String s) {
                showToast(s);
            }
        });
    }


    /**
     * Loads friends for friends mode. On a reply the list is cleared and the adapter notified at
     * once, so old rows vanish even when nothing new is shown. A relationships list that is
     * present but empty leaves the list blank without showing the empty view.
     */
    public void loadFriends() {
        ApiService2.getInstance().getFriends(String.valueOf(UserSessionManager.getInstance(NewChatGroupActivity.this).getUserId())).enqueue(new ApiCallback<FriendsBean>() {
            @Override
            public void onSuccess(FriendsBean friendsBean) {
                contactList.clear();
                adapter.notifyDataSetChanged();
                if (friendsBean.get_embedded() == null) {
                    showEmptyView(true);
                } else {
                    if (friendsBean.get_embedded().getRelationships() != null) {
                        if (friendsBean.get_embedded().getRelationships().size() > 0)
                            showContacts(friendsBean.get_embedded().getRelationships());
                    } else {
                        showEmptyView(true);
                    }
                }
            }

            @Override
            public void onFailure(String s) {
                showToast(s);
                // Failure ends the loading state as well as showing the message.
                finishLoading();
            }
        });
    }

    /**
     * Appends the list to contactList (callers clear it first) and replaces allContacts with it.
     * Each contact then gets a one-character initial: the first character of its alias, or of its
     * username when the alias is empty, swapped for the first letter of its pinyin when that
     * character is Chinese, and a space when the name is empty. The list is then sorted, the side
     * bar rebuilt, loading ended and a ChatFriendBean event posted.
     */
    private void showContacts(List<UserInfoOtherBean> list) {
        if (list != null) {
            contactList.addAll(list);
            if (allContacts == null) {
                allContacts = new ArrayList<>();
            }
            allContacts.clear();
            allContacts.addAll(list);
            for (int i = 0; i < contactList.size(); i++) {
                String name;
                if (TextUtils.isEmpty(contactList.get(i).getIdentity().getAlias())) {
                    name = contactList.get(i).getIdentity().getUsername();
                } else {
                    name = contactList.get(i).getIdentity().getAlias();
                }
                if (!TextUtils.isEmpty(name)) {
                    // The raw first character is stored first and replaced only for Chinese, so a
                    // username "xyz" gets "x" and a name starting with a digit keeps the digit.
                    contactList.get(i).getIdentity().setPinyin(name.substring(0, 1));
                    if (app.pinyin.PinyinHelper.isChinese(name.charAt(0))) {
                        contactList.get(i).getIdentity().setPinyin(app.pinyin.PinyinHelper.toPinyin(name.charAt(0)).substring(0, 1));
                    }
                } else {
                    contactList.get(i).getIdentity().setPinyin(" ");
                }
            }
            pinyinComparator = new UserInfoOtherBean.UserInfoBeanOthersComparator();
            // Sorting must come before refreshSideIndexBar, which expects equal initials to be
            // adjacent.
            Collections.sort(contactList, pinyinComparator);
            refreshSideIndexBar();
            finishLoading();
            EventBus.getDefault().post(new ChatFriendBean());
        }
    }


    /**
     * Walks the sorted list once and records an initial whenever it differs from the previous
     * contact's. For initials A, A, B, D, D the bar reads "ABD" with positions A→0, B→2, D→3. The
     * key is the last character appended, so initials are taken to be one character long, as
     * showContacts sets them. An empty list gives an empty bar.
     */
    public void refreshSideIndexBar() {
        indexLetters.setLength(0);
        letterPositions.clear();
        // one letter per group of contacts sharing the same initial
        for (int i = 0; i < contactList.size(); i++) {
            if (i == 0) {
                indexLetters.append(contactList.get(i).getIdentity().getPinyin());
                letterPositions.put(indexLetters.substring(indexLetters.length() - 1), i);
            } else {
                if (!contactList.get(i - 1).getIdentity().getPinyin().equals(contactList.get(i).getIdentity().getPinyin())) {
                    indexLetters.append(contactList.get(i).getIdentity().getPinyin());
                    letterPositions.put(indexLetters.substring(indexLetters.length() - 1), i);
                }
            }
        }
        sideIndexBar.setLetters(indexLetters.toString());
        LogUtils.log("contacts-->>displaySideBar");
    }

    /**
     * Rebuilds contactList from allContacts by the adapter's follower and friend toggles: both on
     * keeps everything, follower only filters with false, and any other state, both off included,
     * filters with true. The initials set by showContacts carry over, so only sorting and the side
     * bar are redone. Nothing happens before a list has loaded.
     */
    public void filterContacts() {
        if (allContacts != null) {
            ContactsAdapter.SelectionState state = ((ContactsAdapter) adapter).getSelectionState();
            contactList.clear();
            if (state.isFollowerSelected() && state.isFriendSelected()) {
                contactList.addAll(allContacts);
            } else if (state.isFollowerSelected()) {
                contactList.addAll(PermissionUtils.filterRelationships(allContacts, false));
            } else {
                contactList.addAll(PermissionUtils.filterRelationships(allContacts, true));
            }
            pinyinComparator = new UserInfoOtherBean.UserInfoBeanOthersComparator();
            Collections.sort(contactList, pinyinComparator);
            refreshSideIndexBar();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Searches followers for the typed text whatever the mode and replaces the list with the
     * result; empty results are handled as in loadFriends.
     */
    public void searchContacts(String query) {
        ApiService2.getInstance().searchFollowers(String.valueOf(UserSessionManager.getInstance(NewChatGroupActivity.this).getUserId()), query).enqueue(new ApiCallback<FollowersBean>() {
            @Override
            public void onSuccess(FollowersBean followersBean) {
                contactList.clear();
                adapter.notifyDataSetChanged();
                if (followersBean.get_embedded() == null) {
                    showEmptyView(true);
                } else {
                    if (followersBean.get_embedded().getRelationships() != null) {
                        if (followersBean.get_embedded().getRelationships().size() > 0)
                            showContacts(followersBean.get_embedded().getRelationships());
                    } else {
                        showEmptyView(true);
                    }
                }
            }

            @Override
            public void onFailure(String s) {
                showToast(s);
                finishLoading();
            }
        });
    }

    @Override
    protected void refreshData() {
        completeRefresh();
    }

    /**
     * Starts the screen without extras, meaning friends mode, a limit of 0 and no pre-checked
     * members.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NewChatGroupActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs on each change of pick; the complete item is enabled only while someone is picked. E.g.
     * at density 2.0, three picks need 3 × 112 = 336px; in a 600px strip the search box gets 160 +
     * 600 − 336 = 424px.
     */
    @Override
    public void updateCheckedState() {
        if (checkedUsers.size() > 0) {
            completeMenuItem.setEnabled(true);
        } else {
            completeMenuItem.setEnabled(false);
        }
        if (!showAllContacts) {
            checkedAdapter.notifyDataSetChanged();
            int allWidth = AppUtils.dpToPx(NewChatGroupActivity.this, 56) * checkedUsers.size();
            if (allWidth >= checkedRecyclerView.getWidth()) {
                searchLayout.getLayoutParams().width = AppUtils.dpToPx(80);
                // When the chips overflow, the strip scrolls to the newest one so it stays
                // visible; runOnUiThread runs this at once on the main thread and posts it from
                // any other thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutManager linearLayoutManager = checkedLayoutManager;
                        linearLayoutManager.scrollToPositionWithOffset(checkedUsers.size() - 1, 0);
                    }
                });
            } else {
                searchLayout.getLayoutParams().width = AppUtils.dpToPx(80) + checkedRecyclerView.getWidth() - allWidth;
            }
        }
    }

    /**
     * Called when the adapter reports its cap; it only shows a message.
     */
    @Override
    public void onMaxReached() {
        showToast(getString(R.string.max_relate));
    }

    /**
     * Flips the adapter's friend toggle, then filters the list again from allContacts.
     */
    public void clickFriend(View v) {
        ((ContactsAdapter) this.adapter).toggleFriend();
        filterContacts();
    }

    /**
     * Same as clickFriend, for the follower toggle.
     */
    public void clickFollower(View v) {
        ((ContactsAdapter) this.adapter).toggleFollower();
        filterContacts();
    }

    public void clickHelp(View v) {
        showHelpDialog(v.getContext());
    }

    /**
     * The single button has no action of its own and only closes the dialog; taps outside are
     * ignored, but back still cancels it.
     */
    private void showHelpDialog(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_contact_fragment_help, null);
        AlertDialog d = DialogBuilder.newBuilder(context, R.style.AppCompatAlertDialogStyle)
                .setView(dialogView)
                .setPositiveButton(getString(R.string.i_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(true);
        d.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_complete, menu);
        // Kept for the selection callbacks and disabled until a user is picked.
        completeMenuItem = menu.findItem(R.id.menu_complete);
        completeMenuItem.setEnabled(false);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The item stays disabled while the request runs and is enabled again only on error, so
        // repeated taps cannot send a second create.
        if (item.getItemId() == R.id.menu_complete) {
            completeMenuItem.setEnabled(false);
            showProgressDialog();
            // Every member, the host included, is sent as this prefix plus an identity id.
            String prefix = ApiService2.BASE_URL + "/identities/";
            LocationGroupBean locationGroupBean = new LocationGroupBean();
            // group name: current user plus the first two picked users
            String groupName = UserSessionManager.getInstance(NewChatGroupActivity.this).getCurrentUser().role.nickname + ",";
            String host = prefix + String.valueOf(UserSessionManager.getInstance(NewChatGroupActivity.this).getUserId());
            ArrayList<String> members = new ArrayList<>();
            members.add(host);
            for (int i = 0; i < checkedUsers.size(); i++) {
                if (i < 2) {
                    // Only picks 0 and 1 add their usernames, each followed by a comma, while
                    // every pick is added to members. E.g. nickname "me" with picks u1, u2, u3
                    // gives "me,u1,u2,", trimmed to "me,u1,u2", and four member URIs.
                    groupName += checkedUsers.get(i).getIdentity().getUsername() + ",";
                }
                members.add(prefix + checkedUsers.get(i).getIdentity().getId());
            }
            // With an empty current nickname and no checked users the name is just ",". Its length
            // is 1, so it is kept as it is.
            if (groupName.length() > 1) {
                groupName = groupName.substring(0, groupName.length() - 1);
            }
            locationGroupBean.setName(groupName);
            locationGroupBean.setHost(host);
            locationGroupBean.setMembers(members);
            // The request runs on an IO thread and its callbacks on the main thread, where the UI
            // calls inside them belong.
            ApiService2.rx(ApiService2.getInstance().createGroup(locationGroupBean)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer<LocationGroupResultBean>() {
                @Override
                public void onCompleted() {
                    hideProgressDialog();
                }

                @Override
                public void onError(Throwable e) {
                    // Re-enabling complete lets the user retry after a failure.
                    completeMenuItem.setEnabled(true);
                    hideProgressDialog();
                    showToast(e.getMessage());
                }

                @Override
                public void onNext(final LocationGroupResultBean locationGroupResultBean) {
                    showToast(NewChatGroupActivity.this.getString(R.string.create_success));
                    // The created group is broadcast on EventBus before it is stored locally.
                    EventBus.getDefault().post(locationGroupResultBean);
                    // A missing avatar is stored as an empty URL in both the avatar record and the
                    // group record.
                    AppInitializer.saveAvatar(locationGroupResultBean.getId(), locationGroupResultBean.getAvatar() == null ? "" : locationGroupResultBean.getAvatar().getUrl());

                    AppInitializer.saveGroup(locationGroupResultBean.getId(), String.valueOf(UserSessionManager.getInstance(NewChatGroupActivity.this).getUserId()),
                            locationGroupResultBean.getAvatar() == null || TextUtils.isEmpty(locationGroupResultBean.getAvatar().getUrl()) ? "" : locationGroupResultBean.getAvatar().getUrl());
                    // Opens the new group's chat with this user's id and then closes the picker.
                    ChatActivity.startGroupChat(NewChatGroupActivity.this, locationGroupResultBean.getId(), "", true, locationGroupResultBean.getName(), String.valueOf(UserSessionManager.getInstance(NewChatGroupActivity.this).getUserId()));
                    finish();
                }
            });
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
