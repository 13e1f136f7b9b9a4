package com.welretra.radella.ui.friends;

/**
 * The conversation ChatActivity opens with the "welcome" extra (ChatActivity.startWelcomeChat):
 * the same conversation as ChatFragment, under its own type so the screen can tell them apart.
 */
public class WelcomeChatFragment extends ChatFragment {
}
