/*
 * Exercises the kit's server requests through AccountKitClient and MenaAccountKit against the test
 * server, each test from a fresh kit. The tests cover sign-up, which first answers 3007 until a
 * code is sent, and password sign-in, where 4002 means wrong credentials. They also cover password
 * reset by SMS code and guest sign-in. Silent sign-in uses the saved sign after a restart: it
 * returns 9001 once the password changes, and Integer.MIN_VALUE after sign-out. A request that
 * needs a user also returns Integer.MIN_VALUE when no one is signed in. Finally, a session the
 * server does not know is dropped and renegotiated.
 */
package com.sytavik.accountkit.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.accountkit.MenaAccountKit;
import com.sytavik.accountkit.KitTestSupport.Outcome;
import com.sytavik.accountkit.account.UserInfo;
import com.sytavik.accountkit.common.Nothing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The kit's requests over its HttpRequest and AES session cipher, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class AccountRequestsTest {

    @Before
    public void setUp() {
        // A fresh kit per test, so no sign-in carries over between tests.
        KitTestSupport.initKit();
    }

    @Test
    public void signUpAsksForTheCodeThenSignsInWithIt() {
        Outcome<Nothing> first = KitTestSupport.outcome();
        // With an empty code, the first registration call answers 3007 and signs nobody in; the
        // signUp helper then completes it with the sent code.
        AccountKitClient.registerWithPhone("SA", "500000001", "secret1", "", first);
        assertEquals(3007, first.await().code);
        assertNull(AccountKitClient.getAccount());

        assertEquals(0, KitTestSupport.signUp("SA", "500000001", "secret1").code);

        UserInfo user = AccountKitClient.getAccount();
        assertNotNull(user);
        assertEquals("500000001", user.getUsername());
        assertNotNull(AccountKitClient.getToken());
    }

    @Test
    public void signInWithPasswordRefusesAWrongOne() {
        KitTestSupport.signUp("AE", "500000002", "right1");
        MenaAccountKit.logout(RuntimeEnvironment.getApplication());
        assertNull(AccountKitClient.getAccount());

        Outcome<Nothing> wrong = KitTestSupport.outcome();
        // A wrong password gives 4002 and leaves the user signed out.
        AccountKitClient.signUp("AE", "500000002", "wrong1", "", wrong);
        assertEquals(4002, wrong.await().code);
        assertFalse(MenaAccountKit.isLogin());

        Outcome<Nothing> right = KitTestSupport.outcome();
        AccountKitClient.signUp("AE", "500000002", "right1", "", right);
        assertEquals(0, right.await().code);
        assertTrue(MenaAccountKit.isLogin());
        assertEquals("500000002", AccountKitClient.getAccount().getUsername());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        KitTestSupport.signUp("EG", "500000003", "old111");
        MenaAccountKit.logout(RuntimeEnvironment.getApplication());

        Outcome<Nothing> sent = KitTestSupport.outcome();
        // Called with the phone number, this sends the SMS code that resetPassword then takes with
        // the new password.
        AccountKitClient.changePassword("500000003", sent);
        assertEquals(0, sent.await().code);
        Outcome<Nothing> reset = KitTestSupport.outcome();
        AccountKitClient.resetPassword("500000003", KitTestSupport.SERVER.verificationCode("EG", "500000003"), "new222", reset);
        assertEquals(0, reset.await().code);

        Outcome<Nothing> old = KitTestSupport.outcome();
        AccountKitClient.signUp("EG", "500000003", "old111", "", old);
        // After the reset, the old password is refused with 4002 and the new one is accepted.
        assertEquals(4002, old.await().code);
        Outcome<Nothing> fresh = KitTestSupport.outcome();
        AccountKitClient.signUp("EG", "500000003", "new222", "", fresh);
        assertEquals(0, fresh.await().code);
    }

    @Test
    public void guestSignInMakesAGuestUser() {
        Outcome<Nothing> guest = KitTestSupport.outcome();
        // Guest sign-in is called with a null activity here and still succeeds.
        MenaAccountKit.guestLogin(null, guest);
        assertEquals(0, guest.await().code);
        assertTrue(MenaAccountKit.getUser().isGuest());
    }

    @Test
    public void savedSignSignsInSilentlyAfterARestartUntilSignOutOrANewPassword() {
        KitTestSupport.signUp("KW", "500000004", "pass11");
        String uid = AccountKitClient.getAccount().getUid();

        // Restarting the kit drops the in-memory session; silenceAutoLogin must sign in from the
        // saved sign alone.
        KitTestSupport.initKit();
        Outcome<Nothing> silent = KitTestSupport.outcome();
        MenaAccountKit.silenceAutoLogin("", silent);
        assertEquals(0, silent.await().code);
        assertEquals(uid, MenaAccountKit.getUser().getUid());

        Outcome<Nothing> changed = KitTestSupport.outcome();
        // Called with the old and new password, this changes the password, which makes the saved
        // sign stale.
        AccountKitClient.setAccountName("pass11", "pass22", changed);
        assertEquals(0, changed.await().code);
        KitTestSupport.initKit();
        Outcome<Nothing> stale = KitTestSupport.outcome();
        MenaAccountKit.silenceAutoLogin("", stale);
        // The stale sign gives 9001 and clears the current account.
        assertEquals(9001, stale.await().code);
        assertNull(AccountKitClient.getAccount());

        KitTestSupport.signUp("KW", "500000005", "pass33");
        MenaAccountKit.logout(RuntimeEnvironment.getApplication());
        Outcome<Nothing> afterSignOut = KitTestSupport.outcome();
        MenaAccountKit.silenceAutoLogin("", afterSignOut);
        // Logout removes the saved sign, so silent sign-in has nothing to use and gives
        // Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, afterSignOut.await().code);
    }

    @Test
    public void requestsForASignedInUserRefuseWithoutOne() {
        Outcome<Nothing> mail = KitTestSupport.outcome();
        AccountKitClient.sendModifyEmail(mail);
        // Without a signed-in user, the request answers Integer.MIN_VALUE with the not-logged-in
        // text instead of contacting the server.
        assertEquals(Integer.MIN_VALUE, mail.await().code);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.sytavik.accountkit.R.string.mena_accountkit_not_login), mail.message);

        KitTestSupport.signUp("SA", "500000006", "mail11");
        Outcome<Nothing> sent = KitTestSupport.outcome();
        AccountKitClient.sendModifyEmail(sent);
        assertEquals(0, sent.await().code);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsDroppedAndTheRetryShakesHandsAgain() {
        KitTestSupport.signUp("SA", "500000007", "gone11");
        // A session with a freshly generated AES key and an id the server never issued, put in
        // place of the real one.
        com.sytavik.accountkit.account.SessionToken lost = new com.sytavik.accountkit.account.SessionToken(
                new com.sytavik.accountkit.crypto.AesCipher(com.sytavik.accountkit.crypto.AesCipher.generateKey()), "unknown-session");
        AccountKitClient.getSession().setSession(lost);

        Outcome<Nothing> expired = KitTestSupport.outcome();
        AccountKitClient.signUp("SA", "500000007", "gone11", "", expired);
        // The request still succeeds: the unknown session is dropped, and the retry negotiates a
        // new one, so the token is a different object.
        assertEquals(0, expired.await().code);
        assertNotNull(AccountKitClient.getToken());
        assertNotSame(lost, AccountKitClient.getToken());
    }
}
