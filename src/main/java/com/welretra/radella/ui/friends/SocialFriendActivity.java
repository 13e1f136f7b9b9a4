/*
 * Shows the current user's social-network friends for the type given at launch, or offers to send
 * app invites when there is no Facebook access token. initView reads the type, adds a lifecycle
 * observer built around this activity, then either requests the list or shows the invite dialog. A
 * successful request is kept in cachedFriends and passed to showFriends, which fills the adapter's
 * list in place, sorts it and marks each entry read or unread. Network-change events switch the
 * loading state and redraw the cached list when the connection returns.
 */
package com.welretra.radella.ui.friends;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity4;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.bean.ContactsFriends;
import com.welretra.radella.model.bean.NetChangeBean;
import com.welretra.radella.model.db.ContactStatusHelper;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.ui.contacts.ContactsAdapter3;
import com.welretra.radella.utils.BoolUtils;
import com.welretra.radella.widget.DialogBuilder;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

public class SocialFriendActivity extends BaseActivity4 implements ContactsAdapter3.InviteListener {


    private String friendType;


    @Override
    public void initView() {
        super.initView();
        setTitle(R.string.facebook);
        // Set by start; without that extra this is null and is passed unchanged to the request.
        friendType = getIntent().getStringExtra("type");
        getLifecycle().addObserver(new com.sytavik.welretra.lib.event.EventBusRegistry<>(this));
        actionButton.setEnabled(false);
        // Without a Facebook login, offer to send app invites instead
        if (AccessToken.getCurrentAccessToken() != null) {
            // Although page is passed, loadFriends does not use it and fetches the whole list in
            // one request.
            loadFriends(page);
        } else {
            // Confirm calls inviteFriends; cancel does nothing, so the list stays empty.
            DialogBuilder.newBuilder(this).setTitle(getString(R.string.facebook)).setMessage(getString(R.string.facebook_invite_detail)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    inviteFriends();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();

        }

    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter is given this same list object, so showFriends must change its contents
        // rather than assign a new list.
        friends = new ArrayList<>();
        return new ContactsAdapter3(this, friends, ContactStatusHelper.FRIEND_TYPE);
    }

    private ArrayList<ContactsFriends> friends;
    // The last list the server gave, shown again when the connection comes back.
    private ArrayList<ContactsFriends> cachedFriends;
    private boolean hasNetwork = true;

    /**
     * Clearing and refilling keeps the list the adapter holds. The read status is looked up for
     * each friend by the current user's id and the friend's identity id, then turned into a flag
     * with BoolUtils.isTrue.
     */
    private void showFriends(ArrayList<ContactsFriends> friendList) {
        friends.clear();
        friends.addAll(friendList);
        ContactsFriends.UserInfoBeanOthersComparator comparator = new ContactsFriends.UserInfoBeanOthersComparator();
        Collections.sort(friends, comparator);
        for (int i = 0; i < friends.size(); i++) {
            Boolean read = ContactStatusHelper.isRead(String.valueOf(UserSessionManager.getInstance(this).getUserId()), friends.get(i).getIdentity().getId(), ContactStatusHelper.FRIEND_TYPE);
            friends.get(i).setRead(BoolUtils.isTrue(read));
        }
        showLoading();
    }

    @Override
    protected void loadFriends(int page) {
        ApiService2.getInstance().getSocialFriends( String.valueOf(UserSessionManager.getInstance(this).getUserId()), friendType).enqueue(new ApiCallback<ArrayList<ContactsFriends>>() {
            @Override
            public void onSuccess(ArrayList<ContactsFriends> result) {
                // Kept so the same list can be shown again on reconnect without a new request.
                cachedFriends = result;
                showFriends(result);
            }

            @Override
            public void onFailure(String msg) {
                // On failure cachedFriends still holds the last successful result, if there was
                // one.
                showError(msg);
                showLoading();
            }
        });
    }

    @Override
    protected void onRetry() {
        loadData();
    }


    public static void start(Context context, String type) {
        Intent intent = new Intent();
        intent.setClass(context, SocialFriendActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    // Updates the list state when the network connection changes
    @Subscribe
    public void onEvent(NetChangeBean bean) {
        // The UI changes are posted to the main thread, since the event is not guaranteed to
        // arrive there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bean.isConnection()) {
                    showLoading(false);
                    // Only redraws when a load has already succeeded; no request is sent here.
                    if (cachedFriends != null)
                        showFriends(cachedFriends);
                } else {
                    hasNetwork = false;
                    showLoading(true);
                }
            }
        });
    }


    @Override
    public void inviteFriends() {
        // When the dialog cannot be shown, the invite is dropped with no message.
        if (AppInviteDialog.canShow()) {
            AppInviteDialog.show(this, new AppInviteContent.Builder().setApplinkUrl("https://fb.me/APP_LINK_ID").setPreviewImageUrl("http://203.0.113.10/images.jpeg").build());
        }
    }

    /**
     * Left empty: the interface requires these callbacks, and this screen takes no action on them.
     */
    @Override
    public void onInviteDismissed() {

    }

    @Override
    public void onInviteSkipped() {
    }
}
