/*
 * Declares what the chat input and action code needs from the hosting chat screen: the message
 * sender, the message list and its loader, the input menu and its presenter, the chat-room flag,
 * the fragment and the permission view model.
 */
package com.welretra.radella.im.chat.actions;

import androidx.fragment.app.Fragment;

import com.welretra.radella.im.permission.ChatPermissionViewModel;
import com.welretra.radella.im.chat.recyclerholder.ConversationLoader;
import com.welretra.radella.im.chat.recyclerholder.IMMessageRecyclerView;
import com.welretra.radella.im.easeui.menu.IIputMenuHolder;

/**
 * 聊天 fragment 依赖的方法
 */
public interface ChatHost {

    MessageSender getMessageSink();

    IMMessageRecyclerView getMessageRecyclerView();

    ConversationLoader getMessageAdapter();

    boolean isChatRoom();

    ChatInputMenuPresenter getInputMenuPresenter();

    IIputMenuHolder getInputMenu();

    Fragment getFragment();

    ChatPermissionViewModel getPermissionViewModel();
}
