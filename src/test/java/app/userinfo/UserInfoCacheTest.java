/*
 * Signs in, adds a second user named Mona directly in the backend store, and wires UserInfoCache
 * to a new database's common DAO and the API service. A UserNicknameView bound to her id shows a
 * placeholder until the cache fetches her info, and the listener records each info with its change
 * flag. The test then waits for her row to reach the database, and pushes a local profile edit
 * through applyModifyParam to both the view and the listener.
 */
package app.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.db.AppDataBase;
import com.sytavik.welretra.db.BriefUserInfoDao;
import com.sytavik.welretra.db.BriefUserInfoEntity;
import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.welretra.uikit.UserNicknameView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.network.api.ApiClient;
import app.network.api.SignedInApi;
import core.infra.app.DbContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.Store;

/** User info from the database, else the server, handed to the views and screens that listen for it. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoCacheTest {
    /**
     * infos and flags grow together, one entry per listener call, so index i in each belongs to
     * the same notification.
     */
    private final List<BriefUserInfo> infos = new ArrayList<>();
    private final List<Integer> flags = new ArrayList<>();
    private final BriefUserInfoListener listener = (info, changed) -> {
        infos.add(info);
        flags.add(changed);
    };

    @Test
    public void unknownUserIsFetchedStoredAndItsChangesReachTheListener() throws Exception {
        SignedInApi.signIn();
        Store.User mona;
        synchronized (KitTestSupport.SERVER.store) {
            // Adds the user while holding the store's lock.
            mona = KitTestSupport.SERVER.store.newUser(3);
            mona.nickname = "Mona";
        }
        Context context = RuntimeEnvironment.getApplication();
        // A new AppDataBase built here, not the one the application holds.
        AppDataBase database = new AppDataBase(new DbContext());
        database.init(context);
        BriefUserInfoDao dao = database.getCommonDb().briefUserInfoDao();
        UserInfoCache cache = UserInfoCache.getInstance();
        cache.init(dao, ApiClient.getService());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserNicknameView name = new UserNicknameView(activity);
        activity.setContentView(name);
        name.bindUser(mona.id, null);
        // Before any fetch, the view shows "ID:" followed by the numeric id.
        assertEquals("ID:" + mona.id, name.getText().toString());
        cache.addListener(listener, mona.id);
        SignedInApi.await(() -> !infos.isEmpty() && "Mona".contentEquals(name.getText()));

        assertEquals("Mona", infos.get(0).nickname);
        assertEquals("Mona", cache.getNickname(mona.id));
        // kept for the next start
        long id = mona.id;
        SignedInApi.await(() -> {
            try {
                // Queries the DAO on a worker thread; the surrounding loop keeps retrying until
                // the cache's write has landed.
                BriefUserInfoEntity row = Executors.newSingleThreadExecutor().submit(() -> dao.fetchByID(id)).get();
                return row != null && "Mona".equals(row.nickname);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // the app's own profile edit: only the nickname flag
        ModifyUserParam edit = new ModifyUserParam();
        edit.userid = mona.id;
        edit.nickname = "Mona K";
        cache.applyModifyParam(edit);
        // Waits for exactly a second notification, the one the edit causes.
        SignedInApi.await(() -> infos.size() == 2 && "Mona K".contentEquals(name.getText()));

        assertEquals("Mona K", infos.get(1).nickname);
        // A nickname-only edit reports only FLAG_NICKNAME as the change flag.
        assertEquals(BriefUserInfoListener.FLAG_NICKNAME, (int) flags.get(1));
        // An unknown id such as -5 gives an empty nickname, not null.
        assertTrue(cache.getNickname(-5L).isEmpty());
        cache.removeListener(listener, mona.id);
    }
}
