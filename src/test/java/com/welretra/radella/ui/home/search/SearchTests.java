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

    public static Store.V2Channel channel(String name, Store.User host) {
        synchronized (store()) {
            Store.V2Channel channel = new Store.V2Channel();
            channel.id = String.valueOf(store().id());
            channel.name = name;
            channel.host = String.valueOf(host.id);
            store().v2Channels.put(channel.id, channel);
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

    /** Waits until text shows under root (in its list), then taps it, or the view of id in its row. */
    public static void tap(View root, String text, int idInRow) {
        FeedTestSupport.waitFor(() -> {
            androidx.recyclerview.widget.RecyclerView list = findList(root);
            if (list != null) layOut(list);
            return find(root, text) != null;
        });
        View view = find(root, text);
        if (idInRow != 0) {
            view = ((View) view.getParent()).findViewById(idInRow);
        }
        // the row takes the tap when the text itself has no listener
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static androidx.recyclerview.widget.RecyclerView findList(View root) {
        if (root instanceof androidx.recyclerview.widget.RecyclerView) return (androidx.recyclerview.widget.RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lays the whole list out (Robolectric does not always run the layout that a change asks for). */
    public static void layOut(androidx.recyclerview.widget.RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    /** Whether the (first) list under root, laid out, shows the text. */
    public static boolean listShows(View root, String text) {
        androidx.recyclerview.widget.RecyclerView list = findList(root);
        layOut(list);
        return FeedTestSupport.shows(list, text);
    }
}
