// Stand-in for the app's backend: the routes of the other version's sign-up screens (auth group):
// whether a number has an account, registration by device, SMS code or account-kit token, the
// settings a new account uploads, and the country of the signed-in account; and (function group) the
// identities of an account and the search-tag news that the other version's main screen asks for.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import stubs.server.BackendServer.ApiError;
import stubs.server.Store.User;

import static stubs.server.Store.o;

class V2AuthApi {
    private final BackendServer server;
    private final Store store;

    V2AuthApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        // "deviceId" is the number as the screen joins it: phone code and number
        server.onV2("checkDeviceIdRegistered", c -> {
            boolean exists = byNumber(c.s("deviceId")) != null;
            return o("data", o("exists", exists ? 1 : 0), "msg", exists ? "this number is already registered" : "");
        });
        server.onV2("register", c -> {
            JsonObject credential = c.body.has("credential") && c.body.get("credential").isJsonObject()
                    ? c.body.getAsJsonObject("credential") : new JsonObject();
            String type = s(credential, "credentialType"), id = s(credential, "credentialId");
            String username = s(credential, "username"), password = s(credential, "credential");
            if (username.isEmpty() || password.isEmpty()) throw new ApiError(400, "user name and password required");
            User u;
            if ("accountKit".equals(type)) {
                // the account kit signed this number in: its token names the account
                u = store.byToken(id);
                if (u == null) throw new ApiError(401, "access token expired");
            } else if ("mobilePhone".equals(type) || "deviceId".equals(type)) {
                if (id.isEmpty()) throw new ApiError(400, "number required");
                if (byNumber(id) != null) throw new ApiError(409, "this number is already registered");
                String[] number = split(id);
                if ("mobilePhone".equals(type)) {
                    String key = Store.phoneKey(number[0], number[1]);
                    String code = s(credential, "smsCode");
                    if (code.isEmpty() || !code.equals(store.codes.get(key))) throw new ApiError(403, "wrong verification code");
                    store.codes.remove(key);
                } else if (s(credential, "deviceNumber").isEmpty()) {
                    throw new ApiError(400, "device required");
                }
                u = store.newUser(3);
                u.countryCode = number[0];
                u.country = number[0];
                u.mobile = number[1];
                if (!s(credential, "deviceNumber").isEmpty()) u.devices.add(s(credential, "deviceNumber"));
            } else {
                throw new ApiError(400, "unknown credential type " + type);
            }
            u.nickname = username;
            u.password = password;
            String token = server.randomHex(16);
            store.tokens.put(token, u.id);
            return o("id", String.valueOf(u.id), "identityId", String.valueOf(u.id), "token", token,
                    "tourCompleted", !u.guide, "phoneNumber", u.countryCode + u.mobile);
        });
        // the members of the settings body replace the account's
        server.onV2("updateSetting", c -> {
            User u = store.user(c.l("userId"));
            if (c.payload != null && c.payload.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : c.payload.getAsJsonObject().entrySet()) {
                    u.settings.put(e.getKey(), e.getValue());
                }
            }
            return null;
        });
        // the contacts' numbers replace the account's earlier upload
        server.onV2("uploadContacts", c -> {
            User u = store.user(c.l("userId"));
            java.util.List<String> numbers = new java.util.ArrayList<>();
            if (c.payload != null && c.payload.isJsonArray()) {
                for (JsonElement e : c.payload.getAsJsonArray()) numbers.add(e.getAsString());
            }
            store.uploadedContacts.put(u.id, numbers);
            return null;
        });
        // the accounts whose number is among the uploaded contacts
        server.onV2("getContactFriends", c -> {
            User me = store.user(c.l("userId"));
            java.util.List<JsonObject> found = new java.util.ArrayList<>();
            for (String number : store.uploadedContacts.getOrDefault(me.id, new java.util.ArrayList<>())) {
                for (User u : store.users.values()) {
                    if (u.id == me.id || u.mobile.isEmpty()) continue;
                    if (number.equals(u.mobile) || number.equals(u.countryCode + u.mobile) || number.equals("+" + u.countryCode + u.mobile)) {
                        found.add(o("identity", o("id", String.valueOf(u.id), "username", u.nickname),
                                "phoneNumber", number, "followed", me.following.contains(u.id)));
                    }
                }
            }
            return found;
        });
        server.onV2("followUsers", c -> {
            User me = store.user(c.l("identityId"));
            if (c.payload != null && c.payload.isJsonArray()) {
                for (JsonElement e : c.payload.getAsJsonArray()) {
                    User other = store.user(Long.parseLong(e.getAsString()));
                    if (me.following.add(other.id)) other.fans.add(me.id);
                }
            }
            return null;
        });
        // the body names one label link per line ("<base>/labels/<id>")
        server.onV2("submitHobbies", c -> {
            User u = store.user(c.l("identityId"));
            java.util.List<String> ids = new java.util.ArrayList<>();
            for (String line : new String(c.raw, java.nio.charset.StandardCharsets.UTF_8).split("\n")) {
                int slash = line.trim().lastIndexOf("/labels/");
                if (slash >= 0) ids.add(line.trim().substring(slash + 8));
            }
            if (ids.isEmpty()) throw new ApiError(400, "no label");
            store.hobbies.put(u.id, ids);
            u.guide = false;
            return null;
        });
        // the country of the signed-in account: its name and phone code
        server.onV2("getCountryInfo", c -> {
            User u = c.me();
            for (String[] country : AccountKitApi.COUNTRIES) {
                if (country[0].equals(u.country) || country[2].equals(u.countryCode)) {
                    return o("name", country[1], "icc", country[2], "iso", country[0]);
                }
            }
            throw new ApiError(404, "country unknown");
        });

        // ---- function group: the other version's main screen (ui/FunctionActivity) ----
        // the identities of the user's account: the users that share its number (addUserInfo's), else the user alone
        server.onV2("getAccounts", c -> {
            User me = store.user(c.l("userId"));
            com.google.gson.JsonArray identities = new com.google.gson.JsonArray();
            for (User u : store.users.values()) {
                boolean sameAccount = u.id == me.id || (!me.mobile.isEmpty()
                        && me.mobile.equals(u.mobile) && me.countryCode.equals(u.countryCode));
                if (sameAccount) identities.add(V2FeedApi.identity(u));
            }
            return o("_embedded", o("identities", identities));
        });
        // whether the search tags (the label dictionary) changed since this identity last asked
        server.onV2("getSearchTagUpdates", c -> {
            String identityId = c.s("identityId");
            Integer seen = store.searchTagsSeen.put(identityId, store.labels.size());
            return o("searchTagUpdates", seen == null || seen != store.labels.size());
        });
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The account whose phone code and number joined give this number. */
    private User byNumber(String number) {
        for (User u : store.users.values()) {
            if (!u.mobile.isEmpty() && number.equals(u.countryCode + u.mobile)) return u;
        }
        return null;
    }

    /** Phone code and number of a joined number (the code of a known country, else none). */
    private static String[] split(String number) {
        for (String[] country : AccountKitApi.COUNTRIES) {
            if (number.startsWith(country[2]) && number.length() > country[2].length()) {
                return new String[]{country[2], number.substring(country[2].length())};
            }
        }
        return new String[]{"", number};
    }
}
