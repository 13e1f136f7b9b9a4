// Stand-in for the app's backend: the in-memory data behind every handler, with the JSON shapes
// of the app's protocol models (lower-case keys such as userid, nickname, postid, isend).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
    private long nextId = 10000;
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Long> tokens = new HashMap<>();
    public final Map<String, Long> signs = new HashMap<>();
    public final Map<String, String> codes = new HashMap<>();
    public final Map<Long, Post> posts = new LinkedHashMap<>();
    public final Map<Long, Comment> comments = new LinkedHashMap<>();
    public final Map<Long, Topic> topics = new LinkedHashMap<>();
    public final Map<Long, Music> music = new LinkedHashMap<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<JsonObject> reports = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, byte[][]> uploads = new HashMap<>();
    /** What the operators publish: none unless a test adds some. */
    public final List<Activity> activities = new ArrayList<>();
    public final Map<Long, SpecialTopic> specialTopics = new LinkedHashMap<>();
    public final List<WebGame> webGames = new ArrayList<>();
    /** An upgrade the operators offer to every version (1 forced, 2 the app closes once the store opens); 0: none. */
    public int upgradeFlag;
    /** Upgrade checks answered. */
    public int upgradeChecks;

    public static class User {
        public long id;
        public int accountType; // 0 password, 1 guest, 2 third party, 3 mobile
        public String countryCode = "", mobile = "", password = "", email = "", sign = "";
        public boolean emailActive;
        public String nickname = "", avatar = "", thumbAvatar = "", synopsis = "", background = "";
        public String country = "", countryName = "", location = "";
        public double latitude, longitude;
        public int gender, vipLevel;
        public long birthday, createdAt, nicknameUpdatedAt, coins, liveId;
        public String ornament = "", theme = ""; // pictures of the headwear and live room theme in use
        public boolean isPrivate, guide = true;
        public final Map<String, JsonElement> settings = new LinkedHashMap<>();
        public final Set<String> devices = new LinkedHashSet<>();
        public final Set<Long> following = new LinkedHashSet<>();
        public final Set<Long> fans = new LinkedHashSet<>();
        public final Set<Long> requests = new LinkedHashSet<>();
        public final Set<Long> blocked = new LinkedHashSet<>();
        public final Set<Long> favoritePosts = new LinkedHashSet<>();
        public final Set<Long> favoriteTopics = new LinkedHashSet<>();
        public final Set<Long> favoriteMusic = new LinkedHashSet<>();
        public final Set<String> signedDays = new LinkedHashSet<>();
    }

    public static class Post {
        public long id, userId, createdAt, musicId, rewardCoins;
        public int type, categoryId;
        public String content = "", location = "";
        public double latitude, longitude;
        public boolean hideLocation, deleted;
        public JsonElement images = new JsonArray(), thumbs = new JsonArray(), quotedUsers = new JsonArray(), quotedTopics = new JsonArray();
        public final Set<Long> likes = new LinkedHashSet<>();
        public final Map<Long, Long> likedAt = new HashMap<>();
        public long shares;
    }

    public static class Comment {
        public long id, postId, userId, createdAt, replyCommentId, replyUserId;
        public String content = "", replyContent = "";
        public JsonElement quotedUsers = new JsonArray();
        public final Set<Long> likes = new LinkedHashSet<>();
        public boolean deleted;
    }

    public static class Topic {
        public long id;
        public String name = "", description = "";
        public final Set<Long> posts = new LinkedHashSet<>();
    }

    public static class Music {
        public long id, userId, createdAt;
        public String title = "", url = "", description = "", image = "", duration = "";
    }

    /** Types as NoticeParam names them: 0 praise, 1 comment, 2 quote, 3 reward. */
    public static class Notice {
        public long id, toUser, fromUser, postId, commentId, createdAt;
        public int type, sourceType, coins;
        public String content = "", subContent = "";
    }

    /** A banner item; type as ActivityItem's (0 special topic, 1 topic, 2 music, 3 post, 4 web, 5 lottery web). */
    public static class Activity {
        public long seq;
        public int type;
        public String picUrl = "", imageUrl = "";
        public JsonObject extra = new JsonObject();
    }

    public static class SpecialTopic {
        public long id;
        public String name = "", info = "", image = "";
        public final Set<Long> posts = new LinkedHashSet<>();
    }

    public static class WebGame {
        public long id;
        public int type; // 0 plain, 1 hot, 2 new
        public String name = "", thumb = "", image = "", url = "", description = "";
    }

    public long id() {
        return ++nextId;
    }

    public static String phoneKey(String countryCode, String mobile) {
        return countryCode + "|" + mobile;
    }

    public User byToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public User user(long id) {
        User user = users.get(id);
        if (user == null) throw new BackendServer.ApiError(1004, "user not found");
        return user;
    }

    public Post post(long id) {
        Post post = posts.get(id);
        if (post == null || post.deleted) throw new BackendServer.ApiError(2004, "post not found");
        return post;
    }

    public User newUser(int accountType) {
        User user = new User();
        user.id = id();
        user.accountType = accountType;
        user.createdAt = System.currentTimeMillis();
        user.nickname = "user" + user.id;
        users.put(user.id, user);
        return user;
    }

    public Topic topicNamed(String name) {
        for (Topic t : topics.values()) if (t.name.equalsIgnoreCase(name)) return t;
        Topic topic = new Topic();
        topic.id = id();
        topic.name = name;
        topics.put(topic.id, topic);
        return topic;
    }

    public void notice(long to, long from, int type, int sourceType, long postId, long commentId, String content, String sub, int coins) {
        if (to == from || to == 0) return;
        Notice n = new Notice();
        n.id = id();
        n.toUser = to;
        n.fromUser = from;
        n.type = type;
        n.sourceType = sourceType;
        n.postId = postId;
        n.commentId = commentId;
        n.content = content == null ? "" : content;
        n.subContent = sub == null ? "" : sub;
        n.coins = coins;
        n.createdAt = System.currentTimeMillis();
        notices.add(n);
    }

    public List<Post> livePosts() {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) if (!p.deleted) list.add(p);
        java.util.Collections.reverse(list);
        return list;
    }

    /** The relation as the app reads it: 1: viewer follows them, 2: friends (both follow), 0: viewer doesn't follow. */
    public static int relation(User viewer, User u) {
        if (viewer == null || !viewer.following.contains(u.id)) return 0;
        return u.following.contains(viewer.id) ? 2 : 1;
    }

    // ---- JSON ----

    public static JsonObject o(Object... kv) {
        JsonObject obj = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) obj.add((String) kv[i], j(kv[i + 1]));
        return obj;
    }

    public static JsonElement j(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(j(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** PageData: one page of the list by one-based index, isend 1 on the last page. */
    public static JsonObject page(List<?> all, int pageIndex, int pageSize) {
        int from = Math.min(all.size(), (pageIndex - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return o("isend", to >= all.size() ? 1 : 0, "list", all.subList(from, to));
    }

    /** The signed-in user's own profile and settings (Role). */
    public JsonObject role(User u) {
        JsonObject r = o("id", u.id, "userid", u.id, "username", u.mobile.isEmpty() ? u.email : u.mobile,
                "nickname", u.nickname, "avatarurl", u.avatar, "thumbavatarurl", u.thumbAvatar, "gender", u.gender,
                "synopsis", u.synopsis, "birthday", u.birthday, "liveid", u.liveId, "nicknameupdatetime", u.nicknameUpdatedAt,
                "isprivate", u.isPrivate, "iseditnickname", u.nicknameUpdatedAt == 0, "postcount", postCount(u),
                "followingcount", u.following.size(), "fanscount", u.fans.size(), "backgroundimage", u.background,
                "countrycode", u.country, "countryname", u.countryName, "viplevel", u.vipLevel, "easemobpassword", BackendServer.md5Hex(("im" + u.id + u.createdAt).getBytes()),
                "hassign", u.signedDays.contains(today()), "hasnewrechargeactivity", false);
        for (Map.Entry<String, JsonElement> e : u.settings.entrySet()) r.add(e.getKey(), e.getValue());
        return r;
    }

    /** A user as others see them (User, BaseUser, UserWithQuickView). */
    public JsonObject user(User viewer, User u) {
        return o("userid", u.id, "nickname", u.nickname, "avatarurl", u.avatar, "thumbavatarurl", u.thumbAvatar,
                "headicon", u.avatar, "gender", u.gender, "synopsis", u.synopsis, "birthday", u.birthday,
                "countryname", u.countryName, "country", u.countryName, "city", u.location, "postcount", postCount(u),
                "followingcount", u.following.size(), "fanscount", u.fans.size(), "viplevel", u.vipLevel,
                "liveid", u.liveId, "livestatus", 0, "backgroundimage", u.background, "isprivate", u.isPrivate,
                "relationtype", relation(viewer, u), "isfollow", viewer != null && viewer.following.contains(u.id) ? 1 : 0,
                "isblock", viewer != null && viewer.blocked.contains(u.id));
    }

    /** A user with their latest posts (UserWithQuickView's postlist). */
    public JsonObject quickView(User viewer, User u) {
        JsonObject o = user(viewer, u);
        List<JsonObject> list = new ArrayList<>();
        for (Post p : livePosts()) {
            if (p.userId == u.id && list.size() < 3) list.add(post(viewer, p));
        }
        o.add("postlist", j(list));
        return o;
    }

    public JsonObject brief(User u) {
        return o("userid", u.id, "nickname", u.nickname, "avatarurl", u.avatar, "thumbavatarurl", u.thumbAvatar,
                "headicon", u.avatar, "ornamenturl", u.ornament, "viplevel", u.vipLevel, "livestatus", 0);
    }

    public JsonObject post(User viewer, Post p) {
        User poster = users.get(p.userId);
        long comments = 0;
        for (Comment c : this.comments.values()) if (c.postId == p.id && !c.deleted) comments++;
        Music m = music.get(p.musicId);
        User musicUser = m == null ? null : users.get(m.userId);
        return o("postid", p.id, "posteruserid", p.userId, "posterheadicon", poster.avatar, "posternickname", poster.nickname,
                "createat", p.createdAt, "content", p.content, "likecount", p.likes.size(), "commentcount", comments,
                "sharecount", p.shares, "location", p.location, "longitude", p.longitude, "latitude", p.latitude,
                "ishidelocation", p.hideLocation, "rewardcoincount", p.rewardCoins, "type", p.type,
                "sourceimgurllist", p.images, "thumbimgurllist", p.thumbs, "atnicknamelist", p.quotedUsers,
                "topicnamelist", p.quotedTopics, "musicid", p.musicId, "musictitle", m == null ? "" : m.title,
                "musicuserid", m == null ? 0 : m.userId, "musicusername", musicUser == null ? "" : musicUser.nickname,
                "islike", viewer != null && p.likes.contains(viewer.id),
                "isfavorite", viewer != null && viewer.favoritePosts.contains(p.id));
    }

    public JsonObject comment(User viewer, Comment c) {
        User u = users.get(c.userId);
        User re = users.get(c.replyUserId);
        return o("commentid", c.id, "postid", c.postId, "userid", c.userId, "headicon", u.avatar, "nickname", u.nickname,
                "createtime", c.createdAt, "content", c.content, "recontent", c.replyContent, "recommentuserid", c.replyUserId,
                "recommentid", c.replyCommentId, "recommentusernickname", re == null ? "" : re.nickname,
                "atnicknamelist", c.quotedUsers, "likecount", c.likes.size(),
                "islike", viewer != null && c.likes.contains(viewer.id));
    }

    public JsonObject topic(User viewer, Topic t) {
        return o("topicid", t.id, "topicname", t.name, "partakecount", t.posts.size(), "topicdescription", t.description,
                "isfavorite", viewer != null && viewer.favoriteTopics.contains(t.id));
    }

    public JsonObject music(User viewer, Music m) {
        User u = users.get(m.userId);
        return o("musicid", m.id, "title", m.title, "description", m.description, "musicurl", m.url, "duration", m.duration,
                "musicnickname", u == null ? "" : u.nickname, "musicuserid", m.userId, "imageurl", m.image, "status", false,
                "isfavorite", viewer != null && viewer.favoriteMusic.contains(m.id), "createtime", m.createdAt);
    }

    public long postCount(User u) {
        long n = 0;
        for (Post p : posts.values()) if (p.userId == u.id && !p.deleted) n++;
        return n;
    }

    public static String today() {
        return java.time.LocalDate.now().toString();
    }

    // ---- feedold: the other version's posts (V2FeedApi) ----
    /** A forward's post id -> the forwarded post's id. */
    public final Map<Long, Long> v2Forwards = new LinkedHashMap<>();
    /** A post's videos as the other version sends them (ImageBean: url, type). */
    public final Map<Long, JsonArray> v2Videos = new HashMap<>();
    // ---- end feedold ----
    // ---- mine (the other version's Mine screens, V2MineApi) ----
    /** v2 settings (SettingBean's fields) by user id. */
    public final Map<Long, JsonObject> v2Settings = new HashMap<>();
    /** v2 profile fields that the User record has no place for (sharing switches, city, theme colour...) by user id. */
    public final Map<Long, JsonObject> v2Profiles = new HashMap<>();
    /** What one user set about another (alias, forbidden, mute, heatNotify, postNotify, banned), by "from>to". */
    public final Map<String, JsonObject> v2Relations = new HashMap<>();
    // ---- end mine ----
    // ---- contacts group (V2ContactsApi): channels, chat groups, contact searches ----

    /** A channel: identity ids as strings (the v2 API's ids), members besides the host, rules by type. */
    public static class V2Channel {
        public String id, name, synopsis = "", avatar = "", background = "", label = "", fromChatGroupId, host;
        public boolean isPrivate, disabled;
        public Boolean activatePermission;
        public final Set<String> members = new LinkedHashSet<>();
        public final Set<String> followers = new LinkedHashSet<>();
        public final Map<Integer, JsonObject> permissions = new LinkedHashMap<>();
        public final List<JsonObject> feeds = new ArrayList<>();
    }

    /** A chat group made from contacts: its name, host and members (identity ids). */
    public static class V2ChatGroup {
        public String id, name, host;
        public final List<String> members = new ArrayList<>();
    }

    public final Map<String, V2Channel> v2Channels = new LinkedHashMap<>();
    public final Map<String, V2ChatGroup> v2ChatGroups = new LinkedHashMap<>();
    /** Contact searches of each identity, oldest first. */
    public final Map<String, List<String>> contactSearches = new HashMap<>();
    // ---- search group (V2SearchApi): search history, labels, location groups ----

    /** One search string that an identity sent. */
    public static class SearchEntry {
        public String id, identityId, searchStr;
    }

    /** A label of the label dictionary (hobby or group type); a sub label names its parent. */
    public static class Label {
        public String id, name, text, parentId;
    }

    /** A location group as created (its avatar URL, place, label URL, host and members URLs). */
    public static class LocationGroup {
        public String id, name, synopsis, avatar, location, label, host, type;
        public double latitude, longitude;
        public final List<String> members = new ArrayList<>();
    }

    public final List<SearchEntry> searchHistory = new ArrayList<>();
    public final List<Label> labels = new ArrayList<>();
    public final Map<String, LocationGroup> locationGroups = new LinkedHashMap<>();

    // ---- auth group (V2AuthApi): the sign-up steps ----
    /** The phone numbers of each account's contacts, as its last upload sent them. */
    public final Map<Long, List<String>> uploadedContacts = new HashMap<>();
    /** The label ids of each account's hobbies. */
    public final Map<Long, List<String>> hobbies = new HashMap<>();

    // ---- function group (V2AuthApi): the other version's main screen ----
    /** The label count each identity was last told of (getSearchTagUpdates). */
    public final Map<String, Integer> searchTagsSeen = new HashMap<>();
}
