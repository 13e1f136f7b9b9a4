/*
 * Covers two base-screen behaviours with Robolectric. BaseActivity's result handlers start their
 * own request on registration and get the matching result once. BaseFragment reports each
 * visibility change and calls onLazyLoad a single time, after the first visible report.
 * HostActivity is a minimal BaseActivity with a content container and is also used by
 * ConfirmDialogTest.
 */
package com.sytavik.welretra.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class BaseScreensTest {

    public static class HostActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the activity starts with an AppCompat theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // A distinct id for the container that the fragment test adds into.
            root.setId(android.R.id.content + 1);
            setContentView(root);
        }
    }

    /**
     * Records each visibility report and lazy-load call in order.
     */
    public static class LazyFragment extends BaseFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            calls.add("visible " + visible);
        }

        @Override
        protected void onLazyLoad() {
            calls.add("lazy load");
        }
    }

    /**
     * getResultCode returns 7, the same code attach starts its request with, which is how the
     * result finds this handler.
     */
    private static class PickHandler implements ActivityResultHandler {
        final List<Integer> results = new ArrayList<>();

        @Override
        public int getResultCode() {
            return 7;
        }

        @Override
        public void attach(BaseActivity activity) {
            activity.startActivityForResult(new Intent("pick"), 7);
        }

        @Override
        public void onResult(int resultCode, Intent data) {
            results.add(resultCode);
        }
    }

    @Test
    public void registeredHandlerStartsItsRequestAndGetsItsResultOnce() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PickHandler handler = new PickHandler();

        // Registering calls attach, which starts the "pick" intent; it then shows up as the next
        // started activity.
        activity.registerActivityResultHandler(handler);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("pick", started.getAction());

        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent());
        // The second result for the same request is not delivered, because the handler is answered
        // once.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, new Intent());

        assertEquals(1, handler.results.size());
        assertEquals(Activity.RESULT_OK, (int) handler.results.get(0));
    }

    @Test
    public void fragmentLoadsLazilyOnceAndReportsEachVisibilityChange() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        LazyFragment fragment = new LazyFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content + 1, fragment).commitNow();

        // Adding the fragment reports it visible and then loads it lazily once.
        assertEquals(List.of("visible true", "lazy load"), fragment.calls);

        fragment.setUserVisibleHint(false);
        fragment.setUserVisibleHint(true);
        // Pausing the host reports the fragment hidden again, and showing it a second time did not
        // repeat the lazy load.
        controller.pause();

        assertEquals(List.of("visible true", "lazy load", "visible false", "visible true", "visible false"), fragment.calls);
    }
}
