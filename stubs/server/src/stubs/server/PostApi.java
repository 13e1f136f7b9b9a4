// Stand-in for the app's backend: posts and feeds, post detail, comments, likes, shares,
// favourites, reports, topics and music (post, comment, event, me, topic, music), plus the file
// host: uploads in segments and downloads of what was uploaded.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.BackendServer.ApiError;
import stubs.server.BackendServer.Call;
import stubs.server.Store.Comment;
import stubs.server.Store.Music;
import stubs.server.Store.Post;
import stubs.server.Store.Topic;
import stubs.server.Store.User;

import static stubs.server.Store.o;
import static stubs.server.Store.page;

/**
 * Registers the post, comment, event, favourite, topic and music actions, which read and change
 * the shared Store and mostly filter store.livePosts() per call before paging the results with
 * page(). Publishing links a post to topics gathered from three places: the topic name list,
 * #words in the text and topic ids. Missing topics are created by name. A video without music gets
 * a new Music entry built from its first media URL. Deleting a post sets its flag and drops it
 * from every topic, while deleting a comment only sets its flag. serveFile runs apart from the
 * actions: it reassembles multipart uploads in store.uploads, keyed by upload id, file name and
 * total size, moves the finished bytes into store.files and serves them back on GET.
 */
class PostApi {
    private final BackendServer server;
    private final Store store;

    PostApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/api/post", 5, c -> {
            User me = c.me();
            Post p = new Post();
            p.id = store.id();
            p.userId = me.id;
            p.createdAt = System.currentTimeMillis();
            // the publish type (1 picture, 2 video, 3 topic) as the post's type (0 image, 1 video)
            p.type = c.i("type") == 2 ? 1 : 0;
            p.categoryId = c.i("categoryid");
            p.content = c.s("content");
            p.location = c.s("location");
            p.latitude = c.has("latitude") ? Double.parseDouble(c.s("latitude")) : 0;
            p.longitude = c.has("longitude") ? Double.parseDouble(c.s("longitude")) : 0;
            p.hideLocation = c.i("ishidelocation") == 1;
            p.musicId = c.l("musicid");
            if (c.has("sourceimgurllist")) p.images = c.body.get("sourceimgurllist");
            p.thumbs = c.has("thumbimgurllist") ? c.body.get("thumbimgurllist") : p.images;
            if (c.has("atnicknamelist")) p.quotedUsers = c.body.get("atnicknamelist");
            JsonArray topics = new JsonArray();
            List<String> names = new ArrayList<>();
            if (c.has("topicnamelist")) {
                for (JsonElement e : c.body.getAsJsonArray("topicnamelist")) names.add(e.getAsJsonObject().get("name").getAsString());
            }
            Matcher m = Pattern.compile("#(\\w+)").matcher(p.content);
            while (m.find()) if (!names.contains(m.group(1))) names.add(m.group(1));
            for (long id : SocialApi.ids(c.s("topicids"))) {
                Topic t = store.topics.get(id);
                if (t != null && !names.contains(t.name)) names.add(t.name);
            }
            for (String name : names) {
                Topic t = store.topicNamed(name);
                t.posts.add(p.id);
                topics.add(o("name", t.name, "id", t.id));
            }
            p.quotedTopics = topics;
            if (p.type == 1 && p.musicId == 0 && p.images.getAsJsonArray().size() > 0) {
                // a video without chosen music brings its own sound, which others can use
                Music sound = new Music();
                sound.id = store.id();
                sound.userId = me.id;
                sound.createdAt = p.createdAt;
                sound.title = "Original sound - " + me.nickname;
                sound.url = p.images.getAsJsonArray().get(0).getAsJsonObject().get("url").getAsString();
                store.music.put(sound.id, sound);
                p.musicId = sound.id;
            }
            if (p.content.isEmpty() && p.images.getAsJsonArray().size() == 0) throw new ApiError(5001, "the post is empty");
            store.posts.put(p.id, p);
            for (JsonElement e : p.quotedUsers.getAsJsonArray()) {
                store.notice(e.getAsJsonObject().get("id").getAsLong(), me.id, 2, 0, p.id, 0, p.content, "", 0);
            }
            return o("postid", p.id);
        });
        server.on("/api/post", 6, c -> {
            Post p = store.post(c.l("postid"));
            User me = c.user();
            if (me != null && store.users.get(p.userId).blocked.contains(me.id)) throw new ApiError(2004, "post not found");
            return store.post(me, p);
        });
        // the timelines of the users the viewer follows, newest first
        server.on("/api/post", 12, c -> {
            User me = c.me();
            List<JsonObject> users = new ArrayList<>(), vip = new ArrayList<>();
            for (Post p : store.livePosts()) {
                if (!me.following.contains(p.userId) && p.userId != me.id) continue;
                User poster = store.users.get(p.userId);
                JsonObject brief = o("postid", p.id, "createtime", p.createdAt, "shareuserid", 0, "shareusernickname", "");
                (poster.vipLevel > 0 ? vip : users).add(brief);
            }
            return o("usertimelinelist", users, "viptimelinelist", vip);
        });
        server.on("/api/post", 13, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (long id : SocialApi.ids(c.s("postids"))) {
                Post p = store.posts.get(id);
                if (p != null && !p.deleted) list.add(store.post(c.user(), p));
            }
            return list;
        });
        server.on("/api/post", 14, c -> userPosts(c));
        server.on("/api/post", 74, c -> userPosts(c));
        // recommended posts of a type (0 pictures, 1 videos), most liked first
        server.on("/api/post", 18, c -> {
            User me = c.user();
            List<Post> list = new ArrayList<>();
            for (Post p : store.livePosts()) if (p.type == c.i("type") && (me == null || !me.blocked.contains(p.userId))) list.add(p);
            list.sort((a, b) -> b.likes.size() - a.likes.size());
            List<JsonObject> ids = new ArrayList<>();
            for (Post p : list) ids.add(o("postid", p.id));
            return ids;
        });
        server.on("/api/post", 21, c -> {
            double lat = Double.parseDouble(c.has("latitude") ? c.s("latitude") : "0");
            double lng = Double.parseDouble(c.has("longitude") ? c.s("longitude") : "0");
            List<Post> list = new ArrayList<>();
            for (Post p : store.livePosts()) if (!p.hideLocation && (p.latitude != 0 || p.longitude != 0)) list.add(p);
            list.sort((a, b) -> Double.compare(Math.hypot(a.latitude - lat, a.longitude - lng), Math.hypot(b.latitude - lat, b.longitude - lng)));
            List<JsonObject> ids = new ArrayList<>();
            for (Post p : list) ids.add(o("postid", p.id));
            return ids;
        });
        server.on("/api/post", 27, c -> {
            Post p = store.post(c.l("postid"));
            if (p.userId != c.me().id) throw new ApiError(2703, "not your post");
            p.deleted = true;
            for (Topic t : store.topics.values()) t.posts.remove(p.id);
            return null;
        });
        server.on("/api/post", 31, c -> {
            store.post(c.l("postid"));
            return report(store, c, "post");
        });
        server.on("/api/post", 46, c -> {
            store.post(c.l("postid"));
            return null;
        });
        server.on("/api/post", 110, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (Post p : store.livePosts()) if (p.categoryId == c.l("blockid")) list.add(store.post(c.user(), p));
            return page(list, c.pageIndex(), c.pageSize());
        });

        server.on("/api/comment", 7, c -> {
            User me = c.me();
            Post p = store.post(c.l("postid"));
            if (c.s("content").trim().isEmpty()) throw new ApiError(701, "the comment is empty");
            Comment cm = new Comment();
            cm.id = store.id();
            cm.postId = p.id;
            cm.userId = me.id;
            cm.createdAt = System.currentTimeMillis();
            cm.content = c.s("content");
            Comment re = store.comments.get(c.l("recommentid"));
            if (re != null) {
                cm.replyCommentId = re.id;
                cm.replyUserId = re.userId;
                cm.replyContent = re.content;
            }
            if (c.has("atnicknamelist")) cm.quotedUsers = c.body.get("atnicknamelist");
            store.comments.put(cm.id, cm);
            store.notice(p.userId, me.id, 1, 0, p.id, cm.id, cm.content, "", 0);
            if (re != null && re.userId != p.userId) store.notice(re.userId, me.id, 1, 1, p.id, cm.id, cm.content, re.content, 0);
            for (JsonElement e : cm.quotedUsers.getAsJsonArray()) {
                store.notice(e.getAsJsonObject().get("id").getAsLong(), me.id, 2, 1, p.id, cm.id, cm.content, "", 0);
            }
            return store.comment(me, cm);
        });
        server.on("/api/comment", 8, c -> {
            Post p = store.post(c.l("postid"));
            List<JsonObject> list = new ArrayList<>();
            List<Comment> all = new ArrayList<>(store.comments.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).postId == p.id && !all.get(i).deleted) list.add(store.comment(c.user(), all.get(i)));
            }
            return page(list, c.pageIndex(), c.pageSize());
        });
        // delete a comment: its author or the post's author may
        server.on("/api/comment", 17, c -> {
            User me = c.me();
            Comment cm = store.comments.get(c.l("commentid"));
            if (cm == null || cm.deleted) throw new ApiError(1704, "comment not found");
            if (cm.userId != me.id && store.posts.get(cm.postId).userId != me.id) throw new ApiError(1703, "not your comment");
            cm.deleted = true;
            return null;
        });
        server.on("/api/comment", 45, c -> {
            Post p = store.post(c.l("postid"));
            List<JsonObject> list = new ArrayList<>();
            for (long id : SocialApi.reversed(p.likes)) {
                User u = store.users.get(id);
                list.add(o("userid", u.id, "headicon", u.avatar, "nickname", u.nickname, "viplevel", u.vipLevel,
                        "createtime", p.likedAt.get(id)));
            }
            return page(list, c.pageIndex(), c.pageSize());
        });

        // post events: 0 like, 10 unlike, 7 like a comment, 8 unlike it, 34/35/39 shares; the rest are counted views
        server.on("/api/event", 16, c -> {
            User me = c.me();
            Post p = store.post(c.l("targetpostid"));
            int type = c.i("eventtype");
            if (type == 0 && p.likes.add(me.id)) {
                p.likedAt.put(me.id, System.currentTimeMillis());
                store.notice(p.userId, me.id, 0, 0, p.id, 0, "", "", 0);
            }
            if (type == 10) p.likes.remove(me.id);
            Comment cm = store.comments.get(c.l("targetcommentid"));
            if (cm != null && type == 7 && cm.likes.add(me.id)) store.notice(cm.userId, me.id, 0, 1, p.id, cm.id, cm.content, "", 0);
            if (cm != null && type == 8) cm.likes.remove(me.id);
            if (type == 34 || type == 35 || type == 39) p.shares++;
            return null;
        });

        server.on("/api/me", 53, c -> {
            User me = c.me();
            List<JsonObject> list = new ArrayList<>();
            for (Post p : store.livePosts()) if (me.favoritePosts.contains(p.id)) list.add(store.post(me, p));
            return page(list, c.pageIndex(), c.pageSize());
        });
        server.on("/api/me", 64, c -> {
            User me = c.me();
            Post p = store.post(c.l("postid"));
            if (c.i("type") == 1) me.favoritePosts.add(p.id);
            else me.favoritePosts.remove(p.id);
            return null;
        });
        server.on("/api/me", 71, c -> {
            User me = c.me();
            Topic t = c.l("topicid") != 0 && store.topics.containsKey(c.l("topicid")) ? store.topics.get(c.l("topicid"))
                    : store.topicNamed(c.s("topicname"));
            if (c.i("type") == 1) me.favoriteTopics.add(t.id);
            else me.favoriteTopics.remove(t.id);
            return null;
        });
        server.on("/api/me", 72, c -> {
            User me = c.me();
            List<JsonObject> list = new ArrayList<>();
            for (long id : SocialApi.reversed(me.favoriteTopics)) list.add(store.topic(me, store.topics.get(id)));
            return page(list, c.pageIndex(), c.pageSize());
        });
        server.on("/api/me", 67, c -> {
            User me = c.me();
            List<JsonObject> list = new ArrayList<>();
            for (long id : SocialApi.reversed(me.favoriteMusic)) list.add(store.music(me, store.music.get(id)));
            return page(list, c.pageIndex(), c.pageSize());
        });
        server.on("/api/me", 70, c -> {
            User me = c.me();
            Music m = store.music.get(c.l("musicid"));
            if (m == null) throw new ApiError(6804, "music not found");
            if (c.i("type") == 1) me.favoriteMusic.add(m.id);
            else me.favoriteMusic.remove(m.id);
            return store.music(me, m);
        });

        server.on("/api/topic", 63, c -> {
            Topic t = c.l("topicid") != 0 && store.topics.containsKey(c.l("topicid")) ? store.topics.get(c.l("topicid"))
                    : byName(c.s("topicname"));
            return store.topic(c.user(), t);
        });
        server.on("/api/topic", 56, c -> {
            Topic t = c.l("topicid") != 0 && store.topics.containsKey(c.l("topicid")) ? store.topics.get(c.l("topicid"))
                    : byName(c.s("topicname"));
            List<JsonObject> list = new ArrayList<>();
            for (long id : SocialApi.reversed(t.posts)) {
                Post p = store.posts.get(id);
                if (!p.deleted) list.add(store.post(c.user(), p));
            }
            return page(list, c.pageIndex(), c.pageSize());
        });

        // music: the soundtracks of posted videos, most used first
        server.on("/api/music", 66, c -> {
            List<Music> all = new ArrayList<>(store.music.values());
            all.sort((a, b) -> uses(b) - uses(a));
            List<JsonObject> list = new ArrayList<>();
            for (Music m : all) list.add(store.music(c.user(), m));
            return page(list, c.pageIndex(), c.pageSize());
        });
        server.on("/api/music", 68, c -> {
            Music m = store.music.get(c.l("musicid"));
            if (m == null) throw new ApiError(6804, "music not found");
            JsonObject o = store.music(c.user(), m);
            o.addProperty("partakecount", uses(m));
            return o;
        });
        server.on("/api/music", 69, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (Post p : store.livePosts()) if (p.musicId == c.l("musicid")) list.add(store.post(c.user(), p));
            return page(list, c.pageIndex(), c.pageSize());
        });
    }

    private Topic byName(String name) {
        for (Topic t : store.topics.values()) if (t.name.equalsIgnoreCase(name)) return t;
        throw new ApiError(6304, "topic not found");
    }

    private int uses(Music m) {
        int n = 0;
        for (Post p : store.livePosts()) if (p.musicId == m.id) n++;
        return n;
    }

    /** A user's posts; a private account shows them only to its followers. */
    private Object userPosts(Call c) {
        User me = c.user();
        User u = c.l("userid") == 0 ? c.me() : store.user(c.l("userid"));
        if (u.isPrivate && me != u && (me == null || !me.following.contains(u.id))) throw new ApiError(1401, "this account is private");
        if (me != null && u.blocked.contains(me.id)) throw new ApiError(1402, "you are blocked");
        List<JsonObject> list = new ArrayList<>();
        for (Post p : store.livePosts()) {
            if (p.userId == u.id && (c.actionId != 74 || !c.has("type") || p.type == c.i("type"))) list.add(store.post(me, p));
        }
        return page(list, c.pageIndex(), c.pageSize());
    }

    static Object report(Store store, Call c, String what) {
        JsonObject entry = c.body.deepCopy();
        entry.addProperty("what", what);
        User u = c.user();
        entry.addProperty("reporter", u == null ? 0 : u.id);
        store.reports.add(entry);
        return null;
    }

    // ---- files ----

    /**
     * Uploads are multipart POSTs without an actionid: the part with a file name carries the bytes,
     * a header or field shaped "start-end/total" says where they go. The reply's data stays empty
     * until the last segment arrives; GET returns an uploaded file.
     */
    static boolean serveFile(BackendServer server, HttpExchange exchange, String path, byte[] raw, BackendServer.Session session)
            throws Exception {
        Store store = server.store;
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] bytes;
            synchronized (store) {
                bytes = store.files.get(path);
            }
            if (bytes == null) return false;
            server.reply(exchange, 200, "application/octet-stream", bytes, null);
            return true;
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) return false;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            fields.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        String fileName = null;
        byte[] data = null;
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                fileName = file.group(1);
                data = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                fields.put(name.group(1).toLowerCase(), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (data == null) return false;
        long start = 0, end = data.length, total = data.length;
        for (String v : fields.values()) {
            Matcher range = Pattern.compile("^(?:bytes )?(\\d+)-(\\d+)/(\\d+)$").matcher(v.trim());
            if (range.find()) {
                start = Long.parseLong(range.group(1));
                end = Long.parseLong(range.group(2));
                total = Long.parseLong(range.group(3));
            }
        }
        JsonObject out = o("resultcode", 0, "result", "success");
        synchronized (store) {
            String key = fields.getOrDefault("uploadid", "") + "|" + fileName + "|" + total;
            final int size = (int) total;
            byte[][] whole = store.uploads.computeIfAbsent(key, k -> new byte[][]{new byte[size], new byte[1]});
            System.arraycopy(data, 0, whole[0], (int) start, (int) Math.min(data.length, end - start));
            if (end >= total) {
                store.uploads.remove(key);
                int dot = fileName.lastIndexOf('.');
                String stored = "/files/" + store.id() + (dot >= 0 ? fileName.substring(dot) : "");
                store.files.put(stored, whole[0]);
                boolean video = stored.matches(".*\\.(mp4|3gp|mov|webm)$");
                int w = 0, h = 0;
                try {
                    java.awt.image.BufferedImage image = video ? null : javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(whole[0]));
                    if (image != null) {
                        w = image.getWidth();
                        h = image.getHeight();
                    }
                } catch (IOException | RuntimeException e) {
                    // not an image the JDK reads: sizes stay 0
                }
                out.add("data", o("imagepath", video ? "" : stored, "videopath", video ? stored : "", "thumbnailpath", stored,
                        "width", w, "height", h, "thumbnailwidth", w, "thumbnailheight", h, "size", total));
            }
        }
        server.replyJson(exchange, out, session);
        return true;
    }
}
