// Stand-in for the app's backend: profiles and their edits, follows, fans, follow requests,
// recommendations, nearby users, blocks, reports and the user's own lists (social, friendship, me).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubs.server.BackendServer.ApiError;
import stubs.server.Store.User;

import static stubs.server.Store.o;
import static stubs.server.Store.page;

class SocialApi {
    /** Recommendation sections: 1 most followed, 2 newest, 3 most posts. */
    private static final String[] SECTIONS = {"Popular", "New", "Active"};
    /** ModifyUserParam settings kept as given and echoed in the role. */
    private static final String[] SETTINGS = {"isshowchatcorner", "isreceivenewmessagenotice", "isshownoticedetail",
            "isreceivestrangeusersendmessage", "isallowinvitegroup", "muteinteractivereminder", "mutefriendsupdatereminder",
            "mutecontentreminder", "isopensound", "isopenshock"};

    private final BackendServer server;
    private final Store store;

    SocialApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/api/social", 3, c -> {
            User me = c.user();
            List<JsonObject> list = new ArrayList<>();
            for (long id : ids(c.s("userids"))) {
                User u = store.users.get(id);
                if (u == null) continue;
                JsonObject o = store.user(me, u);
                List<JsonObject> related = new ArrayList<>();
                for (long f : u.following) {
                    if (related.size() < c.i("giverelationusercount")) related.add(store.brief(store.users.get(f)));
                }
                o.add("relationuserlist", Store.j(related));
                if (u == me) o.addProperty("givecoin", u.coins);
                list.add(o);
            }
            return list;
        });
        server.on("/api/social", 4, c -> {
            User me = c.me();
            if (c.has("userid") && c.l("userid") != me.id) throw new ApiError(4003, "not your profile");
            if (c.has("nickname")) {
                String name = c.s("nickname").trim();
                if (name.isEmpty()) throw new ApiError(4005, "nickname is empty");
                for (User u : store.users.values()) {
                    if (u != me && u.nickname.equalsIgnoreCase(name)) throw new ApiError(4006, "nickname is taken");
                }
                me.nickname = name;
                me.nicknameUpdatedAt = System.currentTimeMillis();
            }
            if (c.has("avatarurl")) me.avatar = c.s("avatarurl");
            if (c.has("thumbavatarurl")) me.thumbAvatar = c.s("thumbavatarurl");
            if (c.has("gender")) me.gender = c.i("gender");
            if (c.has("synopsis")) me.synopsis = c.s("synopsis");
            if (c.has("birthday")) {
                // "yyyy-MM-dd" from the date picker, kept as epoch millis like Role.birthday
                me.birthday = c.s("birthday").matches("\\d{4}-\\d{2}-\\d{2}")
                        ? java.time.LocalDate.parse(c.s("birthday")).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli()
                        : c.l("birthday");
            }
            if (c.has("backgroundimage")) me.background = c.s("backgroundimage");
            if (c.has("countrycode")) {
                me.country = c.s("countrycode");
                me.countryName = new java.util.Locale("", me.country).getDisplayCountry(java.util.Locale.ENGLISH);
            }
            if (c.has("isprivate")) {
                me.isPrivate = Boolean.parseBoolean(c.s("isprivate")) || "1".equals(c.s("isprivate"));
                if (!me.isPrivate) {
                    for (long id : new ArrayList<>(me.requests)) accept(me, store.users.get(id));
                }
            }
            for (String key : SETTINGS) {
                if (!c.has(key)) continue;
                String v = c.s(key);
                me.settings.put(key, key.equals("isallowinvitegroup") ? Store.j(Integer.parseInt(v))
                        : Store.j("true".equals(v) || "1".equals(v)));
            }
            return null;
        });
        server.on("/api/social", 20, c -> {
            User me = c.me();
            if (c.has("latitude")) {
                me.latitude = Double.parseDouble(c.s("latitude"));
                me.longitude = Double.parseDouble(c.s("longitude"));
            }
            List<User> near = new ArrayList<>();
            for (User u : store.users.values()) if (u != me && (u.latitude != 0 || u.longitude != 0)) near.add(u);
            near.sort(Comparator.comparingDouble(u -> distance(me, u)));
            List<JsonObject> list = new ArrayList<>();
            for (User u : near) {
                JsonObject o = store.quickView(me, u);
                o.addProperty("distance", distance(me, u));
                o.addProperty("createtime", u.createdAt);
                list.add(o);
            }
            return page(list, c.pageIndex(), c.pageSize());
        });
        server.on("/api/social", 42, c -> {
            List<JsonObject> list = new ArrayList<>();
            if (c.body.has("userlist")) {
                for (JsonElement e : c.body.getAsJsonArray("userlist")) {
                    User u = store.users.get(e.getAsLong());
                    if (u != null) list.add(store.brief(u));
                }
            }
            return o("userlist", list);
        });
        server.on("/api/social", 44, c -> PostApi.report(store, c, "user"));
        server.on("/api/social", 49, c -> {
            User me = c.me();
            if (c.has("location")) me.location = c.s("location");
            if (c.has("latitude")) me.latitude = Double.parseDouble(c.s("latitude"));
            if (c.has("longitude")) me.longitude = Double.parseDouble(c.s("longitude"));
            return null;
        });
        server.on("/api/social", 105, c -> {
            List<JsonObject> list = new ArrayList<>();
            if (c.body.has("userlist")) {
                for (JsonElement e : c.body.getAsJsonArray("userlist")) {
                    User u = store.users.get(e.getAsJsonObject().get("userid").getAsLong());
                    if (u != null) {
                        list.add(o("userid", u.id, "nickname", u.nickname, "synopsis", u.synopsis, "viplevel", u.vipLevel,
                                "thumbavatarurl", u.thumbAvatar));
                    }
                }
            }
            return o("userlist", list);
        });
        server.on("/api/social", 106, c -> {
            User me = c.user();
            List<JsonObject> list = new ArrayList<>();
            for (User u : store.users.values()) if (u != me) list.add(store.quickView(me, u));
            return page(list, c.pageIndex(), c.pageSize());
        });

        server.on("/api/friendship", 9, c -> follow(c.me(), store.user(c.l("targetuserid")), c.i("type")));
        server.on("/api/friendship", 19, c -> {
            User me = c.me();
            List<JsonObject> list = new ArrayList<>();
            List<Long> ids = ids(c.s("userids"));
            if (ids.isEmpty() && c.has("targetuserid")) ids.add(c.l("targetuserid"));
            for (long id : ids) {
                User u = store.users.get(id);
                if (u == null) continue;
                list.add(c.has("type") && c.i("type") != 0 ? follow(me, u, c.i("type")) : status(me, u));
            }
            return list;
        });
        // contacts: the users the viewer follows, with how they relate
        server.on("/api/friendship", 10, c -> {
            User me = c.me();
            List<JsonObject> list = new ArrayList<>();
            for (long id : me.following) {
                User u = store.users.get(id);
                list.add(o("userid", u.id, "nickname", u.nickname, "synopsis", u.synopsis, "headicon", u.avatar,
                        "viplevel", u.vipLevel, "relationtype", Store.relation(me, u)));
            }
            return list;
        });
        server.on("/api/friendship", 15, c -> {
            User me = c.user();
            List<Integer> types = new ArrayList<>();
            if (c.body.has("type") && c.body.get("type").isJsonArray()) {
                for (JsonElement e : c.body.getAsJsonArray("type")) types.add(e.getAsInt());
            } else if (c.has("type")) {
                for (long t : ids(c.s("type"))) types.add((int) t);
            }
            boolean first = types.isEmpty();
            if (first) types.add(1);
            List<JsonObject> sections = new ArrayList<>();
            for (int type : types) {
                List<JsonObject> users = new ArrayList<>();
                for (User u : recommended(me, type)) if (users.size() < 6) users.add(store.quickView(me, u));
                sections.add(o("type", type, "typename", SECTIONS[(type - 1 + SECTIONS.length) % SECTIONS.length], "list", users));
            }
            List<Integer> categories = new ArrayList<>();
            if (first) for (int t = 2; t <= SECTIONS.length; t++) categories.add(t);
            return o("recommendlist", sections, "categorylist", categories);
        });
        server.on("/api/friendship", 30, c -> {
            User me = c.user();
            List<JsonObject> list = new ArrayList<>();
            for (User u : recommended(me, Math.max(1, c.i("type")))) list.add(store.quickView(me, u));
            return page(list, c.pageIndex(), c.pageSize());
        });
        server.on("/api/friendship", 28, c -> {
            User me = c.user();
            User whose = c.l("userid") == 0 ? c.me() : store.user(c.l("userid"));
            List<JsonObject> list = new ArrayList<>();
            for (long id : reversed(whose.fans)) list.add(store.quickView(me, store.users.get(id)));
            return page(list, c.pageIndex(), c.pageSize());
        });
        // the users someone follows
        server.on("/api/friendship", 29, c -> {
            User me = c.user();
            User whose = c.l("userid") == 0 ? c.me() : store.user(c.l("userid"));
            List<JsonObject> list = new ArrayList<>();
            for (long id : reversed(whose.following)) list.add(store.user(me, store.users.get(id)));
            return list;
        });

        server.on("/api/me", 50, c -> {
            User me = c.me();
            List<JsonObject> list = new ArrayList<>();
            for (long id : reversed(me.blocked)) list.add(store.user(me, store.users.get(id)));
            return page(list, c.pageIndex(), c.pageSize());
        });
        server.on("/api/me", 51, c -> {
            User me = c.me();
            List<JsonObject> list = new ArrayList<>();
            for (long id : reversed(me.requests)) {
                JsonObject o = store.quickView(me, store.users.get(id));
                o.addProperty("applystatus", 0);
                list.add(o);
            }
            return page(list, c.pageIndex(), c.pageSize());
        });
        server.on("/api/me", 52, c -> {
            User me = c.me();
            User u = store.user(c.has("userid") ? c.l("userid") : c.l("targetuserid"));
            if (c.i("type") == 1 || !c.has("type")) {
                me.blocked.add(u.id);
                unfollow(me, u);
                unfollow(u, me);
            } else {
                me.blocked.remove(u.id);
            }
            return null;
        });
        // the ids of the users the viewer blocked
        server.on("/api/me", 11, c -> page(reversed(c.me().blocked), c.pageIndex(), c.pageSize()));
        server.on("/api/me", 59, c -> {
            List<Long> ids = reversed(c.me().fans);
            return page(ids, c.pageIndex(), c.pageSize());
        });
        // accept a follow request to the viewer's private account
        server.on("/api/me", 61, c -> {
            User me = c.me();
            if (!me.requests.contains(c.l("userid"))) throw new ApiError(6101, "no such follow request");
            accept(me, store.user(c.l("userid")));
            return null;
        });
    }

    private JsonObject follow(User me, User u, int type) {
        if (me == u) throw new ApiError(9001, "you cannot follow yourself");
        if (type == -1) {
            unfollow(me, u);
            u.requests.remove(me.id);
        } else {
            if (u.blocked.contains(me.id) || me.blocked.contains(u.id)) throw new ApiError(9002, "this user is blocked");
            if (u.isPrivate && !me.following.contains(u.id)) {
                u.requests.add(me.id);
            } else {
                accept(u, me);
            }
        }
        return status(me, u);
    }

    /** owner accepts follower. */
    private void accept(User owner, User follower) {
        owner.requests.remove(follower.id);
        if (follower.following.add(owner.id)) {
            owner.fans.add(follower.id);
            store.notice(owner.id, follower.id, 4, 0, 0, 0, "", "", 0);
        }
    }

    private static void unfollow(User me, User u) {
        me.following.remove(u.id);
        u.fans.remove(me.id);
    }

    private JsonObject status(User me, User u) {
        return o("userid", u.id, "targetuserid", u.id, "relationtype", Store.relation(me, u),
                "isfollow", me.following.contains(u.id), "applystatus", u.requests.contains(me.id) ? 0 : 1);
    }

    private List<User> recommended(User me, int type) {
        List<User> list = new ArrayList<>();
        for (User u : store.users.values()) {
            if (u != me && (me == null || !me.following.contains(u.id) && !me.blocked.contains(u.id))) list.add(u);
        }
        if (type == 1) list.sort(Comparator.comparingInt((User u) -> -u.fans.size()));
        else if (type == 2) list.sort(Comparator.comparingLong((User u) -> -u.createdAt));
        else list.sort(Comparator.comparingLong((User u) -> -store.postCount(u)));
        return list;
    }

    private static double distance(User a, User b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }

    static List<Long> reversed(Iterable<Long> ids) {
        List<Long> list = new ArrayList<>();
        for (long id : ids) list.add(0, id);
        return list;
    }

    /** Comma-separated ids, as the app joins them ("12,34,"). */
    static List<Long> ids(String joined) {
        List<Long> list = new ArrayList<>();
        for (String s : joined.split("[,\\[\\]\" ]")) {
            if (!s.trim().isEmpty()) list.add(Long.parseLong(s.trim()));
        }
        return list;
    }
}
