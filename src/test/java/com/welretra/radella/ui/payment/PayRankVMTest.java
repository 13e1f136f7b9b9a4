/*
 * Signs a guest in, gives them 100 coins in the server's store, seeds a post by a newly made user
 * and rewards that post with 30 coins through the API client. It then reads both gift ranks
 * through rank(), which builds a VM for one mode, loads its first page and flattens its RankTop
 * and RankOther items into one user list in rank order. The giver must appear in the send rank and
 * the poster in the receive rank. The store is also used by the server's threads, so the test
 * changes it only under its lock.
 */
package com.welretra.radella.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import app.network.api.ApiClient;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.RewardPostParam;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.ui.home.URankUser;

import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** The gift ranks of PayRankUserActivity: a reward to a post ranks its giver and its receiver. */
@RunWith(RobolectricTestRunner.class)
public class PayRankVMTest {
    /** The users of the rank of one mode, in rank order. */
    private static List<URankUser> rank(int mode) {
        // A new VM on each call, so the send and receive ranks never share a page result.
        VM vm = new VM(mode, 0, RuntimeEnvironment.getApplication());
        List<Resource<PageData<RankItem>>> pages = new ArrayList<>();
        vm.getPageResult().observeForever(r -> {
            // Loading values are skipped, so pages.get(0) is the first finished answer for the
            // first page.
            if (r.status != Status.LOADING) pages.add(r);
        });
        vm.loadFirstPage();
        // waitFor runs the main looper until the answer has been posted.
        KitTestSupport.waitFor(() -> !pages.isEmpty());
        List<URankUser> users = new ArrayList<>();
        // A RankTop row holds the top users and each RankOther row holds one user, so adding them
        // in row order keeps the rank order.
        for (RankItem item : pages.get(0).data.list) {
            if (item instanceof RankTop) users.addAll(((RankTop) item).getUsers());
            else users.add(((RankOther) item).getUser());
        }
        return users;
    }

    @Test
    public void rewardRanksTheGiverAndTheReceiver() {
        UserSessionManager session = UserSessionManager.getInstance(RuntimeEnvironment.getApplication());
        TestObserver<?> login = session.loginAsGuest(Robolectric.buildActivity(AppCompatActivity.class).setup().get()).test();
        // Continues once the login has emitted a value or an error; neither outcome is asserted
        // here.
        KitTestSupport.waitFor(() -> login.valueCount() + login.errorCount() > 0);
        Store store = KitTestSupport.SERVER.store;
        Store.User poster;
        Store.Post post = new Store.Post();
        synchronized (store) {
            // The 100 coins cover the 30-coin reward sent below.
            store.user(session.getUserId()).coins = 100;
            poster = store.newUser(0);
            post.id = store.id();
            post.userId = poster.id;
            post.content = "ranked";
            store.posts.put(post.id, post);
        }
        // The 30 here is the amount both rank checks below look for.
        TestObserver<?> reward = ApiClient.getService().rewardPost(new RewardPostParam(post.id, 30, 0, 1)).test();
        KitTestSupport.waitFor(() -> reward.valueCount() + reward.errorCount() > 0);

        boolean giverRanked = false;
        // With |=, one matching entry anywhere in the send rank is enough. At least 30 is asked of
        // the giver, while the poster, a user made in this test, must have received exactly 30.
        for (URankUser u : rank(PayRankUserActivity.MODE_SEND)) giverRanked |= u.getUserId() == session.getUserId() && u.getGiveCoin() >= 30;
        assertTrue(giverRanked);
        // Stays -1 if the poster is missing from the receive rank, so the assertion then fails.
        long received = -1;
        for (URankUser u : rank(PayRankUserActivity.MODE_RECEIVE)) if (u.getUserId() == poster.id) received = u.getGiveCoin();
        assertEquals(30, received);
    }
}
