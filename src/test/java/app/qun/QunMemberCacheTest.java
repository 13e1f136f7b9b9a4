package app.qun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sytavik.welretra.db.AppDataBase;
import com.sytavik.welretra.db.UserDb;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.protocol.model.Qun.QunID;
import com.sytavik.welretra.protocol.model.Qun.QunMember;

import java.util.List;
import java.util.concurrent.Executors;

import app.network.api.ApiClient;
import app.network.api.SignedInApi;
import core.infra.app.AppComponent;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user's groups and their members, from the user's database and the API. */
@RunWith(RobolectricTestRunner.class)
public class QunMemberCacheTest {
    private static <T> T await(Observable<T> source) {
        TestObserver<T> observer = source.test();
        SignedInApi.await(() -> observer.valueCount() > 0 || !observer.errors().isEmpty());
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    @Test
    public void createdGroupIsListedWithItsMembersAndReloadedFromTheDatabase() throws Exception {
        long me = SignedInApi.signIn();
        Application app = RuntimeEnvironment.getApplication();
        AppDataBase database = ((AppComponent) app).database();
        // the app opens its stored user's database as it starts; then the signed-in user's,
        // which the application hands to the cache
        SignedInApi.await(() -> database.getUserDb() != null);
        // off the main thread, as the session does
        Executors.newSingleThreadExecutor().submit(() -> database.initUserDb(app, me)).get();
        UserDb db = database.getUserDb();
        QunMemberCache cache = QunMemberCache.getInstance();
        cache.init(app, ApiClient.getService());

        QunCreation creation = QunCreation.defaultNormalQun();
        creation.groupname = "Book club";
        MResponse<QunID> created = await(cache.createQun(creation));
        long id = created.getData().qunid;

        List<QunEntry> groups = await(cache.getAllGroups());
        assertEquals(1, groups.size());
        assertEquals("Book club", groups.get(0).groupname);
        List<QunMember> members = await(cache.listMembers(id, true));
        assertEquals(1, members.size());
        assertEquals(me, members.get(0).userid);

        // the next sign-in of this user reads the group back from the database
        cache.setUser(db, me);
        SignedInApi.await(() -> !await(cache.listCachedGroups()).isEmpty());
        QunEntry stored = await(cache.listCachedGroups()).get(0);
        assertEquals(id, stored.qunid);
        assertTrue(stored.getMemberUids().contains(me));

        // signed out: nothing cached, a group lookup fails
        cache.setUser(null, 0);
        assertNull(cache.getCachedGroup(id));
        TestObserver<QunEntry> missing = cache.getGroup(id).test();
        SignedInApi.await(() -> !missing.errors().isEmpty());
    }
}
