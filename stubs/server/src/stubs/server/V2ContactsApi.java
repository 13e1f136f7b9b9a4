// Stand-in for the app's backend: the routes of the other version's API (model.api.ApiService2)
// that the contacts and channel screens call: chat groups made from contacts, channels (create,
// detail, members, follows, rules, posts), contact search and its history, users nearby and found
// by a shake, and the profile's location sharing. Identities are the backend's users, ids as text.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.server.BackendServer.ApiError;

import static stubs.server.Store.o;

class V2ContactsApi {
    /** How far (km) users count as nearby. */
    private static final double NEARBY_KM = 50;

    private final BackendServer server;
    private final Store store;

    V2ContactsApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        // a chat group of the host and its members (identity URLs)
        server.onV2("createGroup", c -> {
            Store.V2ChatGroup group = new Store.V2ChatGroup();
            group.id = String.valueOf(store.id());
            group.name = c.s("name");
            group.host = lastSegment(c.s("host"));
            user(group.host);
            for (JsonElement member : array(c.body, "members")) group.members.add(lastSegment(member.getAsString()));
            store.v2ChatGroups.put(group.id, group);
            return o("id", group.id, "name", group.name);
        });
        server.onV2("createChannel", c -> {
            Store.V2Channel channel = new Store.V2Channel();
            channel.id = String.valueOf(store.id());
            channel.host = c.s("host");
            user(channel.host);
            if (c.s("name").length() < 4) throw new ApiError(400, "channel name too short");
            channel.fromChatGroupId = c.has("fromChatGroupId") ? c.s("fromChatGroupId") : null;
            edit(channel, c);
            channel.label = lastSegment(c.s("label"));
            store.v2Channels.put(channel.id, channel);
            return channel(channel, channel.host);
        });
        server.onV2("getChannelDetail", c -> {
            Store.V2Channel channel = channel(c.s("channelId"));
            String viewer = c.s("identityId");
            JsonObject detail = o("channel", channel(channel, viewer), "followed", channel.followers.contains(viewer),
                    "isMember", isMember(channel, viewer), "activatePermission", channel.activatePermission);
            detail.add("permissions", Store.j(channel.permissions.values()));
            return detail;
        });
        // a ChannelBean (name, synopsis, privacy, images) or a ChannelDetailBean (verification on or off)
        server.onV2("updateChannel", c -> {
            Store.V2Channel channel = channel(c.s("channelId"));
            if (c.has("activatePermission")) {
                channel.activatePermission = flag(c, "activatePermission");
                return o("channel", channel(channel, channel.host), "activatePermission", channel.activatePermission);
            }
            if (c.s("name").length() < 4) throw new ApiError(400, "channel name too short");
            edit(channel, c);
            return channel(channel, channel.host);
        });
        server.onV2("updatePermission", c -> {
            Store.V2Channel channel = channel(c.s("channelId"));
            int type = c.i("typeId");
            channel.permissions.put(type, o("typeId", type, "scope", c.i("scope"), "activated", flag(c, "activated")));
            return null;
        });
        // the body: one identity URL a line
        server.onV2("addChannelMembers", c -> {
            Store.V2Channel channel = channel(c.s("channelId"));
            for (String id : identities(c)) {
                user(id);
                if (!id.equals(channel.host)) channel.members.add(id);
            }
            return null;
        });
        server.onV2("removeChannelMember", c -> {
            Store.V2Channel channel = channel(c.s("channelId"));
            if (!channel.members.remove(c.s("memberId"))) throw new ApiError(404, "not a member");
            return null;
        });
        server.onV2("getChannelMembers", c -> {
            Store.V2Channel channel = channel(c.s("channelId"));
            List<JsonObject> identities = new ArrayList<>();
            identities.add(identity(user(channel.host)));
            for (String id : channel.members) identities.add(identity(user(id)));
            return o("_embedded", o("identities", identities));
        });
        server.onV2("followChannel", c -> {
            Store.V2Channel channel = channel(c.s("channelId"));
            for (String id : identities(c)) {
                user(id);
                if (channel.isPrivate && !isMember(channel, id)) throw new ApiError(403, "a private channel's members only");
                channel.followers.add(id);
            }
            return null;
        });
        server.onV2("unfollowChannel", c -> {
            channel(c.s("channelId")).followers.remove(c.s("identityId"));
            return null;
        });
        server.onV2("getMyChannels", c -> {
            String id = c.s("identityId");
            boolean hosted = flag(c, "hosted");
            List<JsonObject> channels = new ArrayList<>();
            for (Store.V2Channel channel : store.v2Channels.values()) {
                if (hosted ? id.equals(channel.host) : channel.followers.contains(id)) channels.add(channel(channel, id));
            }
            return o("_embedded", o("channels", channels));
        });
        server.onV2("getChannelFeeds", c -> feeds(channel(c.s("channelId")), c));
        server.onV2("getHotPosts", c -> feeds(channel(c.s("channelId")), c));
        // followed users whose name holds the keyword, and the searcher's chat groups of that name
        server.onV2("searchContacts", c -> {
            String id = c.s("identityId");
            Store.User me = user(id);
            String keyword = c.s("keyword").toLowerCase(Locale.ROOT);
            store.contactSearches.computeIfAbsent(id, k -> new ArrayList<>()).remove(c.s("keyword"));
            store.contactSearches.get(id).add(c.s("keyword"));
            List<JsonObject> contacts = new ArrayList<>();
            for (long followed : me.following) {
                Store.User u = store.users.get(followed);
                if (u != null && u.nickname.toLowerCase(Locale.ROOT).contains(keyword)) {
                    contacts.add(o("identity", identity(u), "followed", true, "friend", u.following.contains(me.id)));
                }
            }
            List<JsonObject> groups = new ArrayList<>();
            for (Store.V2ChatGroup group : store.v2ChatGroups.values()) {
                if ((id.equals(group.host) || group.members.contains(id)) && group.name.toLowerCase(Locale.ROOT).contains(keyword)) {
                    groups.add(o("id", group.id, "name", group.name));
                }
            }
            return o("contact", contacts, "locationGroup", new JsonArray(), "group", groups);
        });
        // the searches so far (keyword empty), else those that start with the keyword
        server.onV2("getSearchHistory", c -> {
            String id = c.s("identityId");
            String keyword = c.s("keyword");
            List<String> names = new ArrayList<>();
            for (String s : store.contactSearches.getOrDefault(id, new ArrayList<>())) {
                if (s.startsWith(keyword)) names.add(0, s);
            }
            return o("data", o("id", id, "name", names));
        });
        server.onV2("getNearbyUsers", c -> {
            Store.User me = locate(c);
            List<JsonObject> nearby = new ArrayList<>();
            for (Store.User u : nearby(me)) {
                JsonObject user = identity(u);
                user.addProperty("createdAt", u.createdAt);
                user.addProperty("distance", km(me, u));
                nearby.add(user);
            }
            return nearby;
        });
        server.onV2("getShakeUsers", c -> {
            Store.User me = locate(c);
            List<JsonObject> found = new ArrayList<>();
            for (Store.User u : nearby(me)) {
                found.add(o("id", (int) u.id, "identity", identity(u), "distance", km(me, u), "longitude", u.longitude,
                        "latitude", u.latitude, "updatedAt", System.currentTimeMillis()));
            }
            return found;
        });
    }

    private Store.User user(String id) {
        Store.User u;
        try {
            u = store.users.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null) throw new ApiError(404, "no identity " + id);
        return u;
    }

    private Store.V2Channel channel(String id) {
        Store.V2Channel channel = store.v2Channels.get(id);
        if (channel == null) throw new ApiError(404, "no channel " + id);
        return channel;
    }

    private static boolean isMember(Store.V2Channel channel, String id) {
        return id.equals(channel.host) || channel.members.contains(id);
    }

    /** The fields a ChannelBean edits. */
    private static void edit(Store.V2Channel channel, BackendServer.Call c) {
        channel.name = c.s("name");
        channel.synopsis = c.s("synopsis");
        channel.isPrivate = flag(c, "isPrivate");
        if (c.body.has("avatar") && c.body.get("avatar").isJsonObject()) channel.avatar = url(c.body.getAsJsonObject("avatar"));
        if (c.body.has("backgroundImage") && c.body.get("backgroundImage").isJsonObject()) {
            channel.background = url(c.body.getAsJsonObject("backgroundImage"));
        }
    }

    /** A boolean as the app's JSON writes it ("1"/"0") or as a query parameter ("true"/"false"). */
    private static boolean flag(BackendServer.Call c, String key) {
        return "1".equals(c.s(key)) || "true".equals(c.s(key));
    }

    private static String url(JsonObject image) {
        return image.has("url") && !image.get("url").isJsonNull() ? image.get("url").getAsString() : "";
    }

    /** A ChannelResultBean as the viewer sees it. */
    private JsonObject channel(Store.V2Channel channel, String viewer) {
        JsonObject json = o("id", channel.id, "name", channel.name, "synopsis", channel.synopsis, "private", channel.isPrivate,
                "avatar", o("url", channel.avatar), "backgroundImage", o("url", channel.background),
                "host", identity(user(channel.host)), "fromChatGroupId", channel.fromChatGroupId,
                "memberCount", channel.members.size() + 1, "followerCount", channel.followers.size(),
                "postCount", channel.feeds.size(), "disabled", channel.disabled, "activatePermission", channel.activatePermission,
                "followed", channel.followers.contains(viewer), "checkHost", channel.host.equals(viewer));
        json.add("members", Store.j(new ArrayList<>(channel.members)));
        json.add("label", o("id", channel.label));
        json.add("permissions", Store.j(channel.permissions.values()));
        return json;
    }

    /** One page of the channel's posts (page from 0). */
    private static JsonObject feeds(Store.V2Channel channel, BackendServer.Call c) {
        int size = Math.max(1, c.i("pageSize"));
        int from = Math.min(channel.feeds.size(), c.i("page") * size);
        return o("_embedded", o("feeds", channel.feeds.subList(from, Math.min(channel.feeds.size(), from + size))));
    }

    /** A UserInfoBean. */
    private static JsonObject identity(Store.User u) {
        return o("id", String.valueOf(u.id), "username", u.nickname, "avatar", o("url", u.avatar), "synopsis", u.synopsis,
                "private", u.isPrivate);
    }

    /** The ids of a text body of identity URLs, one a line. */
    private static List<String> identities(BackendServer.Call c) {
        List<String> ids = new ArrayList<>();
        String text = new String(c.raw, java.nio.charset.StandardCharsets.UTF_8);
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) ids.add(lastSegment(line.trim()));
        }
        return ids;
    }

    private static String lastSegment(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static Iterable<JsonElement> array(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonArray() ? body.getAsJsonArray(key) : new JsonArray();
    }

    /** The identity of the request, now at the request's longitude and latitude. */
    private Store.User locate(BackendServer.Call c) {
        Store.User me = user(c.s("identityId"));
        me.longitude = Double.parseDouble(c.s("longitude"));
        me.latitude = Double.parseDouble(c.s("latitude"));
        return me;
    }

    /** Users with a known place within NEARBY_KM of me, nearest first. */
    private List<Store.User> nearby(Store.User me) {
        List<Store.User> nearby = new ArrayList<>();
        for (Store.User u : store.users.values()) {
            if (u != me && (u.latitude != 0 || u.longitude != 0) && km(me, u) <= NEARBY_KM) nearby.add(u);
        }
        nearby.sort((a, b) -> Double.compare(km(me, a), km(me, b)));
        return nearby;
    }

    /** Great-circle distance in km. */
    private static double km(Store.User a, Store.User b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
