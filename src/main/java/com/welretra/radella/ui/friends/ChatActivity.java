/*
 * Opens and hosts one chat, either one-to-one or group. The static start methods pack the partner,
 * role id, group flag, name, avatar and VIP level into the Intent. initViews turns those extras
 * into the argument Bundle of a ChatFragment and adds a hidden connection warning view. EventBus
 * subscribers then show or hide that warning, change the title, or close the screen when the group
 * goes away. Registering at the end of initViews and unregistering in onDestroy bracket every
 * subscriber.
 */
package com.welretra.radella.ui.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.userinfo.UserInfoCache;

import com.bumptech.glide.Glide;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.model.bean.ChatFriendBean;
import com.welretra.radella.model.event.ChatConnectEvent;
import com.welretra.radella.model.event.ChatDisconnectEvent;
import com.welretra.radella.model.event.DeleteGroupEvent;
import com.welretra.radella.model.event.GroupUselessEvent;
import com.welretra.radella.model.event.ModifyGroupInfo;
import com.welretra.radella.model.db.AppInitializer;
import com.welretra.radella.ui.chat.ChatGroupSettingActivity;
import com.welretra.radella.ui.home.ChatConnectionUnstableView;
import com.welretra.radella.utils.log.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class ChatActivity extends BaseActivity2 {


    /**
     * Holds either a ChatFragment or a WelcomeChatFragment, since both are assigned here. Later
     * calls to hideTitleBar go through this field.
     */
    private ChatFragment fragment;
    /**
     * Starts hidden. Chat disconnect and connect events show and hide it.
     */
    private ChatConnectionUnstableView connectionView;

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        // The toolbar's back arrow goes through onBackPressed, so it also leaves the conversation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        connectionView = new ChatConnectionUnstableView(this);
        container.addView(connectionView);
        connectionView.setVisibility(View.GONE);
        // Only startWelcomeChat ever puts the "welcome" extra. Every other start path gets the
        // plain ChatFragment.
        if (getIntent().getBooleanExtra("welcome", false)) {
            fragment = new WelcomeChatFragment();
        } else {
            fragment = new ChatFragment();
        }
        Bundle bundle = new Bundle();
        // chat type: 2 = group chat, 1 = single chat
        if (getIntent().getBooleanExtra("isGroup", false)) {
            bundle.putInt("chatType", 2);
        } else {
            bundle.putInt("chatType", 1);
        }
        // The Intent and fragment keys differ: "roleId" becomes "conversationId" and "chatTo"
        // becomes "userId".
        bundle.putString("conversationId", getIntent().getStringExtra("roleId"));
        bundle.putString("name", getIntent().getStringExtra("name"));
        bundle.putString("userId", getIntent().getStringExtra("chatTo"));
        bundle.putString("avatar", getIntent().getStringExtra("avatar"));
        // startGroupChat puts no "vipLevel" and no "avatar", so a group chat's fragment gets level
        // 1 and a null avatar.
        bundle.putInt("vipLevel", getIntent().getIntExtra("vipLevel", 1));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        setTitle(getIntent().getStringExtra("name"));
        // Registration comes after fragment and connectionView exist, because the event handlers
        // use both.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on both start and resume, so the fragment's title bar is hidden again each
        // time the screen comes back.
        fragment.hideTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.hideTitleBar();
    }

    /**
     * A non-empty name that the app's user cache holds for roleId replaces the passed name, so it
     * becomes both the toolbar title and the fragment's "name".
     */
    public static void startChat(Context context, String chatTo, String roleId, boolean isGroup, String name, String avatar, String roleSelfId, int vipLevel) {
        // a group chat has no role id (the caller passes "")
        String remark = TextUtils.isEmpty(roleId) ? null : UserInfoCache.getInstance().getNickname(Long.valueOf(roleId));
        // roleId must be empty or a decimal number, because Long.valueOf throws on anything else.
        // An empty or missing cache nickname keeps the passed name.
        if (!TextUtils.isEmpty(remark)) {
            LogUtils.log("user-->>" + remark);
            name = remark;
        }
        LogUtils.log("modifyAvatar-->>startActivity-->>" + avatar);
        Intent intent = new Intent();
        intent.putExtra("chatTo", chatTo);
        intent.putExtra("roleId", roleId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("name", name);
        intent.putExtra("avatar", avatar);
        intent.putExtra("roleSelfId", roleSelfId);
        intent.putExtra("vipLevel", vipLevel);
        intent.setClass(context, ChatActivity.class);
        context.startActivity(intent);
    }

    /**
     * This matches startChat except for the "welcome" extra. That extra makes initViews create a
     * WelcomeChatFragment.
     */
    public static void startWelcomeChat(Context context, String chatTo, String roleId, boolean isGroup, String name, String avatar, String roleSelfId, int vipLevel,boolean isWelcome) {
        String remark = TextUtils.isEmpty(roleId) ? null : UserInfoCache.getInstance().getNickname(Long.valueOf(roleId));
        if (!TextUtils.isEmpty(remark)) {
            LogUtils.log("user-->>" + remark);
            name = remark;
        }
        LogUtils.log("modifyAvatar-->>startActivity-->>" + avatar);
        Intent intent = new Intent();
        intent.putExtra("chatTo", chatTo);
        intent.putExtra("roleId", roleId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("name", name);
        intent.putExtra("avatar", avatar);
        intent.putExtra("roleSelfId", roleSelfId);
        intent.putExtra("vipLevel", vipLevel);
        intent.putExtra("welcome", isWelcome);
        intent.setClass(context, ChatActivity.class);
        context.startActivity(intent);
    }

    /**
     * This skips the nickname lookup and sends no avatar or VIP level. The caller supplies isGroup
     * itself.
     */
    public static void startGroupChat(Context context, String chatTo, String roleId, boolean isGroup, String name, String roleSelfId) {
        Intent intent = new Intent();
        intent.putExtra("chatTo", chatTo);
        intent.putExtra("roleId", roleId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("name", name);
        intent.putExtra("roleSelfId", roleSelfId);
        intent.setClass(context, ChatActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_signal_chat_configer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_config) {
            if (getIntent().getBooleanExtra("isGroup", false)) {
                // For a group, chatTo must parse as a long group id. Settings are opened for that
                // group together with the session user id.
                ChatGroupSettingActivity.start(Long.parseLong(getIntent().getStringExtra("chatTo")), UserSessionManager.getInstance(this).getUserId());
            } else {
                // For a one-to-one chat, the settings screen is keyed by roleId instead.
                SignalChatManagerActivity.start(this, getIntent().getStringExtra("roleId"));
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Glide's memory cache is cleared before the activity is torn down. The bus subscription
        // is removed only after super.onDestroy.
        Glide.get(this).clearMemory();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(ChatDisconnectEvent event) {
        // EventBus's default POSTING mode runs this on the poster's thread. The view change is
        // therefore moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectionView.setVisibility(View.VISIBLE);
            }
        });
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(ChatFriendBean event) {
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(ChatConnectEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectionView.setVisibility(View.GONE);
            }
        });
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(DeleteGroupEvent event) {
        // This acts on any DeleteGroupEvent without comparing group ids. It deletes the local
        // record for this chatTo under the current user id, then closes the screen without calling
        // leaveConversation.
        AppInitializer.deleteGroup(String.valueOf(UserSessionManager.getInstance(this).getUserId()), getIntent().getStringExtra("chatTo"));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The leave notice is sent before the normal back handling finishes the activity. Screens
        // closed through finish() in the event handlers skip it.
        leaveConversation();
        super.onBackPressed();
    }

    private void leaveConversation() {
        if (!getIntent().getBooleanExtra("isGroup", false)) {
            // One-to-one and group chats share the same argument order: chatTo, roleId, then the
            // session user id as a string.
            AppInitializer.leaveChat(getIntent().getStringExtra("chatTo"), getIntent().getStringExtra("roleId"), String.valueOf(UserSessionManager.getInstance(this).getUserId()));
        } else {
            AppInitializer.leaveGroup(getIntent().getStringExtra("chatTo"), getIntent().getStringExtra("roleId"), String.valueOf(UserSessionManager.getInstance(this).getUserId()));
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(final GroupUselessEvent event) {
        // A match needs the event's chat id to equal chatTo and the screen to be a group.
        // Otherwise the event is ignored.
        if (event.getChatId().equals(getIntent().getStringExtra("chatTo"))) {
            if (getIntent().getBooleanExtra("isGroup", false)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Type 0 shows group_removed. Any other type shows group_remove_you.
                        if (event.getType() == 0) {
                            Toast.makeText(ChatActivity.this, R.string.group_removed, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ChatActivity.this, R.string.group_remove_you, Toast.LENGTH_LONG).show();
                        }

                        finish();
                    }
                });

            }
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(ModifyGroupInfo info) {
        // This changes the title for any group info event, without checking which group it belongs
        // to.
        setTitle(info.getName());
    }
}
