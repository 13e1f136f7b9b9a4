/*
 * Signs up a fresh user before each test through SignedInApi, then drives ApiClient's main and pay
 * clients against the shared backend. One test creates a group and reads it back, then sets the
 * user's coins directly in the backend store and reads the balance through the pay client. The
 * other test checks how handleResponseCode treats expiry codes, and that a dropped session is
 * replaced by a new one on the next request.
 */
package app.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.accountkit.account.SessionToken;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.BalanceResult;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.protocol.model.Qun.QunID;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's API client over the account kit's session, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * The id of the user signed up in signIn; it is used to edit that user's record in the server
     * store.
     */
    private long me;

    @Before
    public void signIn() {
        me = SignedInApi.signIn();
    }

    /**
     * Fails with the server's message unless the reply code is 0, then returns the new group's id.
     */
    private static long createGroup(String name) {
        QunCreation creation = QunCreation.defaultNormalQun();
        creation.groupname = name;
        MResponse<QunID> created = ApiClient.getService().createGroup(creation).blockingFirst();
        assertEquals(created.getMessage(), 0, created.getCode());
        return created.getData().qunid;
    }

    @Test
    public void requestsTravelEncryptedInTheKitsSessionAndComeBackParsed() {
        long id = createGroup("Readers");

        List<QunItemInfo> items = ApiClient.getService().fetchQunItems(QunID.with(id)).blockingFirst().getData();

        assertEquals(1, items.size());
        assertEquals("Readers", items.get(0).groupname);
        assertEquals(id, items.get(0).qunid);
        // the client took the session the kit opened
        assertSame(AccountKitClient.getToken(), ApiClient.getMainClient().getSession());

        // the pay API, on its own host, in the same session
        synchronized (KitTestSupport.SERVER.store) {
            // Written while holding the store's lock, the same lock the other helpers take before
            // touching the store.
            KitTestSupport.SERVER.store.users.get(me).coins = 250;
        }
        BalanceResult balance = ApiClient.getPayClient().getApi().queryBalance(ApiSchedulers.EMPTY).blockingFirst().getData();
        assertEquals(250, balance.balance);
    }

    @Test
    public void expiredSessionIsDroppedAndTheNextRequestOpensANewOne() {
        createGroup("Before");
        ApiClient<ApiService> client = ApiClient.getMainClient();
        SessionToken old = client.getSession();
        // Gives the session a token before the expiry codes are fed in.
        client.setToken("token-1");

        // The first "token expired" answer returns true; a repeat, and then code 6, return false.
        // After these calls the client holds no session.
        assertTrue(client.handleResponseCode(new MResponse<>(7, "token expired", null)));
        assertFalse(client.handleResponseCode(new MResponse<>(7, "token expired", null)));
        assertFalse(client.handleResponseCode(new MResponse<>(6, "session expired", null)));
        assertNull(client.getSession());

        // a new handshake: the server answers in the new session, which nobody has signed in to yet
        QunCreation creation = QunCreation.defaultNormalQun();
        creation.groupname = "After";
        MResponse<QunID> reply = client.getApi().createGroup(creation).blockingFirst();
        assertEquals(4001, reply.getCode());
        assertNotNull(client.getSession());
        // The new session has a token value different from the one dropped.
        assertNotEquals(old.getTokenValue(), client.getSession().getTokenValue());
    }
}
