package app.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.accountkit.api.AccountKitClient;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** A new account signed up through the account kit, its session handed to ApiClient as the app does. */
public final class SignedInApi {
    private static int phone = 551230001;

    private SignedInApi() {
    }

    /** Answers the new user's id. */
    public static long signIn() {
        KitTestSupport.initKit();
        String mobile = String.valueOf(phone++);
        assertEquals(0, KitTestSupport.signUp("966", mobile, "pass1234").code);
        ApiClient.init(RuntimeEnvironment.getApplication());
        ApiClient.getMainClient().setSession(AccountKitClient.getToken());
        synchronized (KitTestSupport.SERVER.store) {
            for (Store.User u : KitTestSupport.SERVER.store.users.values()) {
                if (u.mobile.equals(mobile)) return u.id;
            }
        }
        throw new AssertionError("no user " + mobile);
    }

    /** Runs the main looper and moves the clock on (delayed tasks of worker loopers wait for it) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
