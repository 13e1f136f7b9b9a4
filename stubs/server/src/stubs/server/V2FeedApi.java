// Stand-in for the app's backend: the routes of the other version's API (model.api.ApiService2) that
// the post screens call (comments, forwards, post menu actions, the post's heat list, publishing).
// Posts, comments and users are the store's; v2 beans carry ids as strings and links as
// "<base>/<kind>/<id>" (the id is the link's last segment).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubs.server.BackendServer.ApiError;
import stubs.server.Store.Comment;
import stubs.server.Store.Post;
import stubs.server.Store.User;

import static stubs.server.Store.o;

class V2FeedApi {
    /** Post activity types (OperateRecordBean.PostActivityType ids) and their heat weights. */
    private static final String[] ACTIVITY = {"like", "favourite", "forward", "share", "comment"};
    private static final int[] WEIGHT = {1, 2, 3, 3, 2};

    private final BackendServer server;
    private final Store store;

    V2FeedApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** The id at the end of a link ("<base>/posts/42" -> 42), or the id itself. */
    static long id(String linkOrId) {
        if (linkOrId == null || linkOrId.isEmpty()) return 0;
        String id = linkOrId.substring(linkOrId.lastIndexOf('/') + 1);
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad id " + linkOrId);
        }
    }

    static JsonObject identity(User u) {
        return u == null ? null : o("id", String.valueOf(u.id), "username", u.nickname, "avatar", o("url", u.avatar),
                "synopsis", u.synopsis, "country", u.country);
    }

    JsonObject post(Post p) {
        JsonObject o = o("id", String.valueOf(p.id), "content", p.content, "createdAt", p.createdAt,
                "poster", identity(store.users.get(p.userId)), "type", String.valueOf(p.type));
        JsonArray videos = store.v2Videos.get(p.id);
        o.add("videos", videos == null ? new JsonArray() : videos);
        Long from = store.v2Forwards.get(p.id);
        if (from != null && store.posts.containsKey(from)) {
            Post original = store.posts.get(from);
            o.add("forwardedPost", post(original));
            o.add("forwardedIdentity", identity(store.users.get(original.userId)));
        }
        return o;
    }

    JsonObject feedsItem(User viewer, Post p) {
        return o("post", post(p), "id", p.id, "type", 0, "member", false, "permissions", new JsonArray(),
                "followed", viewer != null && viewer.following.contains(p.userId),
                "favorite", viewer != null && viewer.favoritePosts.contains(p.id),
                "liked", viewer != null && p.likes.contains(viewer.id));
    }

    JsonObject comment(Comment c) {
        JsonObject o = o("id", String.valueOf(c.id), "content", c.content, "createdAt", c.createdAt,
                "poster", identity(store.users.get(c.userId)));
        if (c.replyUserId != 0) o.add("replyTo", identity(store.users.get(c.replyUserId)));
        return o;
    }

    /** What from keeps about to (store.v2Relations, shared with V2MineApi), with its defaults. */
    JsonObject relation(long from, long to) {
        JsonObject r = o("mute", false, "forbidden", false, "postNotify", true, "heatNotify", true, "banned", false);
        JsonObject kept = store.v2Relations.get(from + ">" + to);
        if (kept != null) for (java.util.Map.Entry<String, JsonElement> e : kept.entrySet()) r.add(e.getKey(), e.getValue());
        return r;
    }

    private Post posted(User me, String content) {
        Post p = new Post();
        p.id = store.id();
        p.userId = me.id;
        p.createdAt = System.currentTimeMillis();
        p.content = content == null ? "" : content;
        return p;
    }

    private void notify(User me, Post p, JsonElement ids) {
        if (ids == null || !ids.isJsonArray()) return;
        for (JsonElement e : ids.getAsJsonArray()) store.notice(e.getAsLong(), me.id, 2, 0, p.id, 0, p.content, "", 0);
    }

    void register() {
        server.onV2("getPost", c -> {
            Post p = store.post(id(c.s("postId")));
            User viewer = store.users.get(id(c.s("identityId")));
            if (viewer != null && store.user(p.userId).blocked.contains(viewer.id)) throw new ApiError(404, "post not found");
            JsonArray feeds = new JsonArray();
            feeds.add(feedsItem(viewer, p));
            return o("_embedded", o("feeds", feeds));
        });
        // newest first, pages from 0
        server.onV2("getComments", c -> {
            Post p = store.post(id(c.s("postId")));
            List<Comment> all = new ArrayList<>();
            for (Comment cm : store.comments.values()) if (cm.postId == p.id && !cm.deleted) all.add(0, cm);
            int size = Math.max(1, c.i("pageSize")), from = c.i("page") * size;
            JsonArray list = new JsonArray();
            for (int i = from; i < Math.min(all.size(), from + size); i++) list.add(comment(all.get(i)));
            return list;
        });
        server.onV2("postComment", c -> {
            User me = c.me();
            if (id(c.s("poster")) != me.id) throw new ApiError(403, "not your identity");
            Post p = store.post(id(c.s("post")));
            if (c.s("content").trim().isEmpty()) throw new ApiError(400, "the comment is empty");
            Comment cm = new Comment();
            cm.id = store.id();
            cm.postId = p.id;
            cm.userId = me.id;
            cm.createdAt = System.currentTimeMillis();
            cm.content = c.s("content");
            Comment re = c.has("targetComment") ? store.comments.get(id(c.s("targetComment"))) : null;
            if (re != null) {
                cm.replyCommentId = re.id;
                cm.replyUserId = re.userId;
                cm.replyContent = re.content;
            }
            store.comments.put(cm.id, cm);
            store.notice(p.userId, me.id, 1, 0, p.id, cm.id, cm.content, "", 0);
            if (re != null && re.userId != p.userId) store.notice(re.userId, me.id, 1, 1, p.id, cm.id, cm.content, re.content, 0);
            return comment(cm);
        });
        // its author or the post's author may
        server.onV2("deleteComment", c -> {
            User me = c.me();
            Comment cm = store.comments.get(id(c.s("commentId")));
            if (cm == null || cm.deleted) throw new ApiError(404, "comment not found");
            if (cm.userId != me.id && store.posts.get(cm.postId).userId != me.id) throw new ApiError(403, "not your comment");
            cm.deleted = true;
            return null;
        });
        server.onV2("deletePost", c -> {
            Post p = store.post(id(c.s("postId")));
            if (p.userId != c.me().id) throw new ApiError(403, "not your post");
            p.deleted = true;
            return null;
        });
        // a forward is a post of its own that shows the original (never a forward of a forward)
        server.onV2("forwardPost", c -> {
            User me = c.me();
            Post original = store.post(id(c.s("forwardedPost")));
            Long deeper = store.v2Forwards.get(original.id);
            if (deeper != null) original = store.post(deeper);
            Post p = posted(me, c.s("content"));
            store.posts.put(p.id, p);
            store.v2Forwards.put(p.id, original.id);
            store.notice(original.userId, me.id, 2, 0, original.id, 0, p.content, "", 0);
            notify(me, p, c.body.get("notify"));
            return post(p);
        });
        server.onV2("submitPost", c -> {
            User me = c.me();
            if (id(c.s("poster")) != me.id) throw new ApiError(403, "not your identity");
            JsonArray videos = c.has("videos") ? c.body.getAsJsonArray("videos") : new JsonArray();
            if (c.s("content").trim().isEmpty() && videos.size() == 0) throw new ApiError(400, "the post is empty");
            Post p = posted(me, c.s("content"));
            p.type = videos.size() > 0 ? 2 : 1;
            store.posts.put(p.id, p);
            store.v2Videos.put(p.id, videos);
            notify(me, p, c.body.get("notify"));
            return post(p);
        });
        // 1 favourite, 11 no longer favourite, 23 report
        server.onV2("postActivity", c -> {
            User me = c.me();
            Post p = store.post(id(c.s("post")));
            int type = (int) id(c.s("type"));
            switch (type) {
                case 1:
                    me.favoritePosts.add(p.id);
                    break;
                case 11:
                    me.favoritePosts.remove(p.id);
                    break;
                case 23:
                    store.reports.add(o("userid", me.id, "postid", p.id, "reason", c.s("comment")));
                    break;
                default:
                    throw new ApiError(400, "unknown activity type " + type);
            }
            int kind = type == 23 ? 5 : 1;
            return o("type", o("id", kind, "type", type == 23 ? "report" : ACTIVITY[1], "weight", type == 11 ? -WEIGHT[1] : kind == 1 ? WEIGHT[1] : 0));
        });
        // who liked, favourited, forwarded and commented the post, newest kinds last; pages of 20 from 0
        server.onV2("getHotList", c -> {
            Post p = store.post(id(c.s("postId")));
            List<JsonObject> all = new ArrayList<>();
            for (long u : p.likes) all.add(activity(0, u));
            for (User u : store.users.values()) if (u.favoritePosts.contains(p.id)) all.add(activity(1, u.id));
            for (java.util.Map.Entry<Long, Long> f : store.v2Forwards.entrySet()) {
                Post forward = store.posts.get(f.getKey());
                if (f.getValue() == p.id && !forward.deleted) all.add(activity(2, forward.userId));
            }
            for (Comment cm : store.comments.values()) if (cm.postId == p.id && !cm.deleted) all.add(activity(4, cm.userId));
            JsonArray list = new JsonArray();
            int from = c.i("page") * 20;
            for (int i = from; i < Math.min(all.size(), from + 20); i++) list.add(all.get(i));
            return o("_embedded", o("postActivities", list));
        });
        // the forbidden flag is the one the other user keeps about the viewer (whether they hide their posts from him)
        server.onV2("getOtherUserInfo", c -> {
            User from = store.user(id(c.s("fromId")));
            User to = store.user(id(c.s("toId")));
            JsonObject o = relation(from.id, to.id);
            o.add("forbidden", relation(to.id, from.id).get("forbidden"));
            o.addProperty("blocked", from.blocked.contains(to.id));
            o.addProperty("followed", from.following.contains(to.id));
            o.addProperty("friend", Store.relation(from, to) == 2);
            o.add("identity", identity(to));
            return o;
        });
        // sets the flags the body names; banning also puts the user on the app's block list
        server.onV2("updateRelation", c -> {
            User from = store.user(id(c.s("fromId")));
            User to = store.user(id(c.s("toId")));
            User me = c.me();
            if (me.id != from.id && me.id != to.id) throw new ApiError(403, "not your relation");
            JsonObject kept = store.v2Relations.computeIfAbsent(from.id + ">" + to.id, k -> new JsonObject());
            for (String flag : new String[]{"mute", "forbidden", "postNotify", "heatNotify", "banned"}) {
                if (c.has(flag)) kept.add(flag, c.body.get(flag));
            }
            if (c.has("banned")) {
                if (flag(c.body.get("banned"))) from.blocked.add(to.id);
                else from.blocked.remove(to.id);
            }
            return null;
        });
    }

    /** A flag as the app's client sends it: "1"/"0" (or true/false). */
    static boolean flag(JsonElement e) {
        String v = e.getAsString();
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private JsonObject activity(int type, long userId) {
        return o("type", o("id", type, "type", ACTIVITY[type], "weight", WEIGHT[type]), "identity", identity(store.users.get(userId)));
    }
}
