/*
 * Shows a private channel's details and members in a four-column grid, and lets the user add
 * members, switch an edit mode and remove members. loadData reads the channel id and the operate
 * flag from the launching Intent. It then fetches the channel detail and the member list together
 * and hands both to a PrivateChannelAdapter. onResume fetches the members again each time the
 * screen returns. The adapter and the span lookup read the same members list, so every change to
 * it is followed by an adapter notification. Channel edits arrive over EventBus, with registration
 * in loadData and unregistration in onDestroy.
 */
package com.welretra.radella.ui.contacts.channel;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity4;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.ChannelMembersBean;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.event.ModifyChannelInfoEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Observer;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class PrivateChannelManagerActivity extends BaseActivity4
        implements PrivateChannelAdapter.ChannelAdapterListener {

    /**
     * Passed to the adapter in createAdapter and only cleared, refilled or edited in place, never
     * reassigned; each edit is followed by an adapter notification.
     */
    private ArrayList<UserInfoBean> members = new ArrayList<>();

    private String channelId;

    /**
     * Taken from the operate extra and false when it is missing; it is handed to the adapter and
     * decides which positions the span lookup widens.
     */
    private boolean operable = false;

    @Override
    public void loadData() {
        setTitle(getString(R.string.channel_details));

        // Both extras are read before super.loadData() and the requests below, which use
        // channelId; the keys must match the ones start writes.
        channelId = getIntent().getStringExtra("channelId");
        operable = getIntent().getBooleanExtra("operate", false);

        super.loadData();
        refreshLayout.setEnabled(false);

        ApiService2 apiService = ApiService2.getInstance();
        // zip waits for both requests and then calls the combining function once with the pair of
        // results. Each source is moved to the main thread first, so the function that sets the
        // adapter's detail and rebuilds members runs on the thread where the adapter is used. If
        // either request fails, onError shows its message and onNext never refreshes the list.
        Observable.zip(
                ApiService2.rx(apiService.getChannelDetail(channelId, String.valueOf(UserSessionManager.getInstance(PrivateChannelManagerActivity.this).getUserId()))).observeOn(AndroidSchedulers.mainThread()),
                ApiService2.rx(apiService.getChannelMembers(channelId)).observeOn(AndroidSchedulers.mainThread()),
                new Func2<ChannelDetailBean, ChannelMembersBean, Boolean>() {
                    @Override
                    public Boolean call(final ChannelDetailBean channelDetailBean, ChannelMembersBean channelMembersBean) {
                        ((PrivateChannelAdapter) adapter).setChannelDetail(channelDetailBean);
                        members.clear();
                        // A null response, or one without an embedded section, leaves the list
                        // empty instead of throwing.
                        if (channelMembersBean != null && channelMembersBean.get_embedded() != null){
                            members.addAll(channelMembersBean.get_embedded().getIdentities());
                        }

                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(Boolean channelDetailBean) {
                        adapter.notifyDataSetChanged();
                    }
                });

        // Paired with the unregister in onDestroy, so onEvent receives ModifyChannelInfoEvent only
        // between these two points.
        EventBus.getDefault().register(this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new PrivateChannelAdapter(members, operable, this);
    }

    @Override
    protected void onItemClick(int position) {

    }

    @Override
    protected void setupSpanLookup() {
        useGridLayout(4);
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Member cells take one column; items after the member grid span the whole row.
                int cap = 1;
                // Example with 5 members: when operable, positions 0 to 6 take one column and 7
                // onward take all four; otherwise positions 0 to 4 take one column and 5 onward
                // take the row.
                if (operable) {
                    if (position >= members.size() + 2) {
                        cap = 4;
                    }
                } else {
                    if (position >= members.size()) {
                        cap = 4;
                    }
                }
                return cap;
            }
        });
    }

    public static void start(Context context,
                             String channelId,
                             boolean operate){
        Intent intent = new Intent();
        intent.setClass(context, PrivateChannelManagerActivity.class);
        intent.putExtra("channelId", channelId);
        intent.putExtra("operate", operate);

        context.startActivity(intent);
    }

    @Override
    public void addFriends() {
        // Collects the current member ids in list order and passes them, with the signed-in user's
        // id and the channel id, to AddChannelFriendsActivity.
        ArrayList<String> memberIds = new ArrayList<>();
        for(int i = 0; i < members.size(); i++){
            memberIds.add(members.get(i).getId());
        }
        AddChannelFriendsActivity.launch(this, String.valueOf(UserSessionManager.getInstance(PrivateChannelManagerActivity.this).getUserId()), channelId, memberIds, true);
    }

    @Override
    public void toggleOperable() {
        ((PrivateChannelAdapter)adapter).setIdentityId(String.valueOf(UserSessionManager.getInstance(PrivateChannelManagerActivity.this).getUserId()));
        ((PrivateChannelAdapter)adapter).setEditMode(!((PrivateChannelAdapter)adapter).isEditMode());
        // A full refresh follows because the identity and edit-mode flag apply to the adapter as a
        // whole rather than to one item.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeMember(final int position) {
        // Removed right away; put back if the request fails.
        final UserInfoBean userInfoBean = members.get(position);
        members.remove(position);
        adapter.notifyItemRemoved(position);

        ApiService2.getInstance().removeChannelMember(channelId,userInfoBean.getId()).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {

            }

            @Override
            public void onFailure(String message) {

                // Reinserts at the same index it was removed from, so a member taken from position
                // 2 returns to position 2, and notifies the adapter so the cell reappears.
                members.add(position,userInfoBean);
                adapter.notifyItemInserted(position);
                showMessage(message);

            }
        });
    }

    @Override
    public void onPermissionChanged(boolean checked, ApiCallback<ChannelDetailBean> callback) {

    }

    public void clickModifyChannelInfo(View view) {
        ModifyChannelInfoActivity.start(this, channelId);
    }

    /**
     * Updates the name and synopsis on the adapter's stored detail object in place; no adapter
     * notification is sent here.
     */
    @Subscribe
    public void onEvent(ModifyChannelInfoEvent event) {
        ((PrivateChannelAdapter)adapter).getChannelDetail().getChannel().setSynopsis(event.getModify().getSynopsis());
        ((PrivateChannelAdapter)adapter).getChannelDetail().getChannel().setName(event.getModify().getName());

    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, matching the register call in loadData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Fetches only the member list on every resume and replaces the list's contents, so
        // membership changes made on other screens appear on return; a null or empty response
        // clears the grid.
        ApiService2.rx(ApiService2.getInstance().getChannelMembers(channelId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChannelMembersBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(ChannelMembersBean kk) {
                        members.clear();
                        if (kk != null && kk.get_embedded() != null){
                            members.addAll(kk.get_embedded().getIdentities());
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

        super.onResume();
    }
}
