// Stand-in for the app's backend: the other version's search and discovery routes (search history and
// suggestions, labels, identity/channel/post search, identity follows, location groups, levels). The
// channels are V2ContactsApi's (Store.v2Channels).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import stubs.server.BackendServer.ApiError;
import stubs.server.Store.Label;
import stubs.server.Store.LocationGroup;
import stubs.server.Store.Post;
import stubs.server.Store.SearchEntry;
import stubs.server.Store.User;

import static stubs.server.Store.o;

class V2SearchApi {
    private final BackendServer server;
    private final Store store;

    V2SearchApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.onV2("searchItems", q -> searchItems(q.s("keyword")));
        server.onV2("loadSearchHistory", q -> items(historyOf(q.s("identityId"))));
        server.onV2("clearSearchHistory", q -> {
            store.searchHistory.removeIf(e -> e.identityId.equals(q.s("identityId")));
            return null;
        });
        server.onV2("deleteSearchHistory", q -> {
            if (!store.searchHistory.removeIf(e -> q.has("id") ? e.id.equals(q.s("id"))
                    : e.identityId.equals(q.s("identityId")) && e.searchStr.equals(q.s("keyword")))) {
                throw new ApiError(404, "no such search history");
            }
            return null;
        });
        server.onV2("loadLabels", q -> {
            int size = num(q.s("pageSize"), 20);
            List<Label> all = store.labels;
            int from = Math.min(all.size(), num(q.s("page"), 0) * size);
            return labelDicts(all.subList(from, Math.min(all.size(), from + size)));
        });
        server.onV2("getLabels", q -> labelDicts(children(null)));
        server.onV2("getSubLabels", q -> labelDicts(children(q.s("parentId"))));
        server.onV2("searchIdentitiesAndChannels", q -> searchIdentitiesAndChannels(q));
        server.onV2("searchFeeds", q -> feeds(page(matchingPosts(q.s("keyword")), q), viewer(q.s("identityId"))));
        server.onV2("getSearchGuide", q -> o("labels", dicts(children(null)), "posts", itemsOf(page(store.livePosts(), q), null)));
        BackendServer.Handler follow = q -> {
            User me = store.user(id(q.s("fromId")));
            User other = store.user(id(q.s("toId")));
            // the app's JSON sends booleans as "1" / "0"
            if (q.l("followed") != 0) {
                me.following.add(other.id);
                other.fans.add(me.id);
            } else {
                me.following.remove(other.id);
                other.fans.remove(me.id);
            }
            return o("followed", me.following.contains(other.id), "identity", identity(other));
        };
        server.onV2("updateUserFollow", follow);
        server.onV2("followIdentity", follow);
        server.onV2("createLocationGroup", q -> createLocationGroup(q.payload.getAsJsonObject()));
        BackendServer.Handler level = q -> level(store.user(id(q.s("userId"))));
        server.onV2("getLevel", level);
        server.onV2("getUserLevel", level);
    }

    // ---- search ----

    private JsonObject searchItems(String keyword) {
        Set<String> found = new LinkedHashSet<>();
        for (User u : store.users.values()) if (matches(u.nickname, keyword)) found.add(u.nickname);
        for (Store.V2Channel c : store.v2Channels.values()) if (matches(c.name, keyword)) found.add(c.name);
        for (Label l : store.labels) if (matches(l.text, keyword)) found.add(l.text);
        List<JsonObject> list = new ArrayList<>();
        for (String s : found) list.add(o("searchStr", s));
        return o("_embedded", o("searchItems", list));
    }

    private JsonObject searchIdentitiesAndChannels(BackendServer.Call q) {
        String keyword = q.s("keyword");
        String identityId = q.s("identityId");
        // no keyword (the discovery tabs) finds every other identity and every channel, and goes into no history
        boolean all = keyword.isEmpty();
        // the search goes into the identity's history, once, as its newest entry
        store.searchHistory.removeIf(e -> e.identityId.equals(identityId) && e.searchStr.equals(keyword));
        SearchEntry entry = new SearchEntry();
        entry.id = String.valueOf(store.id());
        entry.identityId = identityId;
        entry.searchStr = keyword;
        if (!all) store.searchHistory.add(entry);

        User viewer = viewer(identityId);
        List<JsonObject> identities = new ArrayList<>();
        for (User u : store.users.values()) {
            if (all ? u != viewer : matches(u.nickname, keyword)) {
                identities.add(o("identity", identity(u), "followed", viewer != null && viewer.following.contains(u.id)));
            }
        }
        List<JsonObject> channels = new ArrayList<>();
        for (Store.V2Channel c : store.v2Channels.values()) {
            if (all || matches(c.name, keyword)) {
                channels.add(o("channel", channelJson(c), "followed", c.followers.contains(identityId)));
            }
        }
        if (all) {
            // the newest first
            Collections.reverse(identities);
            Collections.reverse(channels);
        }
        return o("identities", page(identities, q), "channels", page(channels, q));
    }

    private List<Post> matchingPosts(String keyword) {
        List<Post> list = new ArrayList<>();
        for (Post p : store.livePosts()) if (matches(p.content, keyword)) list.add(p);
        return list;
    }

    private List<SearchEntry> historyOf(String identityId) {
        List<SearchEntry> list = new ArrayList<>();
        for (SearchEntry e : store.searchHistory) if (e.identityId.equals(identityId)) list.add(e);
        Collections.reverse(list);
        return list;
    }

    private static JsonObject items(List<SearchEntry> entries) {
        List<JsonObject> list = new ArrayList<>();
        for (SearchEntry e : entries) list.add(o("id", e.id, "searchStr", e.searchStr));
        return o("_embedded", o("searchItems", list));
    }

    // ---- labels ----

    private List<Label> children(String parentId) {
        List<Label> list = new ArrayList<>();
        for (Label l : store.labels) {
            if (parentId == null ? l.parentId == null : parentId.equals(l.parentId)) list.add(l);
        }
        return list;
    }

    private static List<JsonObject> dicts(List<Label> labels) {
        List<JsonObject> list = new ArrayList<>();
        for (Label l : labels) list.add(o("label", o("id", l.id, "name", l.name), "text", l.text));
        return list;
    }

    private static JsonObject labelDicts(List<Label> labels) {
        return o("_embedded", o("labelDicts", dicts(labels)));
    }

    // ---- posts, identities, channels ----

    private JsonObject feeds(List<Post> posts, User viewer) {
        return o("_embedded", o("feeds", itemsOf(posts, viewer)));
    }

    private List<JsonObject> itemsOf(List<Post> posts, User viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (Post p : posts) {
            User poster = store.users.get(p.userId);
            List<JsonObject> videos = new ArrayList<>();
            if (p.type == 1 && p.images.isJsonArray() && p.images.getAsJsonArray().size() > 0) {
                videos.add(o("url", p.images.getAsJsonArray().get(0).getAsJsonObject().get("url"), "type", "0"));
            }
            JsonObject post = o("id", String.valueOf(p.id), "content", p.content, "videos", videos,
                    "poster", poster == null ? null : identity(poster));
            list.add(o("id", p.id, "post", post, "liked", viewer != null && p.likes.contains(viewer.id),
                    "followed", viewer != null && viewer.following.contains(p.userId)));
        }
        return list;
    }

    private static JsonObject identity(User u) {
        return o("id", String.valueOf(u.id), "username", u.nickname, "synopsis", u.synopsis, "avatar", o("url", u.avatar),
                "birthday", u.birthday == 0 ? null : u.birthday);
    }

    private JsonObject channelJson(Store.V2Channel c) {
        User host = c.host == null ? null : store.users.get(id(c.host));
        return o("id", c.id, "name", c.name, "synopsis", c.synopsis, "memberCount", c.members.size() + 1,
                "host", host == null ? null : identity(host));
    }

    private User viewer(String identityId) {
        return identityId.isEmpty() ? null : store.users.get(id(identityId));
    }

    // ---- location groups and levels ----

    private JsonObject createLocationGroup(JsonObject bean) {
        LocationGroup group = new LocationGroup();
        group.id = String.valueOf(store.id());
        group.name = str(bean, "name");
        group.synopsis = str(bean, "synopsis");
        group.location = str(bean, "location");
        group.label = str(bean, "label");
        group.host = str(bean, "host");
        group.type = str(bean, "type");
        group.latitude = bean.has("latitude") ? bean.get("latitude").getAsDouble() : 0;
        group.longitude = bean.has("longitude") ? bean.get("longitude").getAsDouble() : 0;
        JsonElement avatar = bean.get("avatar");
        group.avatar = avatar != null && avatar.isJsonObject() ? str(avatar.getAsJsonObject(), "url") : "";
        if (group.name.isEmpty() || group.host.isEmpty()) throw new ApiError(400, "a group needs a name and a host");
        User host = store.user(id(group.host));
        if (hostedGroups(host) >= maxCount(host)) throw new ApiError(403, "group limit of the level reached");
        if (bean.has("members")) {
            for (JsonElement m : bean.getAsJsonArray("members")) group.members.add(m.getAsString());
        }
        store.locationGroups.put(group.id, group);
        return o("id", group.id, "name", group.name, "avatar", o("url", group.avatar));
    }

    private JsonObject level(User u) {
        int hostedChannels = 0;
        for (Store.V2Channel c : store.v2Channels.values()) if (String.valueOf(u.id).equals(c.host)) hostedChannels++;
        return o("level", o("id", u.vipLevel, "maxChatGroupCount", maxCount(u), "maxChannelCount", maxCount(u)),
                "currentChatGroupCount", hostedGroups(u), "currentChannelCount", hostedChannels);
    }

    private int hostedGroups(User u) {
        int n = 0;
        for (LocationGroup g : store.locationGroups.values()) if (id(g.host) == u.id) n++;
        return n;
    }

    /** Groups and channels a user may host: one, and one more per VIP level. */
    private static int maxCount(User u) {
        return 1 + u.vipLevel;
    }

    // ---- helpers ----

    private static boolean matches(String text, String keyword) {
        return keyword != null && !keyword.isEmpty() && text != null
                && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    /** One page (page numbers from 0) of the list. */
    private static <T> List<T> page(List<T> all, BackendServer.Call q) {
        int size = num(q.s("pageSize"), 20);
        int from = Math.min(all.size(), Math.max(0, num(q.s("page"), 0)) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static int num(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** An identity id, or the id at the end of an identity URL (".../identities/42"). */
    static long id(String idOrUrl) {
        String s = idOrUrl == null ? "" : idOrUrl.trim();
        try {
            return Long.parseLong(s.substring(s.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad identity " + s);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
