/*
 * Signs a guest in, sets their balance to 150 coins in the server's store and drives OrnamentVM's
 * list, buy and use requests, each read through next(). The headwear list is split into an item
 * costing at most 150 coins and one costing more. The test buys the cheap one and checks the new
 * balance and the owned item, then checks the error code for the dear one and that using the
 * bought item marks it in use.
 */
package com.welretra.radella.ui.payment.ornament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.OrnamentMine;
import com.sytavik.welretra.protocol.model.OrnamentPurchaseResult;
import com.sytavik.welretra.protocol.model.OrnamentUnPayment;
import com.sytavik.welretra.repository.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** Headwear ornaments bought with the user's coins and put on, through OrnamentVM. */
@RunWith(RobolectricTestRunner.class)
public class OrnamentVMTest {
    /** The answer the request posts to live (a loading value aside). */
    private static <T> Resource<T> next(MutableLiveData<Resource<T>> live, Runnable request) {
        // LiveData gives a new observer its current value at once, so the old answer is replaced
        // by null first; the r != null check then skips it.
        live.setValue(null);
        List<Resource<T>> values = new ArrayList<>();
        // Each call adds its own observer with its own list, so answers to later requests never
        // reach a list already returned.
        live.observeForever(r -> {
            if (r != null && r.status != Status.LOADING) values.add(r);
        });
        // The request runs only after the observer is added, so its answer cannot be missed.
        request.run();
        KitTestSupport.waitFor(() -> !values.isEmpty());
        return values.get(0);
    }

    @Test
    public void buyingSpendsCoinsAndTooFewCoinsIsTheRechargeCode() {
        UserSessionManager session = UserSessionManager.getInstance(RuntimeEnvironment.getApplication());
        TestObserver<?> login = session.loginAsGuest(Robolectric.buildActivity(AppCompatActivity.class).setup().get()).test();
        KitTestSupport.waitFor(() -> login.valueCount() + login.errorCount() > 0);
        Store.User me;
        synchronized (KitTestSupport.SERVER.store) {
            me = KitTestSupport.SERVER.store.user(session.getUserId());
            me.coins = 150;
        }
        OrnamentVM vm = new OrnamentVM(RuntimeEnvironment.getApplication());
        OrnamentUnPayment cheap = null, dear = null;
        // When several items fall on one side of 150, the last one wins. The test needs the list
        // to hold at least one item of each kind.
        for (OrnamentUnPayment o : next(vm.getOrnamentMutableList(), vm::fetchOrnamentHeadwearList).data.virtualitemcfglist) {
            if (o.givecoin <= 150) cheap = o;
            else dear = o;
        }
        long id = cheap.virtualid;

        Resource<OrnamentPurchaseResult> bought = next(vm.getBuyOrnamentMutableList(), () -> vm.buyOrnament(id));
        // The answer carries the new balance: an item costing 100 would leave 150 - 100 = 50.
        assertEquals(150 - cheap.givecoin, bought.data.givecoin);
        assertEquals(id, bought.data.uservirtualitemlist.get(0).virtualid);
        long dearId = dear.virtualid;
        // The dear item costs more than 150 and the balance is now at most 150, so this buy fails
        // whatever the cheap item cost; only the answer's code is checked.
        assertEquals(22001, next(vm.getBuyOrnamentMutableList(), () -> vm.buyOrnament(dearId)).code);

        // Uses the id bought above; the answer reports whether it is now worn.
        Resource<OrnamentMine> used = next(vm.getUseOrnamentMutableList(), () -> vm.useOrnament(id));
        assertTrue(used.data.isuseing);
    }
}
