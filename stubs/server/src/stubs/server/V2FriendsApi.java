// Stand-in for the app's backend: the routes of the other version's API (model.api.ApiService2)
// that the friends screens call: friends and followers, relationships (follow, block), the heat,
// follower and post rankings, group members and host, friends found through a social sign-in.
// Identities are the Store's users (id as text); chat groups are the v2 ones (createGroup).
package stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubs.server.BackendServer.ApiError;
import stubs.server.Store.User;

import static stubs.server.Store.o;

class V2FriendsApi {
    private final BackendServer server;
    private final Store store;

    V2FriendsApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        // both follow each other
        server.onV2("getFriends", c -> {
            User me = self(c, "userId");
            List<JsonObject> list = new ArrayList<>();
            for (long id : me.following) {
                User u = store.users.get(id);
                if (u != null && u.following.contains(me.id)) list.add(relationship(me, u));
            }
            return embedded(list);
        });
        server.onV2("getFollowers", c -> followers(self(c, "userId"), null));
        server.onV2("searchFollowers", c -> followers(self(c, "userId"), c.s("query")));
        server.onV2("getRelationship", c -> relationship(self(c, "fromId"), store.user(c.l("toId"))));
        // the flags the body sets (blocked, followed); the rest stays
        server.onV2("updateRelationship", c -> {
            User me = self(c, "fromId");
            User u = store.user(c.l("toId"));
            if (u.id == me.id) throw new ApiError(400, "that is yourself");
            if (c.has("blocked")) {
                if (V2MineApi.bool(c.body.get("blocked"))) me.blocked.add(u.id);
                else me.blocked.remove(u.id);
            }
            if (c.has("followed")) {
                if (V2MineApi.bool(c.body.get("followed"))) {
                    if (u.blocked.contains(me.id)) throw new ApiError(403, "blocked by this user");
                    me.following.add(u.id);
                    u.fans.add(me.id);
                } else {
                    me.following.remove(u.id);
                    u.fans.remove(me.id);
                }
            }
            return relationship(me, u);
        });
        server.onV2("getHeatRanking", c -> page(ranked(store, 0), c));
        server.onV2("getFollowerRanking", c -> page(ranked(store, 1), c));
        server.onV2("getPostRanking", c -> page(ranked(store, 2), c));
        // the host first, then the members
        server.onV2("getGroupInfo", c -> {
            Store.V2ChatGroup g = group(c.s("groupId"));
            List<JsonObject> members = new ArrayList<>();
            for (String id : everyone(g)) members.add(identity(store.user(Long.parseLong(id))));
            return o("id", g.id, "name", g.name, "host", link(g.host), "members", members);
        });
        // text/plain: one identity link ("<base>/identities/<id>") a line; only a member adds
        server.onV2("addMembers", c -> {
            User me = c.me();
            Store.V2ChatGroup g = group(c.s("groupId"));
            List<String> everyone = everyone(g);
            if (!everyone.contains(String.valueOf(me.id))) throw new ApiError(403, "not a member of this group");
            List<String> added = new ArrayList<>();
            for (String line : new String(c.raw, StandardCharsets.UTF_8).split("\n")) {
                if (line.trim().isEmpty()) continue;
                String id = String.valueOf(store.user(idOf(line)).id);
                if (!everyone.contains(id) && !added.contains(id)) added.add(id);
            }
            if (added.isEmpty()) throw new ApiError(400, "nobody to add");
            g.members.addAll(added);
            return null;
        });
        // the host hands the group to another member (host: that member's identity link)
        server.onV2("updateGroupHost", c -> {
            User me = c.me();
            Store.V2ChatGroup g = group(c.s("groupId"));
            if (!String.valueOf(me.id).equals(g.host)) throw new ApiError(403, "only the host may do this");
            String host = String.valueOf(idOf(c.s("host")));
            if (!g.members.contains(host)) throw new ApiError(400, "the new host is no member");
            g.members.remove(host);
            g.members.add(0, g.host);
            g.host = host;
            return null;
        });
        // a channel's host hands it to another identity of the same account (its mobile number)
        server.onV2("transferIdentity", c -> {
            User me = self(c, "identityId");
            User to = store.user(c.l("toId"));
            Store.V2Channel channel = store.v2Channels.get(c.s("channelId"));
            if (channel == null) throw new ApiError(404, "no such channel");
            if (!String.valueOf(me.id).equals(channel.host)) throw new ApiError(403, "only the host may do this");
            if (to.id == me.id || me.mobile.isEmpty() || !(to.countryCode + to.mobile).equals(me.countryCode + me.mobile)) {
                throw new ApiError(403, "not an identity of this account");
            }
            channel.members.remove(String.valueOf(to.id));
            channel.members.add(String.valueOf(me.id));
            channel.host = String.valueOf(to.id);
            return o("msg", "transferred");
        });
        // the users who signed in through a social network (third-party sign-in), as contacts
        server.onV2("getSocialFriends", c -> {
            User me = self(c, "identityId");
            List<JsonObject> list = new ArrayList<>();
            for (User u : store.users.values()) {
                if (u.id == me.id || u.accountType != 2) continue;
                list.add(o("identity", identity(u), "followed", me.following.contains(u.id),
                        "friend", Store.relation(me, u) == 2, "notIn", false));
            }
            return list;
        });
    }

    /** The signed-in user, who must be the identity the request names in that parameter. */
    private User self(BackendServer.Call c, String key) {
        User me = c.me();
        if (c.l(key) != me.id) throw new ApiError(403, "not your identity");
        return me;
    }

    private Object followers(User me, String query) {
        List<JsonObject> list = new ArrayList<>();
        for (long id : me.fans) {
            User u = store.users.get(id);
            if (u == null) continue;
            if (query != null && !u.nickname.toLowerCase().contains(query.trim().toLowerCase())) continue;
            list.add(relationship(me, u));
        }
        return embedded(list);
    }

    private static JsonObject embedded(List<JsonObject> relationships) {
        return o("_embedded", o("relationships", relationships));
    }

    private JsonObject relationship(User me, User u) {
        return o("identity", identity(u), "followed", me.following.contains(u.id), "friend", Store.relation(me, u) == 2,
                "blocked", me.blocked.contains(u.id));
    }

    /** A user as the app's UserInfoBean, with its counts and places in the three rankings. */
    private JsonObject identity(User u) {
        JsonObject identity = o("id", String.valueOf(u.id), "accountId", String.valueOf(u.id), "username", u.nickname,
                "synopsis", u.synopsis, "avatar", o("url", u.avatar), "followeeCount", String.valueOf(u.following.size()));
        ranks(store, u, identity);
        return identity;
    }

    /**
     * The user's heat index, follower and post counts, its places in the three rankings and the
     * number of identities ranked (the fields of the app's UserInfoBean that the heat screens read).
     */
    static void ranks(Store store, User u, JsonObject identity) {
        String[][] fields = {{"heatIndex", "heatRank"}, {"followerCount", "followerRank"}, {"postCount", "postRank"}};
        for (int type = 0; type < 3; type++) {
            identity.addProperty(fields[type][0], String.valueOf(score(store, u, type)));
            identity.addProperty(fields[type][1], String.valueOf(ranked(store, type).indexOf(u) + 1));
        }
        identity.addProperty("identityCount", store.users.size());
    }

    /** 0 heat (likes, comments and shares on the user's posts), 1 followers, 2 posts. */
    private static long score(Store store, User u, int type) {
        if (type == 1) return u.fans.size();
        long score = 0;
        for (Store.Post p : store.posts.values()) {
            if (p.deleted || p.userId != u.id) continue;
            if (type == 2) {
                score++;
                continue;
            }
            score += p.likes.size() + p.shares;
            for (Store.Comment comment : store.comments.values()) {
                if (!comment.deleted && comment.postId == p.id) score++;
            }
        }
        return score;
    }

    /** Every user, the highest score first (the older account first on a tie). */
    private static List<User> ranked(Store store, int type) {
        List<User> users = new ArrayList<>(store.users.values());
        users.sort(Comparator.comparingLong((User u) -> -score(store, u, type)).thenComparingLong(u -> u.id));
        return users;
    }

    /** Page "page" (from 0) of "pageSize" identities. */
    private List<JsonObject> page(List<User> users, BackendServer.Call c) {
        int size = Math.max(1, c.i("pageSize"));
        List<JsonObject> list = new ArrayList<>();
        for (int i = c.i("page") * size; i >= 0 && i < users.size() && list.size() < size; i++) list.add(identity(users.get(i)));
        return list;
    }

    private Store.V2ChatGroup group(String id) {
        Store.V2ChatGroup g = id == null ? null : store.v2ChatGroups.get(id);
        if (g == null) throw new ApiError(404, "no such group");
        return g;
    }

    /** The host and the members, each once. */
    private static List<String> everyone(Store.V2ChatGroup g) {
        List<String> ids = new ArrayList<>();
        if (g.host != null) ids.add(g.host);
        for (String id : g.members) if (!ids.contains(id)) ids.add(id);
        return ids;
    }

    private String link(String id) {
        return server.baseUrl() + "/v2/identities/" + id;
    }

    /** The id at the end of an identity link. */
    private static long idOf(String link) {
        String id = link == null ? "" : link.trim().substring(link.trim().lastIndexOf('/') + 1);
        if (!id.matches("[0-9]+")) throw new ApiError(400, "not an identity: " + link);
        return Long.parseLong(id);
    }
}
