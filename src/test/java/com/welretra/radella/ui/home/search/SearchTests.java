package com.welretra.radella.ui.home.search;

import android.view.View;
import android.view.ViewGroup;

import com.welretra.radella.ui.post.FeedTestSupport;

import stubs.server.Store;

/** The search tests' data on the backend stand-in, and a tap on a shown text. */
public final class SearchTests {

    private SearchTests() {
    }

    public static Store store() {
        return FeedTestSupport.server().store;
    }

    public static Store.User user(String nickname) {
        synchronized (store()) {
            Store.User user = store().newUser(0);
            user.nickname = nickname;
            return user;
        }
    }

    public static Store.Channel channel(String name, Store.User host) {
        synchronized (store()) {
            Store.Channel channel = new Store.Channel();
            channel.id = String.valueOf(store().id());
            channel.name = name;
            channel.hostId = host.id;
            store().channels.put(channel.id, channel);
            return channel;
        }
    }

    public static Store.Label label(String text, Store.Label parent) {
        synchronized (store()) {
            Store.Label label = new Store.Label();
            label.id = String.valueOf(store().id());
            label.name = text;
            label.text = text;
            label.parentId = parent == null ? null : parent.id;
            store().labels.add(label);
            return label;
        }
    }

    /** The shown view whose text is text, or the view of the given id in the same row. */
    public static View find(View root, String text) {
        if (root instanceof android.widget.TextView && root.isShown()
                && ((android.widget.TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until text shows under root, then taps it (or the view of id in its row). */
    public static void tap(View root, String text, int idInRow) {
        FeedTestSupport.waitFor(() -> find(root, text) != null);
        View view = find(root, text);
        if (idInRow != 0) {
            view = ((View) view.getParent()).findViewById(idInRow);
        }
        view.performClick();
    }
}
