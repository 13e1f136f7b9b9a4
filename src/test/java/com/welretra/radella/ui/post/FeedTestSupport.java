package com.welretra.radella.ui.post;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.repository.UserSessionManager;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackendServer;
import stubs.server.Store;

/**
 * The feed tests' app (they run with ImAppRunner, on the backend stand-in that it starts): a guest
 * signed in through the app's session manager, and
 * posts seeded on the stand-in as another user's.
 */
public final class FeedTestSupport {

    private FeedTestSupport() {
    }

    public static BackendServer server() {
        return com.welretra.radella.im.ImAppRunner.SERVER;
    }

    /** Signs a guest in as the app does on its first start; returns the user on the stand-in. */
    public static Store.User signIn() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserSessionManager session = UserSessionManager.getInstance(RuntimeEnvironment.getApplication());
        MResponse<Object> result = await(session.loginAsGuest(activity));
        if (result.getCode() != 0) {
            throw new AssertionError("guest sign-in failed: " + result.getCode() + " " + result.getMessage());
        }
        synchronized (server().store) {
            return server().store.user(session.getUserId());
        }
    }

    /** A picture post of another user on the stand-in (a video post when its type is set to 1). */
    public static Store.Post seedPost(String content) {
        Store store = server().store;
        synchronized (store) {
            Store.User author = store.newUser(0);
            Store.Post post = new Store.Post();
            post.id = store.id();
            post.userId = author.id;
            post.createdAt = System.currentTimeMillis();
            post.content = content;
            // one picture, as the publisher sends it
            Object images = json("[{\"url\":\"/files/" + post.id + ".jpg\",\"width\":100,\"height\":100}]");
            setField(post, "images", images);
            setField(post, "thumbs", images);
            store.posts.put(post.id, post);
            return post;
        }
    }

    /** The first check box under view (depth first) that reads text, or null. */
    public static android.widget.CheckBox checkBox(android.view.View view, String text) {
        return withText(view, android.widget.CheckBox.class, text);
    }

    /** The first view of the type under view (depth first) that reads text, or null. */
    public static <T extends android.widget.TextView> T withText(android.view.View view, Class<T> type, String text) {
        if (type.isInstance(view) && text.equals(((android.widget.TextView) view).getText().toString())) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = withText(((android.view.ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a shown TextView under root holds the text. */
    public static boolean shows(android.view.View root, String text) {
        return shownText(root, text) != null;
    }

    /** The first shown TextView under root (depth first) that holds the text, or null. */
    public static android.widget.TextView shownText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && root.isShown()
                && ((android.widget.TextView) root).getText().toString().contains(text)) {
            return (android.widget.TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.TextView found = shownText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The post's browser, as its detail screen opens it. */
    public static com.welretra.radella.ui.post.PostBrowserActivity openBrowser(Store.Post post) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.welretra.radella.ui.post.postdetail.PostDetailActivity.start(app, post.id, post.userId);
        com.welretra.radella.ui.post.postdetail.PostDetailActivity detail = Robolectric.buildActivity(
                com.welretra.radella.ui.post.postdetail.PostDetailActivity.class,
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        android.content.Intent[] next = new android.content.Intent[1];
        waitFor(() -> (next[0] = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(com.welretra.radella.ui.post.PostBrowserActivity.class, next[0]).setup().get();
    }

    /** The screen that the app started last, built and set up. */
    public static <A extends Activity> A startedActivity(Class<A> type) {
        android.content.Intent[] started = new android.content.Intent[1];
        // routes are navigated on the main thread
        waitFor(() -> (started[0] = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        android.content.Intent intent = started[0];
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started: " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * JSON for the stand-in's fields: the stand-in's classes (Gson with them) are the runner's, not
     * the sandbox's, so the value is parsed with the stand-in's own Gson.
     */
    static Object json(String text) {
        try {
            Class<?> parser = Class.forName("com.google.gson.JsonParser", true, Store.class.getClassLoader());
            return parser.getMethod("parseString", String.class).invoke(null, text);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setField(Object target, String name, Object value) {
        try {
            target.getClass().getField(name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the request to its first value (the app answers on its own threads and the main one). */
    public static <T> T await(Observable<T> request) {
        TestObserver<T> observer = request.test();
        waitFor(() -> observer.valueCount() + observer.errorCount() > 0);
        observer.assertNoErrors();
        ShadowLooper.idleMainLooper();
        return observer.values().get(0);
    }

    /** Runs the main looper until the condition holds (checked every 10 ms), up to about 30 s. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Robolectric's clocks are its own: count real pauses instead
        java.util.concurrent.CountDownLatch never = new java.util.concurrent.CountDownLatch(1);
        for (int n = 0; n < 3000; n++) {
            // the main thread's clock moves with real time, so the app's delayed work runs
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                never.await(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }
}
