/*
 * Lets the user pick friends, or followers when "isAll" is set, and adds them to a group.
 * createAdapter creates friendList, and the network callbacks append to it. Each loaded entry is
 * marked not checkable if its id is in userInGroup, given a one-letter sort key, and then the list
 * is sorted. The adapter's selection count turns the complete menu item on or off. In add mode,
 * completing posts the chosen identities to the server. On success it updates the local group
 * record with comma-joined ids and closes.
 */
package com.welretra.radella.ui.friends;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import app.pinyin.PinyinHelper;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity4;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.FollowersBean;
import com.welretra.radella.model.bean.FriendsBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.model.db.AppInitializer;
import com.welretra.radella.ui.home.SelectedFriendsHolder;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ChooseFriendsActivity extends BaseActivity4 {


    /**
     * These Intent extra keys are shared by startChooseFriends and initView.
     */
    public static String credentialIdExtra = "credentialId";
    public static String groupIdExtra = "groupId";
    public static String isAddExtra = "isAdd";
    public static String avatarExtra = "avatar";
    private String credentialId = null;
    protected String groupId = null;
    /**
     * This is the same list object the SelectedFriendsHolder displays. It is only ever appended to
     * and sorted in place, never replaced.
     */
    private ArrayList<UserInfoOtherBean> friendList = null;
    protected MenuItem completeMenuItem = null;
    private ArrayList<String> userInGroup;
    /**
     * The comparator is created after each load and used to sort friendList by the sort keys set
     * just before.
     */
    private UserInfoOtherBean.UserInfoBeanOthersComparator comparator;
    private boolean isAll = false;
    /**
     * Zero means no limit, because the selection check at the adapter listener only runs when this
     * is above zero.
     */
    private int maxLength;

    @Override
    public void initView() {
        super.initView();
        // Pull-to-refresh is off. refreshData only ends the refresh.
        refreshLayout.setEnabled(false);
        credentialId = getIntent().getStringExtra(credentialIdExtra);
        groupId = getIntent().getStringExtra(groupIdExtra);
        userInGroup = getIntent().getStringArrayListExtra("userInGroup");
        isAll = getIntent().getBooleanExtra("isAll", false);
        maxLength = getIntent().getIntExtra("maxLength", 0);
        // A missing "userInGroup" extra becomes an empty list, so the membership checks and counts
        // below still work.
        if (userInGroup == null) {
            userInGroup = new ArrayList<>();
        }
        // startChooseFriends never sets "isAll" or "maxLength". A screen opened through it loads
        // friends with no limit.
        if (isAll) {
            // In followers mode the adapter is told the limit and how many members the group
            // already has.
            if (adapter instanceof SelectedFriendsHolder) {
                ((SelectedFriendsHolder) adapter).setMaxLength(maxLength);
                ((SelectedFriendsHolder) adapter).setSelectedCount(userInGroup.size());
            }
            loadFollowers();
        } else {
            loadFriends();
        }
    }

    private void loadFollowers() {
        ApiService2.getInstance().getFollowers(credentialId).enqueue(new ApiCallback<FollowersBean>() {
            @Override
            public void onSuccess(FollowersBean result) {
                if (result != null) {
                    if (result.get_embedded() != null) {
                        if (result.get_embedded().getRelationships() != null) {
                            // A response without _embedded or relationships leaves the list empty,
                            // and the adapter is not notified.
                            friendList.addAll(result.get_embedded().getRelationships());
                            if (friendList != null && userInGroup != null) {
                                for (int i = 0; i < friendList.size(); i++) {
                                    String id = friendList.get(i).getIdentity().getId();
                                    // Each entry is reset to checkable first, then turned off by
                                    // any matching member id. The inner loop does not stop at the
                                    // first match.
                                    friendList.get(i).setCheckable(true);
                                    // members already in the group cannot be chosen again
                                    for (int j = 0; j < userInGroup.size(); j++) {
                                        if (id.equals(userInGroup.get(j))) {
                                            friendList.get(i).setCheckable(false);
                                        }
                                    }
                                    // The first character of the username is the sort key, e.g.
                                    // "Tom" gives "T"; a Chinese character is replaced by its
                                    // pinyin.
                                    String nickname = friendList.get(i).getIdentity().getUsername();
                                    if (!TextUtils.isEmpty(nickname)) {
                                        friendList.get(i).getIdentity().setPinyin(nickname.substring(0, 1));
                                        if (PinyinHelper.isChinese(nickname.charAt(0))) {
                                            friendList.get(i).getIdentity().setPinyin(PinyinHelper.toPinyin(nickname.charAt(0)));
                                        }
                                    }
                                }
                                comparator = new UserInfoOtherBean.UserInfoBeanOthersComparator();
                                // Sorting runs only after every sort key has been set, because the
                                // comparator depends on them.
                                Collections.sort(friendList, comparator);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                showMessage(error);
            }
        });
    }

    private void loadFriends() {
        ApiService2.getInstance().getFriends(credentialId).enqueue(new ApiCallback<FriendsBean>() {
            @Override
            public void onSuccess(FriendsBean result) {
                if (result != null) {
                    if (result.get_embedded() != null) {
                        if (result.get_embedded().getRelationships() != null) {
                            // This follows the same steps as loadFollowers, but uses the friends
                            // endpoint instead of followers.
                            friendList.addAll(result.get_embedded().getRelationships());
                            if (friendList != null && userInGroup != null) {
                                for (int i = 0; i < friendList.size(); i++) {
                                    String id = friendList.get(i).getIdentity().getId();
                                    friendList.get(i).setCheckable(true);
                                    // members already in the group cannot be chosen again
                                    for (int j = 0; j < userInGroup.size(); j++) {
                                        if (id.equals(userInGroup.get(j))) {
                                            friendList.get(i).setCheckable(false);
                                        }
                                    }
                                    // This uses the same sort-key rule as loadFollowers.
                                    String nickname = friendList.get(i).getIdentity().getUsername();
                                    if (!TextUtils.isEmpty(nickname)) {
                                        friendList.get(i).getIdentity().setPinyin(nickname.substring(0, 1));
                                        if (PinyinHelper.isChinese(nickname.charAt(0))) {
                                            friendList.get(i).getIdentity().setPinyin(PinyinHelper.toPinyin(nickname.charAt(0)));
                                        }
                                    }
                                }
                                comparator = new UserInfoOtherBean.UserInfoBeanOthersComparator();
                                Collections.sort(friendList, comparator);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                showMessage(error);
            }
        });
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The list is created here, before the adapter, so the load callbacks have a list to
        // append to.
        friendList = new ArrayList<>();
        return new SelectedFriendsHolder(friendList, getIntent().getBooleanExtra(isAddExtra, false), new SelectedFriendsHolder.SelectionListener() {
            @Override
            public void onSelectedCountChanged(int count) {
                // Complete is enabled only while at least one friend is checked.
                if (count > 0) {
                    completeMenuItem.setEnabled(true);
                } else {
                    completeMenuItem.setEnabled(false);
                }
                if (maxLength > 0) {
                    // This counts the new picks plus the existing members. For example, with
                    // maxLength 10, 8 members and 3 picks, the total is 11 and max_relate is
                    // shown. The selection itself is not undone here.
                    int allCount = count + userInGroup.size();
                    if (allCount > maxLength) {
                        showMessage(getString(R.string.max_relate));
                    }
                }
            }
        });
    }

    /**
     * This is left empty because the adapter's SelectionListener above already handles count
     * changes.
     */
    @Override
    protected void onSelectedCountChanged(int count) {

    }

    @Override
    protected void refreshData() {
        finishRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_complete, menu);
        completeMenuItem = menu.findItem(R.id.menu_complete);
        // Complete starts disabled until the adapter reports a selection.
        completeMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_complete) {
            // getCheckedUsers returns a raw list, so each entry is cast to UserInfoOtherBean
            // below.
            final ArrayList selected = ((SelectedFriendsHolder) adapter).getCheckedUsers();
            // Outside add mode, tapping complete is consumed but does nothing.
            if (getIntent().getBooleanExtra(isAddExtra, false)) {
                // one identity URL per line
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < selected.size(); i++) {
                    // One text/plain line per chosen identity, e.g. BASE_URL +
                    // "/identities/42\n".
                    stringBuffer.append((ApiService2.BASE_URL + "/identities/" + ((UserInfoOtherBean) selected.get(i)).getIdentity().getId()) + "\n");
                }
                // The body is plain text holding the lines built above.
                RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), stringBuffer.toString());
                ApiService2.getInstance().addMembers(groupId, requestBody).enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // The ids are joined with commas. For example, ids 42 and 7 give "42,7,"
                        // and the trailing comma is then removed, leaving "42,7".
                        StringBuffer memberBuffer = new StringBuffer();
                        for (int i = 0; i < selected.size(); i++) {
                            memberBuffer.append(((UserInfoOtherBean) selected.get(i)).getIdentity().getId() + ",");
                        }
                        // The length check keeps deleteCharAt from running on an empty buffer.
                        if (memberBuffer.length() > 0) {
                            memberBuffer.deleteCharAt(memberBuffer.length() - 1);
                        }
                        // The local group record is updated only after the server accepts the
                        // members. The avatar extra passed in at start is reused here.
                        AppInitializer.updateGroupMembers(groupId, getIntent().getStringExtra(avatarExtra), memberBuffer.toString(), true);
                        finish();
                    }

                    @Override
                    public void onFailure(String error) {
                        showMessage(error);
                    }
                });
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * This does not set "isAll" or "maxLength", so the chooser always loads friends with no member
     * limit.
     */
    public static void startChooseFriends(Context context, String credentialId, String groupId, ArrayList<String> userInGroup, boolean isAdd, String avatar) {
        Intent intent = new Intent();
        intent.setClass(context, ChooseFriendsActivity.class);
        intent.putExtra(credentialIdExtra, credentialId);
        intent.putExtra(groupIdExtra, groupId);
        intent.putExtra(isAddExtra, isAdd);
        intent.putExtra(avatarExtra, avatar);
        intent.putStringArrayListExtra("userInGroup", userInGroup);
        context.startActivity(intent);
    }
}
