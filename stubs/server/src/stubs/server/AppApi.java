// Stand-in for the app's backend: the app's own sign-in (account), configuration and upgrade
// checks, notices and unread counts (common), action logs, search, and what the operators publish
// (banner activities, special topics, web games).
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.BackendServer.ApiError;
import stubs.server.BackendServer.Call;
import stubs.server.Store.Notice;
import stubs.server.Store.Activity;
import stubs.server.Store.Post;
import stubs.server.Store.SpecialTopic;
import stubs.server.Store.Topic;
import stubs.server.Store.User;
import stubs.server.Store.WebGame;

import static stubs.server.Store.o;
import static stubs.server.Store.page;

class AppApi {
    /** Post categories; a home tab (block) shows for each category that has posts. */
    static final String[] CATEGORIES = {"Funny", "Music", "Sports", "Travel", "Food"};
    /** Report reasons offered by the config. */
    private static final String[] REPORT_REASONS = {"Spam", "Violence", "Nudity", "Hate speech", "Other"};
    /** Words the sensitive-word check refuses. */
    private static final String[] SENSITIVE = {"kill", "drugs"};

    private final BackendServer server;
    private final Store store;
    private long latestVersion;
    private final List<JsonObject> logs = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, Long> seenNotice = new HashMap<>();

    AppApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        // the signed-in user's role; the body's location, and its country until the user picks one, update the profile
        for (int action : new int[]{101, 102}) {
            server.on("/api/account", action, c -> {
                User u = c.me();
                if (c.has("countrycode") && u.countryName.isEmpty()) u.country = c.s("countrycode");
                if (c.has("location")) u.location = c.s("location");
                if (c.has("latitude")) {
                    u.latitude = Double.parseDouble(c.s("latitude"));
                    u.longitude = Double.parseDouble(c.s("longitude"));
                }
                JsonObject role = store.role(u);
                role.addProperty("authcode", BackendServer.md5Hex((u.sign + c.session.id).getBytes()));
                return role;
            });
        }
        // the newest version any client reported is the one to upgrade to
        server.on("/api/config", 96, c -> {
            long version = c.l("versioncode");
            latestVersion = Math.max(latestVersion, version);
            store.upgradeChecks++;
            if (store.upgradeFlag != 0) return o("upgradeflag", store.upgradeFlag, "upgradeversioncode", latestVersion + 1);
            return o("upgradeflag", version < latestVersion ? 2 : 0, "upgradeversioncode", latestVersion);
        });
        server.on("/api/config", 99, c -> {
            List<JsonObject> categories = new ArrayList<>();
            for (int i = 0; i < CATEGORIES.length; i++) categories.add(o("id", i + 1, "name", CATEGORIES[i]));
            List<JsonObject> reasons = new ArrayList<>();
            for (int i = 0; i < REPORT_REASONS.length; i++) reasons.add(o("id", i + 1, "name", REPORT_REASONS[i]));
            List<JsonObject> compress = new ArrayList<>(), record = new ArrayList<>();
            for (int vip = 0; vip <= 3; vip++) {
                compress.add(o("viplevel", vip, "compressresolution", 540 + 180 * vip, "bitrate", 1000 * (vip + 1),
                        "originresolution", 1080, "originbitrate", 4000));
                record.add(o("viplevel", vip, "resolution", 540 + 180 * vip, "bitrate", 1000 * (vip + 1), "duration", 15 * (vip + 1)));
            }
            JsonObject common = o("fileserverip", server.baseUrl(), "customerusers", "", "lotteryhelpurl", server.baseUrl() + "/help/lottery",
                    "intellijvideotime", 15, "intellijvoicetime", 60, "imlongconnection", false, "chatroomimgsend", 1,
                    "chatroomphotosend", 1, "chatroomfilesend", 1, "chatroomvideosend", 1, "showgame", false, "isopensign", true);
            return o("versioncode", c.s("versioncode"), "config", o("helpurl", server.baseUrl() + "/help",
                    "shareurl", server.baseUrl() + "/share", "commonconfig", common, "postcategory", categories,
                    "videocompresslist", compress, "videorecordlist", record, "reportreasoncfg", reasons));
        });
        server.on("/api/config", 100, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (String cc : Locale.getISOCountries()) {
                list.add(o("countrycode", cc, "name", new Locale("", cc).getDisplayCountry(Locale.ENGLISH)));
            }
            return list;
        });
        server.on("/api/config", 79, c -> {
            String text = c.s("content").toLowerCase(Locale.ROOT);
            for (String w : SENSITIVE) if (text.contains(w)) throw new ApiError(7901, "content contains sensitive words");
            return null;
        });
        server.on("/api/config", 109, c -> {
            List<JsonObject> blocks = new ArrayList<>();
            for (int i = 0; i < CATEGORIES.length; i++) {
                for (Post p : store.livePosts()) {
                    if (p.categoryId == i + 1) {
                        blocks.add(o("blockid", i + 1, "block", CATEGORIES[i]));
                        break;
                    }
                }
            }
            return blocks;
        });
        server.on("/api/common", 23, c -> {
            User me = c.me();
            int type = c.i("type");
            long maxId = c.l("maxid");
            List<JsonObject> list = new ArrayList<>();
            List<Notice> mine = new ArrayList<>();
            for (int i = store.notices.size() - 1; i >= 0; i--) {
                Notice n = store.notices.get(i);
                if (n.toUser == me.id && n.type == type && (maxId == 0 || n.id < maxId)) mine.add(n);
            }
            for (Notice n : mine) {
                User from = store.users.get(n.fromUser);
                Post p = store.posts.get(n.postId);
                String thumb = p == null || p.thumbs.getAsJsonArray().size() == 0 ? ""
                        : p.thumbs.getAsJsonArray().get(0).getAsJsonObject().get("url").getAsString();
                list.add(o("id", n.id, "userid", n.fromUser, "headicon", from.avatar, "nickname", from.nickname,
                        "content", n.content, "thumbimageurl", thumb, "postid", n.postId, "createtime", n.createdAt,
                        "postuserid", p == null ? 0 : p.userId, "sourcetype", n.sourceType, "recontent", n.subContent,
                        "rewardcoincount", n.coins, "giftpic", "", "viplevel", from.vipLevel, "commentid", n.commentId));
            }
            if (!mine.isEmpty()) seenNotice.merge(me.id + "|" + type, mine.get(0).id, Math::max);
            JsonObject pageData = page(list, maxId == 0 ? c.pageIndex() : 1, c.pageSize());
            return o("list", pageData.get("list"), "isend", pageData.get("isend").getAsInt() == 1);
        });
        // unread counts since the notices of each type were last read
        server.on("/api/common", 97, c -> {
            User me = c.me();
            int[] unread = new int[5];
            for (Notice n : store.notices) {
                if (n.toUser == me.id && n.id > seenNotice.getOrDefault(me.id + "|" + n.type, 0L)) unread[n.type]++;
            }
            boolean followPost = false;
            long seenPosts = seenNotice.getOrDefault(me.id + "|posts", 0L);
            for (Post p : store.livePosts()) followPost |= me.following.contains(p.userId) && p.id > seenPosts;
            return o("likecount", unread[0], "commentcount", unread[1], "atcount", unread[2], "rewardcoincount", unread[3],
                    "followercount", unread[4], "friendrequestcount", me.requests.size(), "hasfollowpost", followPost,
                    "hasnewfriend", unread[4] > 0, "hasnotice", unread[0] + unread[1] + unread[2] + unread[3] > 0);
        });
        // face props: none are published, so the client's version stays current
        server.on("/api/common", 98, c -> o("versioncode", c.s("versioncode"), "config", new ArrayList<>()));
        server.on("/api/common", 22, c -> {
            User u = c.user();
            feedback.add(o("userid", u == null ? 0 : u.id, "content", c.s("content"), "email", c.s("email"),
                    "imgurllist", c.body.get("imgurllist")));
            return null;
        });
        for (int action : new int[]{94, 95, 47, 48}) {
            server.on("/api/actionlog", action, c -> {
                JsonObject entry = c.body.deepCopy();
                entry.addProperty("actionid", c.actionId);
                logs.add(entry);
                return null;
            });
        }
        // banner items by seq; a lottery page only when the client asks for lotteries
        server.on("/api/activity", 87, c -> {
            List<Activity> sorted = new ArrayList<>(store.activities);
            sorted.sort((a, b) -> Long.compare(a.seq, b.seq));
            List<JsonObject> list = new ArrayList<>();
            for (Activity a : sorted) {
                if (a.type == 5 && c.l("islottery") == 0) continue;
                list.add(o("seq", a.seq, "type", a.type, "picurl", a.picUrl, "imageurl", a.imageUrl, "extradata", a.extra.toString()));
            }
            return list;
        });
        server.on("/api/activity", 85, c -> {
            SpecialTopic t = specialTopic(c.l("specialtopicid"));
            return o("specialtopicid", t.id, "specialtopicname", t.name, "specialtopicinfo", t.info, "imageurl", t.image);
        });
        server.on("/api/activity", 86, c -> {
            User me = c.user();
            List<JsonObject> list = new ArrayList<>();
            for (Post p : store.livePosts()) {
                if (specialTopic(c.l("specialtopicid")).posts.contains(p.id)) list.add(store.post(me, p));
            }
            return page(list, c.pageIndex(), c.pageSize());
        });
        server.on("/api/game", 43, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (WebGame g : store.webGames) {
                list.add(o("gameid", g.id, "gamename", g.name, "gamethumbimgurl", g.thumb, "gameimageurl", g.image,
                        "gameurl", g.url, "gamedescription", g.description, "type", g.type));
            }
            return page(list, c.pageIndex(), c.pageSize());
        });
        server.on("/api/search", 24, c -> {
            String word = c.s("word").toLowerCase(Locale.ROOT);
            User me = c.user();
            List<JsonObject> users = new ArrayList<>(), topics = new ArrayList<>(), posts = new ArrayList<>();
            for (User u : store.users.values()) if (u.nickname.toLowerCase(Locale.ROOT).contains(word)) users.add(store.user(me, u));
            for (Topic t : store.topics.values()) if (t.name.toLowerCase(Locale.ROOT).contains(word)) topics.add(store.topic(me, t));
            for (Post p : store.livePosts()) if (p.content.toLowerCase(Locale.ROOT).contains(word)) posts.add(store.post(me, p));
            int index = c.pageIndex(), size = c.pageSize();
            JsonObject u = page(users, index, size), t = page(topics, index, size), p = page(posts, index, size);
            boolean end = u.get("isend").getAsInt() == 1 && t.get("isend").getAsInt() == 1 && p.get("isend").getAsInt() == 1;
            return o("userlist", u.get("list"), "topiclist", t.get("list"), "postlist", p.get("list"),
                    "liveroomlist", RoomApi.searchRooms(store, me, word), "usergrouplist", RoomApi.searchGroups(store, me, word),
                    "isend", end ? 1 : 0);
        });
        server.on("/api/search", 25, c -> suggestions(c, false));
        server.on("/api/search", 26, c -> suggestions(c, false));
        server.on("/api/search", 54, c -> suggestions(c, true));
        server.on("/api/search", 55, c -> suggestions(c, true));
        server.on("/api/search", 73, c -> {
            List<Topic> byPosts = new ArrayList<>(store.topics.values());
            byPosts.sort((a, b) -> b.posts.size() - a.posts.size());
            List<JsonObject> list = new ArrayList<>();
            User me = c.user();
            for (Topic t : byPosts) {
                List<JsonObject> posts = new ArrayList<>();
                for (long id : t.posts) {
                    Post p = store.posts.get(id);
                    if (!p.deleted && posts.size() < 6) posts.add(store.post(me, p));
                }
                list.add(o("topic", store.topic(me, t), "list", posts));
            }
            return page(list, c.pageIndex(), c.pageSize());
        });
    }

    private SpecialTopic specialTopic(long id) {
        SpecialTopic t = store.specialTopics.get(id);
        if (t == null) throw new ApiError(8501, "special topic not found");
        return t;
    }

    /** Topic names (as strings or TopicInfo) that start with or contain the typed word. */
    private Object suggestions(Call c, boolean topics) {
        String word = c.s("word").toLowerCase(Locale.ROOT);
        List<Object> list = new ArrayList<>();
        for (Topic t : store.topics.values()) {
            if (t.name.toLowerCase(Locale.ROOT).contains(word)) list.add(topics ? store.topic(c.user(), t) : t.name);
        }
        if (!topics) {
            for (User u : store.users.values()) if (u.nickname.toLowerCase(Locale.ROOT).contains(word)) list.add(u.nickname);
        }
        return list;
    }
}
