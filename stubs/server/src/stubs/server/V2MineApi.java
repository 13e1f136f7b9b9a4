// Stand-in for the app's backend: the routes of the other version's API (model.api.ApiService2) that
// the Mine screens call (ui/mine: settings, profile, identities, posts and favourites, followers, VIP
// levels, phone binding). Ids are the users' ids as text; data in the Store.
package stubs.server;

import static stubs.server.Store.o;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import stubs.server.BackendServer.ApiError;

class V2MineApi {
    /** The VIP levels on offer: id, type, monthly charge, channels, identities, chat groups. */
    private static final Object[][] LEVELS = {
            {0, "normal", "0", 1, 1, 1}, {1, "silver", "0.99", 2, 2, 2}, {2, "gold", "2.99", 5, 3, 5},
            {3, "premier", "4.99", 10, 5, 10}, {4, "platinum", "9.99", 20, 8, 20}};
    private static final String[] RELATION_FLAGS = {"forbidden", "mute", "heatNotify", "postNotify", "banned", "alias"};

    private final BackendServer server;
    private final Store store;

    V2MineApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        // ---- settings: a new user's are the app's defaults; a save replaces the fields it sends
        server.onV2("getSettings", c -> settings(user(c.s("userId"))));
        server.onV2("saveSettings", c -> {
            JsonObject settings = settings(user(c.s("userId")));
            if (c.payload != null && c.payload.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : c.payload.getAsJsonObject().entrySet()) {
                    if (!e.getValue().isJsonNull()) settings.add(e.getKey(), e.getValue());
                }
            }
            return null;
        });

        // ---- one's own profile and identities
        server.onV2("updateUserInfo", c -> {
            if (c.has("fromId")) return updateRelation(user(c.s("fromId")), user(c.s("toId")), c.body);
            Store.User u = user(c.s("identityId"));
            for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
                if (!"identityId".equals(e.getKey()) && !e.getValue().isJsonNull()) setProfile(u, e.getKey(), e.getValue());
            }
            return identity(u);
        });
        server.onV2("addUserInfo", c -> {
            // the account as a resource link: <BASE_URL>/accounts/<id>
            String account = c.s("account");
            Store.User owner = user(account.substring(account.lastIndexOf('/') + 1));
            Store.User u = store.newUser(owner.accountType);
            u.mobile = owner.mobile;
            u.countryCode = owner.countryCode;
            for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
                if (!e.getValue().isJsonNull()) setProfile(u, e.getKey(), e.getValue());
            }
            return identity(u);
        });

        // ---- another user as one sees them: profile, follow and the settings one keeps about them
        server.onV2("getUserInfo", c -> relation(user(c.s("fromId")), user(c.s("toId")), true));
        server.onV2("getUserSettings", c -> relation(user(c.s("fromId")), user(c.s("toId")), false));
        server.onV2("setFollowStatus", c -> updateRelation(user(c.s("fromId")), user(c.s("toId")), c.body));
        server.onV2("getFollowerList", c -> {
            Store.User u = user(c.s("identityId"));
            return people(u.fans, c.s("viewerId"), c.i("page"), c.i("pageSize"));
        });
        server.onV2("getFollowings", c -> {
            Store.User u = user(c.s("identityId"));
            return people(u.following, c.s("viewerId"), c.i("page"), c.i("pageSize"));
        });

        // ---- posts: a user's own (newest first) and their favourites; pages count from 0
        server.onV2("getUserPosts", c -> feeds(postsOf(user(c.s("identityId"))), c.s("viewerId"), c.i("page"), c.i("pageSize")));
        server.onV2("getPosts", c -> feeds(postsOf(user(c.s("identityId"))), c.s("viewerId"), c.i("page"), c.i("pageSize")));
        server.onV2("getFavorites", c -> {
            Store.User u = user(c.s("identityId"));
            List<Store.Post> favorites = new ArrayList<>();
            for (Long id : u.favoritePosts) {
                Store.Post p = store.posts.get(id);
                if (p != null && !p.deleted) favorites.add(0, p);
            }
            return feeds(favorites, c.s("identityId"), c.i("page"), c.i("pageSize"));
        });

        // ---- VIP levels: opening one must be paid first (412); a payment is never verified here
        server.onV2("getAllLevels", c -> {
            JsonArray levels = new JsonArray();
            for (Object[] level : LEVELS) levels.add(level(level));
            return o("_embedded", o("accountLevels", levels));
        });
        server.onV2("getVipLevel", c -> {
            Store.User u = user(c.s("userId"));
            return o("level", level(LEVELS[Math.min(u.vipLevel, LEVELS.length - 1)]), "vipExpiredAt", 0);
        });
        server.onV2("openLevel", c -> {
            user(c.s("userId"));
            if (c.has("charge") && bool(c.body.get("charge"))) throw new ApiError(412, "payment required");
            throw new ApiError(402, "transaction " + c.s("transactionId") + " not verified");
        });

        // ---- phone number: the code "sent" to it must match; binding also sets the password given
        server.onV2("verifySmsCode", c -> {
            phoneKey(c.s("mobile"), c.s("code"));
            return null;
        });
        server.onV2("bindCredential", c -> {
            Store.User u = user(c.s("userId"));
            String[] phone = phoneKey(c.s("credentialId"), c.s("smsCode")).split("\\|", 2);
            u.countryCode = phone[0];
            u.mobile = phone[1];
            if (c.has("credential")) u.password = c.s("credential");
            return null;
        });
    }

    /** A user by the id that the v2 API names them by. */
    private Store.User user(String id) {
        try {
            Store.User u = store.users.get(Long.parseLong(id.trim()));
            if (u != null) return u;
        } catch (NumberFormatException e) {
            // not an id
        }
        throw new ApiError(404, "no user " + id);
    }

    private JsonObject settings(Store.User u) {
        return store.v2Settings.computeIfAbsent(u.id, id -> o("language", "English", "chatNotified", true,
                "postNotified", true, "mute", false, "vibrate", true, "opsMSGNotified", true, "randomPeopleNotified", true,
                "newChatNotified", true, "contactNotified", true, "autoPlayWhenNotUsingWifi", false, "newPostNotified", true));
    }

    /** One profile field of an UserInfoBean: the ones the User record holds go there, the others to its v2 profile. */
    private void setProfile(Store.User u, String key, JsonElement value) {
        switch (key) {
            case "username":
                u.nickname = value.getAsString();
                break;
            case "synopsis":
                u.synopsis = value.getAsString();
                break;
            case "country":
                u.countryName = value.getAsString();
                break;
            case "birthday":
                u.birthday = value.getAsString().isEmpty() ? 0 : value.getAsLong();
                break;
            case "gender":
                u.gender = "M".equals(value.getAsString()) ? 1 : "F".equals(value.getAsString()) ? 2 : 0;
                break;
            case "private":
                u.isPrivate = bool(value);
                break;
            case "avatar":
                u.avatar = value.isJsonObject() && value.getAsJsonObject().has("url") ? value.getAsJsonObject().get("url").getAsString() : "";
                break;
            case "backgroundImage":
                u.background = value.isJsonObject() && value.getAsJsonObject().has("url") ? value.getAsJsonObject().get("url").getAsString() : "";
                break;
            case "id":
            case "account":
            case "password":
            case "mobilePhoneNumber":
            case "followerCount":
            case "followeeCount":
            case "postCount":
            case "accountLevel":
            case "createdAt":
                break;
            default:
                store.v2Profiles.computeIfAbsent(u.id, id -> new JsonObject()).add(key, value);
        }
    }

    /** A user as an UserInfoBean. */
    private JsonObject identity(Store.User u) {
        JsonObject identity = o("id", String.valueOf(u.id), "username", u.nickname, "synopsis", u.synopsis,
                "country", u.countryName, "gender", u.gender == 1 ? "M" : u.gender == 2 ? "F" : "O", "private", u.isPrivate,
                "mobilePhoneNumber", u.mobile.isEmpty() ? null : u.countryCode + u.mobile, "createdAt", u.createdAt,
                "followerCount", String.valueOf(u.fans.size()), "followeeCount", String.valueOf(u.following.size()),
                "postCount", String.valueOf(store.postCount(u)), "accountLevel", u.vipLevel);
        V2FriendsApi.ranks(store, u, identity);
        if (u.birthday != 0) identity.addProperty("birthday", u.birthday);
        if (!u.avatar.isEmpty()) identity.add("avatar", o("url", u.avatar));
        if (!u.background.isEmpty()) identity.add("backgroundImage", o("url", u.background));
        JsonObject profile = store.v2Profiles.get(u.id);
        if (profile != null) {
            for (Map.Entry<String, JsonElement> e : profile.entrySet()) identity.add(e.getKey(), e.getValue());
        }
        return identity;
    }

    /** What "from" keeps about "to" as an UserInfoOtherBean, with "to"'s profile when asked. */
    private JsonObject relation(Store.User from, Store.User to, boolean withIdentity) {
        JsonObject kept = store.v2Relations.get(from.id + ">" + to.id);
        JsonObject r = o("followed", from.following.contains(to.id), "friend", from.following.contains(to.id) && to.following.contains(from.id),
                "forbidden", false, "mute", false, "heatNotify", true, "postNotify", true, "banned", false,
                "blocked", from.blocked.contains(to.id), "fromId", String.valueOf(from.id));
        if (kept != null) {
            for (Map.Entry<String, JsonElement> e : kept.entrySet()) r.add(e.getKey(), e.getValue());
        }
        if (withIdentity) r.add("identity", identity(to));
        return r;
    }

    /** Applies the flags that an UserInfoOtherBean carries: follow, and the settings one keeps about a user. */
    private JsonObject updateRelation(Store.User from, Store.User to, JsonObject changes) {
        if (changes.has("followed") && !changes.get("followed").isJsonNull()) {
            if (bool(changes.get("followed"))) {
                from.following.add(to.id);
                to.fans.add(from.id);
            } else {
                from.following.remove(to.id);
                to.fans.remove(from.id);
            }
        }
        JsonObject kept = store.v2Relations.computeIfAbsent(from.id + ">" + to.id, k -> new JsonObject());
        for (String flag : RELATION_FLAGS) {
            if (changes.has(flag) && !changes.get(flag).isJsonNull()) kept.add(flag, changes.get(flag));
        }
        return relation(from, to, true);
    }

    private JsonArray people(Collection<Long> ids, String viewerId, int page, int pageSize) {
        Store.User viewer = user(viewerId);
        List<Long> all = new ArrayList<>(ids);
        JsonArray list = new JsonArray();
        for (Long id : slice(all, page, pageSize)) {
            Store.User u = store.users.get(id);
            if (u != null) list.add(relation(viewer, u, true));
        }
        return list;
    }

    private List<Store.Post> postsOf(Store.User u) {
        List<Store.Post> posts = new ArrayList<>();
        for (Store.Post p : store.posts.values()) {
            if (p.userId == u.id && !p.deleted) posts.add(0, p);
        }
        return posts;
    }

    /** A page of posts as Feeds: each one a FeedsItem of its PostBeanResult. */
    private JsonObject feeds(List<Store.Post> posts, String viewerId, int page, int pageSize) {
        Store.User viewer = user(viewerId);
        JsonArray feeds = new JsonArray();
        for (Store.Post p : slice(posts, page, pageSize)) {
            Store.User poster = store.users.get(p.userId);
            JsonObject post = o("id", String.valueOf(p.id), "content", p.content, "createdAt", p.createdAt,
                    "location", p.location, "heatIndex", p.likes.size());
            if (poster != null) post.add("poster", identity(poster));
            JsonArray images = new JsonArray();
            if (p.images.isJsonArray()) {
                for (JsonElement image : p.images.getAsJsonArray()) {
                    images.add(o("url", image.isJsonPrimitive() ? image.getAsString() : image.toString()));
                }
            }
            post.add("images", images);
            feeds.add(o("id", p.id, "post", post, "liked", p.likes.contains(viewer.id),
                    "favorite", viewer.favoritePosts.contains(p.id), "followed", viewer.following.contains(p.userId)));
        }
        return o("_embedded", o("feeds", feeds));
    }

    /** A flag as the app's JSON sends it: true or 1. */
    static boolean bool(JsonElement value) {
        String v = value.getAsString();
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private static <T> List<T> slice(List<T> all, int page, int pageSize) {
        int size = pageSize > 0 ? pageSize : 20;
        int from = Math.max(0, page) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static JsonObject level(Object[] level) {
        return o("id", level[0], "type", level[1], "monthlyChargeInDollar", level[2], "maxChannelCount", level[3],
                "maxIdentityCount", level[4], "maxChatGroupCount", level[5]);
    }

    /**
     * The store's key ("country code|number") of the phone number that the app sends joined
     * (country code and number, or the number alone), when the code last sent to it is this one.
     */
    private String phoneKey(String joined, String code) {
        for (Map.Entry<String, String> e : store.codes.entrySet()) {
            String[] phone = e.getKey().split("\\|", 2);
            if (phone.length == 2 && (joined.equals(phone[0] + phone[1]) || joined.equals(phone[1]))) {
                if (!e.getValue().equals(code)) throw new ApiError(400, "wrong verification code");
                return phone[0] + "|" + phone[1];
            }
        }
        throw new ApiError(400, "no verification code sent to " + joined);
    }
}
