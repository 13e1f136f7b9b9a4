/*
 * Shows a public channel's details and members in a four-column grid. It also lets the user add or
 * remove members, switch edit mode, change membership verification and other permissions, and
 * share a link to the channel. loadData fetches the channel detail and the member list together
 * into a PublicChannelAdapter, which reports user actions back through the two listener interfaces
 * implemented here. onResume fetches the members again each time the screen returns. Member
 * removals are applied at once and undone on failure. Permission changes are rolled back through
 * the caller's callback, or by flipping the flag back, when a request fails.
 */
package com.welretra.radella.ui.contacts.channel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity4;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.ChannelMembersBean;
import com.welretra.radella.model.bean.ChannelPermission;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.event.ModifyChannelInfoEvent;
import com.welretra.radella.utils.ShareUtils;
import com.welretra.radella.utils.log.LogUtils;
import com.welretra.radella.widget.DialogBuilder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Observer;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class PublicChannelManagerActivity extends BaseActivity4
        implements PrivateChannelAdapter.ChannelAdapterListener, PublicChannelAdapter.PublicChannelAdapterListener {

    /**
     * Passed to the adapter in createAdapter and only cleared, refilled or edited in place, never
     * reassigned; each edit is followed by an adapter notification.
     */
    private ArrayList<UserInfoBean> members = new ArrayList<>();

    private String channelId;

    /**
     * Set to true here and never reassigned in this class, so the adapter is built with true and
     * the span lookup takes the members.size() + 2 branch.
     */
    private boolean operable = true;

    @Override
    public void loadData() {
        setTitle(getString(R.string.channel_details));
        // Read before super.loadData() and the requests below, which all use it; start writes the
        // same key.
        channelId = getIntent().getStringExtra("channelId");

        super.loadData();
        refreshLayout.setEnabled(false);

        ApiService2 apiService = ApiService2.getInstance();
        // zip waits for both requests and then calls the combining function once with the pair of
        // results. Each source is moved to the main thread first, so the adapter's detail and the
        // members list are changed on the main thread. If either request fails, onError shows its
        // message and onNext never runs.
        Observable.zip(
                ApiService2.rx(apiService.getChannelDetail(channelId, String.valueOf(UserSessionManager.getInstance(PublicChannelManagerActivity.this).getUserId()))).observeOn(AndroidSchedulers.mainThread()),
                ApiService2.rx(apiService.getChannelMembers(channelId)).observeOn(AndroidSchedulers.mainThread()),
                new Func2<ChannelDetailBean, ChannelMembersBean, Boolean>() {
                    @Override
                    public Boolean call(final ChannelDetailBean channelDetailBean, ChannelMembersBean channelMembersBean) {
                        ((PublicChannelAdapter) adapter).setChannelDetail(channelDetailBean);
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
                        Log.d("PublicChannelManagerAct", "onNext: ");
                    }
                });


        // Paired with the unregister in onDestroy, so onEvent receives ModifyChannelInfoEvent only
        // between these two points.
        EventBus.getDefault().register(this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new PublicChannelAdapter(members, operable, this, this);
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
                // Since operable is true here, with 3 members positions 0 to 4 take one column and
                // position 5 onward spans all four.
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
                             String channelId){
        Intent intent = new Intent();
        intent.setClass(context, PublicChannelManagerActivity.class);
        intent.putExtra("channelId", channelId);

        context.startActivity(intent);
    }

    @Override
    public void addFriends() {
        // Collects the current member ids in list order and passes them, with the signed-in user's
        // id and the channel id, to AddPublicChannelFriendsActivity.
        ArrayList<String> memberIds = new ArrayList<>();
        for(int i = 0; i < members.size(); i++){
            memberIds.add(members.get(i).getId());
        }
        AddPublicChannelFriendsActivity.launch(this, String.valueOf(UserSessionManager.getInstance(PublicChannelManagerActivity.this).getUserId()), channelId, memberIds, true);
    }

    @Override
    public void toggleOperable() {
        ((PublicChannelAdapter)adapter).setIdentityId(String.valueOf(UserSessionManager.getInstance(PublicChannelManagerActivity.this).getUserId()));
        ((PublicChannelAdapter)adapter).setEditMode(!((PublicChannelAdapter)adapter).isEditMode());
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
    public void onPermissionChanged(boolean checked, final ApiCallback<ChannelDetailBean> callback) {
        // Turning verification on asks for confirmation first; turning it off sends the update
        // straight away with no dialog.
        if (checked) {
            AlertDialog.Builder builder = DialogBuilder.newBuilder(this,
                    R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.membership_verify)
                    .setMessage(getString(R.string.alert_user_about_verify))
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling sends no request and reports failure to the caller with
                            // an empty message.
                            callback.onFailure("");
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateChannelDetail(true, callback);
                        }
                    });

            AlertDialog dialog = builder.create();
            // Touches outside the dialog are ignored, so it cannot be closed that way without
            // reaching one of the button handlers.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            updateChannelDetail(false, callback);
        }
    }

    public void updateChannelDetail(boolean checked, final ApiCallback<ChannelDetailBean> callback) {
        // Builds a fresh detail holding only the verification flag and the followed value copied
        // from the adapter's detail; that read relies on loadData having already set the adapter's
        // detail.
        ChannelDetailBean detail = new ChannelDetailBean();
        detail.setActivatePermission(checked);
        detail.setFollowed(((PublicChannelAdapter)adapter).getChannelDetail().getFollowed());

        ApiService2.getInstance().updateChannel(channelId, detail).enqueue(new ApiCallback<ChannelDetailBean>() {
            @Override
            public void onSuccess(ChannelDetailBean data) {
                // Both outcomes show a message first and then forward the returned detail or the
                // error text to the caller's callback.
                showMessage(getString(R.string.success_to_modify));
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(String message) {
                showMessage(message);
                callback.onFailure(message);
            }
        });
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
        ((PublicChannelAdapter)adapter).getChannelDetail().getChannel().setSynopsis(event.getModify().getSynopsis());
        ((PublicChannelAdapter)adapter).getChannelDetail().getChannel().setName(event.getModify().getName());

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

                        Log.d("PublicChannelManagerAct", "onNext11: ");
                    }
                });

        super.onResume();
    }

    public void clickShare(View view) {
        // tv_reason is looked up at click time and may be absent from the layout, in which case
        // the shared text is empty; the link is the share_link string formatted with the channel
        // id.
        TextView tv_reason = findViewById(R.id.tv_reason);
        ShareUtils.share(this,
                tv_reason != null ? (tv_reason.getText().toString()) : "",
                null,
                String.format(getString(R.string.share_link), channelId),
                getString(R.string.channel_share));
    }

    @Override
    public void updatePermission(ChannelPermission permission) {
        // The permission object sends its own request for this channel; on success the subscriber
        // only logs.
        permission.putPermission(channelId,new rx.Subscriber<Void>() {
            @Override
            public void onCompleted() {
                LogUtils.debug("putPermission-->>onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.debug("putPermission-->>onError");
                // Revert the toggle when the request fails.
                assert permission.getActivated() != null;
                // For example, a switch turned from false to true goes back to false, and then the
                // error text is shown.
                permission.setActivated(!permission.getActivated());
                showMessage(e.getMessage());
            }

            @Override
            public void onNext(Void aVoid) {
                LogUtils.debug("putPermission-->>onNext");
            }
        });
    }
}
