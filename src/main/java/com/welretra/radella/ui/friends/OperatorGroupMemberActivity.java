package com.welretra.radella.ui.friends;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity4;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.GetGroupInfoBean;
import com.welretra.radella.model.bean.LocationGroupBean;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import app.pinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen for choosing one group member and making them the group host. The complete button sends
 * the choice.
 */
public class OperatorGroupMemberActivity extends BaseActivity4 implements OperatorGroupMemberAdapter.Callback {
    // credential id
    public static String credentialIdExtra = "credentialId";
    // group id
    public static String groupIdExtra = "group_id";

    // the credential id
    private String credentialId = null;
    // the group id
    private String groupId = null;

    // the members of the group
    private ArrayList<UserInfoOtherBean> members = null;

    // the complete menu item
    private MenuItem completeMenuItem = null;

    // the comparator of UserInfoOtherBean
    private UserInfoOtherBean.UserInfoBeanOthersComparator comparator = null;

    /**
     * Load the group members
     */
    @Override
    public void initData() {
        super.initData();

        // Pull-to-refresh is turned off, so the members are loaded only once, by the request
        // below.
        refreshLayout.setEnabled(false);

        // read the credential id and the group id from the intent
        credentialId = getIntent().getStringExtra(credentialIdExtra);
        groupId = getIntent().getStringExtra(groupIdExtra);

        // fetch members from back end server
        ApiService2.getInstance().getGroupInfo(groupId).enqueue(new ApiCallback<GetGroupInfoBean>() {
            @Override
            public void onSuccess(GetGroupInfoBean result) {
                List<UserInfoBean> list = result.getMembers();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        UserInfoOtherBean item = new UserInfoOtherBean();

                        // wrap the identity
                        item.setIdentity(list.get(i));

                        // not checkable
                        item.setCheckable(false);

                        String nickname;
                        // An empty username skips only this member. It is left out of the list,
                        // and the members after it are still added.
                        if (TextUtils.isEmpty(nickname = item.getIdentity().getUsername()))
                            continue;
                        // The sort key starts as the first character of the username, so "Anna"
                        // gives "A". A Chinese first character is replaced below by its pinyin.
                        item.getIdentity().setPinyin(nickname.substring(0, 1));
                        if (PinyinHelper.isChinese(nickname.charAt(0))) {
                            item.getIdentity().setPinyin(PinyinHelper.toPinyin(nickname.charAt(0)));
                        }

                        // This is the same list the adapter was built with in createAdapter. That
                        // is why the notifyDataSetChanged call below is needed to show the new
                        // rows.
                        members.add(item);
                    }

                    // sort members
                    comparator = new UserInfoOtherBean.UserInfoBeanOthersComparator();
                    // Sorted only after every member has been added, so the adapter sees the list
                    // in its final order.
                    Collections.sort(members, comparator);
                }

                // update UI
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                OperatorGroupMemberActivity.this.showMessage(message);
            }
        });
    }

    /**
     * Inflate menu item to create a complete menu button
     *
     * @param menu the menu to inflate
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the complete menu
        getMenuInflater().inflate(R.menu.menu_complete, menu);
        // The complete item is the first item of menu_complete. It stays disabled until the
        // adapter reports a selection through setCompleteEnabled.
        completeMenuItem = menu.getItem(0);
        completeMenuItem.setEnabled(false);
        return true;
    }

    /**
     * Handle the menu item select action
     *
     * @param item the item select
     * @return whether the event is handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_complete: {
                // With no selection nothing is sent, but the event still counts as handled.
                if (((OperatorGroupMemberAdapter) adapter).getSelected() != null) {
                    // The host is sent as the identity's URL. An id of "42" gives BASE_URL +
                    // "/identities/42".
                    String newHost = ApiService2.BASE_URL + "/identities/" + ((OperatorGroupMemberAdapter) adapter).getSelected().getId();
                    LocationGroupBean requestBean = new LocationGroupBean();
                    requestBean.setHost(newHost);
                    // set the selected member as the group host
                    ApiService2.getInstance().updateGroupHost(groupId, requestBean).enqueue(new ApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            // The screen closes only after the server accepts the new host. On
                            // failure it stays open with the message shown.
                            finish();
                        }

                        @Override
                        public void onFailure(String message) {
                            OperatorGroupMemberActivity.this.showMessage(message);
                        }
                    });
                }
            }
            break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Create a new adapter
     *
     * @return the member adapter
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        // initData's callback adds members into this list, so the list has to exist before the
        // response arrives.
        members = new ArrayList<>();
        return new OperatorGroupMemberAdapter(members, this);
    }

    /**
     * Handle on position changed event
     *
     * @param position the new position
     */
    @Override
    protected void onPositionChanged(int position) {

    }

    /**
     * Load the list
     */
    @Override
    protected void onRefresh() {
        loadList();
    }

    /**
     * Helper method to start the activity
     *
     * @param context      the context
     * @param credentialId the credential id
     * @param groupId      the group id
     */
    public static void start(Context context, String credentialId, String groupId) {
        Intent intent = new Intent();
        intent.setClass(context, OperatorGroupMemberActivity.class);
        intent.putExtra(credentialIdExtra, credentialId);
        intent.putExtra(groupIdExtra, groupId);
        context.startActivity(intent);
    }

    /**
     * Set the status of the complete button
     *
     * @param enabled the flag indicates the status of the complete button
     */
    @Override
    public void setCompleteEnabled(boolean enabled) {
        // This only ever enables the button. A false value leaves it as it was.
        if (enabled) {
            completeMenuItem.setEnabled(true);
        }
    }
}
