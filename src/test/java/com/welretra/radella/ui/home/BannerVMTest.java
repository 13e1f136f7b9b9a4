/*
 * Seeds seven activities into the shared server store, runs BannerVM.load and waits for the first
 * list posted to a forever observer of its LiveData. It checks that only six come back, ordered by
 * seq from lowest to highest.
 */
package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.protocol.model.ActivityItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** The home banner: BannerVM.load posts the activities the backend publishes. */
@RunWith(RobolectricTestRunner.class)
public class BannerVMTest {
    @Test
    public void loadPostsTheFirstSixActivitiesInTheirOrder() {
        Store store = KitTestSupport.SERVER.store;
        // The store is also used by the server's threads, so it is written only while holding its
        // lock.
        synchronized (store) {
            // Added from seq 7 down to 1, so the expected ascending order cannot come from
            // insertion order; only seq 1 gets type 5, which lets the first item's type confirm
            // the sort.
            for (int seq = 7; seq >= 1; seq--) {
                Store.Activity a = new Store.Activity();
                a.seq = seq;
                a.type = seq == 1 ? 5 : 1;
                a.picUrl = "http://127.0.0.1/banner" + seq + ".png";
                store.activities.add(a);
            }
        }
        BannerVM vm = new BannerVM(RuntimeEnvironment.getApplication());
        List<List<ActivityItem>> posted = new ArrayList<>();
        vm.getActivityItems().observeForever(posted::add);

        vm.load();
        // load completes asynchronously, so the test blocks until the observer has received a
        // list.
        KitTestSupport.waitFor(() -> !posted.isEmpty());

        List<ActivityItem> items = posted.get(0);
        assertEquals(6, items.size());
        assertEquals(5, items.get(0).getType());
        for (int i = 0; i < 6; i++) assertEquals("http://127.0.0.1/banner" + (i + 1) + ".png", items.get(i).getPicurl());
    }
}
