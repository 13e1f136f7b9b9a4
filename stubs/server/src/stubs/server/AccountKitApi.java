// Stand-in for the app's backend: the account kit's server (handshake, sign-up, verification
// codes, sign-in, guest and automatic sign-in, password, mobile and email changes, countries).
package stubs.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.server.BackendServer.ApiError;
import stubs.server.BackendServer.Call;
import stubs.server.Store.User;

import static stubs.server.Store.o;

class AccountKitApi {
    private static final String COMMON = "/account/communication";
    private static final String ACCOUNT = "/account/account";
    /** countrycode, countryname, smsprefix of the countries offered at sign-up. */
    static final String[][] COUNTRIES = {
            {"SA", "Saudi Arabia", "966"}, {"AE", "United Arab Emirates", "971"}, {"EG", "Egypt", "20"},
            {"KW", "Kuwait", "965"}, {"QA", "Qatar", "974"}, {"IQ", "Iraq", "964"}, {"JO", "Jordan", "962"},
            {"US", "United States", "1"}, {"GB", "United Kingdom", "44"}, {"CN", "China", "86"}};

    private final BackendServer server;
    private final Store store;

    AccountKitApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on(COMMON, 1, c -> {
            c.session.deviceId = c.s("deviceid");
            return o("sessionid", c.session.id,
                    "servertime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        });
        // the kit's keep-alive tick (LogoutRequest): the session goes on
        server.on(COMMON, 2, c -> null);
        // register with mobile and password; an empty code asks for verification first (3007)
        server.on(ACCOUNT, 3, c -> {
            String cc = c.s("usercountrycode"), mobile = c.s("mobile");
            if (mobile.isEmpty() || c.s("password").isEmpty()) throw new ApiError(3002, "mobile and password required");
            if (findByPhone(cc, mobile) != null) throw new ApiError(3001, "this number is already registered");
            if (c.s("mobilecode").isEmpty()) throw new ApiError(3007, "verification code required");
            checkCode(cc, mobile, c.s("mobilecode"));
            User u = store.newUser(0);
            u.countryCode = cc;
            u.mobile = mobile;
            u.password = c.s("password");
            u.country = cc;
            return login(c, u);
        });
        // sign in with mobile and password; a device the account has not used needs a code (4004)
        server.on(ACCOUNT, 4, c -> {
            User u = findByPhone(c.s("usercountrycode"), c.s("mobile"));
            if (u == null) throw new ApiError(15002, "account not found");
            if (!u.password.equals(c.s("password"))) throw new ApiError(4002, "wrong password");
            if (!u.devices.contains(c.session.deviceId)) {
                if (c.s("mobilecode").isEmpty()) throw new ApiError(4004, "verify this device with a code");
                checkCode(u.countryCode, u.mobile, c.s("mobilecode"));
            }
            return login(c, u);
        });
        server.on(ACCOUNT, 5, c -> {
            // The six-digit code is only kept in the store, keyed by country code and number, for
            // BackendServer.verificationCode to read back; no SMS goes out, unlike a real account
            // server, which would send it to the phone.
            String code = String.format("%06d", server.randomInt(1000000));
            store.codes.put(Store.phoneKey(c.s("usercountrycode"), c.s("mobile")), code);
            return null;
        });
        server.on(ACCOUNT, 8, c -> {
            User guest = null;
            for (User u : store.users.values()) {
                if (u.accountType == 1 && u.devices.contains(c.session.deviceId)) guest = u;
            }
            if (guest == null) guest = store.newUser(1);
            JsonObject info = login(c, guest);
            guest.guide = false;
            return info;
        });
        server.on(ACCOUNT, 9, c -> {
            Long id = store.signs.get(c.s("autologinsign"));
            if (id == null) throw new ApiError(9001, "sign-in expired, please sign in again");
            return login(c, store.user(id));
        });
        // a token of the account, or the uid that the app keeps as its token (AccountHelper.getUid) of an account of this device
        server.on(ACCOUNT, 26, c -> {
            User u = store.byToken(c.s("accesstoken"));
            User owner = store.users.get(c.l("accesstoken"));
            if (u == null && owner != null && owner.devices.contains(c.session.deviceId)) u = owner;
            if (u == null) throw new ApiError(7, "access token expired");
            return login(c, u);
        });
        // bind the number of a code to the token's account
        server.on(ACCOUNT, 10, c -> {
            User u = c.me();
            checkCode(c.s("usercountrycode"), c.s("mobile"), c.s("mobilecode"));
            setPhone(u, c.s("usercountrycode"), c.s("mobile"));
            if (!c.s("password").isEmpty()) u.password = c.s("password");
            return login(c, u);
        });
        server.on(ACCOUNT, 11, c -> {
            User u = c.me();
            if (!u.password.equals(c.s("password"))) throw new ApiError(11001, "wrong password");
            u.password = c.s("newpassword");
            dropSign(u);
            return null;
        });
        // send a code to the number of an account, to reset its password
        server.on(ACCOUNT, 12, c -> {
            User u = findByUid(c.s("uid"));
            if (u == null) throw new ApiError(15002, "account not found");
            store.codes.put(Store.phoneKey(u.countryCode, u.mobile), String.format("%06d", server.randomInt(1000000)));
            return null;
        });
        server.on(ACCOUNT, 13, c -> {
            User u = c.me();
            if (!u.mobile.isEmpty()) checkCode(u.countryCode, u.mobile, c.s("securitymobilecode"));
            checkCode(c.s("usercountrycode"), c.s("mobile"), c.s("mobilecode"));
            setPhone(u, c.s("usercountrycode"), c.s("mobile"));
            if (!c.s("password").isEmpty()) u.password = c.s("password");
            return o("securitymobile", u.mobile);
        });
        server.on(ACCOUNT, 14, c -> {
            User u = c.me();
            if (!u.password.isEmpty() && !u.password.equals(c.s("password"))) throw new ApiError(11001, "wrong password");
            if (!u.email.isEmpty() && !u.email.equals(c.s("oldemail"))) throw new ApiError(14001, "old email does not match");
            u.email = c.s("newemail");
            u.emailActive = false;
            return o("securityemail", u.email);
        });
        server.on(ACCOUNT, 15, c -> {
            User u = findByPhone(c.s("usercountrycode"), c.s("username"));
            if (u == null) throw new ApiError(15002, "account not found");
            return o("uid", String.valueOf(u.id), "mobile", u.mobile, "email", u.email);
        });
        server.on(ACCOUNT, 16, c -> {
            User u = findByUid(c.s("uid"));
            if (u == null) throw new ApiError(15002, "account not found");
            checkCode(u.countryCode, u.mobile, c.s("securitymobilecode"));
            u.password = c.s("newpassword");
            dropSign(u);
            return null;
        });
        server.on(ACCOUNT, 17, c -> {
            if (findByUid(c.s("uid")) == null) throw new ApiError(15002, "account not found");
            return null;
        });
        server.on(ACCOUNT, 18, c -> {
            c.me();
            return null;
        });
        server.on(ACCOUNT, 19, c -> o("helpurl", server.baseUrl() + "/help", "userregisterurl", server.baseUrl() + "/register",
                "countrylist", countries(null)));
        // the countries in which this number has an account
        server.on(ACCOUNT, 25, c -> {
            List<String> codes = new ArrayList<>();
            for (User u : store.users.values()) if (u.mobile.equals(c.s("username"))) codes.add(u.countryCode);
            return o("data", countries(codes));
        });
    }

    private List<JsonObject> countries(List<String> only) {
        List<JsonObject> list = new ArrayList<>();
        for (String[] c : COUNTRIES) {
            if (only == null || only.contains(c[0]) || only.contains(c[2])) {
                list.add(o("countrycode", c[0], "countryname", c[1], "smsprefix", c[2], "issend", 1));
            }
        }
        return list;
    }

    /** A new password ends automatic sign-in with the old sign. */
    private void dropSign(User u) {
        store.signs.remove(u.sign);
        u.sign = "";
    }

    private User findByPhone(String cc, String mobile) {
        for (User u : store.users.values()) {
            if (!u.mobile.isEmpty() && u.mobile.equals(mobile) && u.countryCode.equals(cc)) return u;
        }
        return null;
    }

    private User findByUid(String uid) {
        for (User u : store.users.values()) {
            if (String.valueOf(u.id).equals(uid) || (!u.mobile.isEmpty() && u.mobile.equals(uid))) return u;
        }
        return null;
    }

    private void setPhone(User u, String cc, String mobile) {
        User other = findByPhone(cc, mobile);
        if (other != null && other != u) throw new ApiError(3001, "this number is already registered");
        u.countryCode = cc;
        u.mobile = mobile;
        if (u.accountType == 1) u.accountType = 0;
    }

    /** A code is good once; it was sent for this number. */
    private void checkCode(String cc, String mobile, String code) {
        String key = Store.phoneKey(cc, mobile);
        if (code.isEmpty() || !code.equals(store.codes.get(key))) throw new ApiError(3008, "wrong verification code");
        store.codes.remove(key);
    }

    private JsonObject login(Call c, User u) {
        String token = server.randomHex(16);
        store.tokens.put(token, u.id);
        if (u.sign.isEmpty()) {
            u.sign = server.randomHex(16);
            store.signs.put(u.sign, u.id);
        }
        u.devices.add(c.session.deviceId);
        c.session.userId = u.id;
        return o("uid", String.valueOf(u.id), "username", u.mobile.isEmpty() ? u.email : u.mobile,
                "displayname", u.nickname, "autologinsign", u.sign, "accesstoken", token, "accounttype", u.accountType,
                "securitymobile", u.mobile, "ismobileactive", u.mobile.isEmpty() ? 0 : 1, "securityemail", u.email,
                "isemailactive", u.emailActive ? 1 : 0, "isguide", u.guide && u.accountType == 1 ? 1 : 0, "issend", 1);
    }
}
