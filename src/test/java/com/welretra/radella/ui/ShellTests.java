package com.welretra.radella.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;

import io.reactivex.observers.TestObserver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackendServer;
import stubs.server.Store;

/**
 * The app (WelretraApplication) against the backend stand-in ({@link #server()}, which
 * launcher.BackendAddress points the app at before each test); a guest signs in as WelretraActivity
 * does it.
 */
public final class ShellTests {
    private ShellTests() {
    }

    public static BackendServer server() {
        return KitTestSupport.SERVER;
    }

    /** Signs a new guest in and answers their record on the stand-in. */
    public static Store.User signInGuest() {
        Activity activity = Robolectric.buildActivity(LoginGuardActivity.class).setup().get();
        UserSessionManager session = UserSessionManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0, await(session.loginAsGuest(activity)).getCode());
        return server().store.user(session.getUserId());
    }

    /** Runs a request of the app to its first answer. */
    public static <T> T await(io.reactivex.Observable<T> request) {
        TestObserver<T> observer = request.test();
        KitTestSupport.waitFor(() -> observer.valueCount() + observer.errorCount() > 0);
        observer.assertNoErrors();
        ShadowLooper.idleMainLooper();
        return observer.values().get(0);
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) {
        KitTestSupport.waitFor(condition);
    }

    /** The row of a settings list whose title is the given string, laid out and bound. */
    public static View row(Activity activity, int titleRes) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        String title = activity.getString(titleRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        fail("no row " + title);
        return null;
    }
}
