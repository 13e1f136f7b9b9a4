package com.welretra.radella.im;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.hyphenate.chat.EMClient;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.chatroom.ChatRoomCreateViewModel;
import com.welretra.radella.im.chatroom.ChatRoomManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the app tests (ImAppRunner) share: waiting for the app's threads, signing in. */
public final class ImApp {
    private ImApp() {
    }

    /**
     * Runs the main looper until the condition holds (the app works on its own threads). The
     * looper's clock moves on with each round (Robolectric's clocks stand still otherwise): real
     * 5 ms waits and 20 ms of the app's time a round, 30 s of real waiting in all.
     */
    public static void waitFor(BooleanSupplier condition) {
        boolean reached = condition.getAsBoolean();
        for (int i = 0; i < 6000 && !reached; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            reached = condition.getAsBoolean();
        }
        assertTrue("condition not reached", reached);
    }

    /**
     * Signs in to the app as a new guest, as the app's first start does (UserSessionManager), and
     * waits until the session has logged in to IM. Returns the user id.
     */
    public static long signIn() {
        if (EMClient.getInstance().getCurrentUser() != null) {
            EMClient.getInstance().logout(false);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserSessionManager session = UserSessionManager.getInstance(RuntimeEnvironment.getApplication());
        session.loginAsGuest(host).subscribe(r -> { }, e -> { });
        waitFor(() -> session.getCurrentUser() != null && EMClient.getInstance().getCurrentUser() != null);
        return session.getCurrentUserId();
    }

    /**
     * Signs in (signIn) and gives the user a chat room, as the conversation list's chat-room entry
     * asks for one. The user's rooms load from the database on the first question after a sign-in:
     * here at once (the io scheduler is this thread), so that no reload empties the cache later on.
     * Returns the room's id.
     */
    public static long signInWithAChatRoom() {
        signIn();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            ChatRoomManager.getInstance().shouldNotify(0);
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        ChatRoomCreateViewModel rooms = ViewModelProviders.of(
                Robolectric.buildActivity(FragmentActivity.class).setup().get()).get(ChatRoomCreateViewModel.class);
        rooms.createChatRoom();
        waitFor(() -> rooms.getChatRoomLiveData().getValue() != null);
        return rooms.getChatRoomLiveData().getValue().data.roomid;
    }

    /** The first view of the given type in the tree under root (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
