// Stand-in for the app's backend: voice live rooms (create, list, join, leave, mic seats, names,
// passwords, members, gifts, guessing game), groups with members and admissions, chat checks and
// the media token (live, group, chat, media).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubs.server.BackendServer.ApiError;
import stubs.server.BackendServer.Call;
import stubs.server.Store.User;

import static stubs.server.Store.o;
import static stubs.server.Store.page;

public class RoomApi {
    static final int SEATS = 4;
    /**
     * The IM server's side of this process: hands a command (from, chat room, action, attribute
     * name, attribute value) to the room's members on the app's IM client. It does nothing until
     * the host that runs the app sets it, since this server's classes are not the app's.
     */
    public static volatile java.util.function.Consumer<String[]> roomCommands = command -> { };

    static class Room {
        long id, anchor, blockId, countryId, lotteryId;
        String name = "", notice = "", password = "", block = "", country = "", emoji = "";
        boolean live;
        final Set<Long> members = new LinkedHashSet<>();
        final Map<Long, Long> joinedAt = new LinkedHashMap<>();
        final Map<Long, Long> giftCoins = new LinkedHashMap<>();
        final Seat[] seats = new Seat[SEATS];

        Room() {
            for (int i = 0; i < SEATS; i++) seats[i] = new Seat();
        }
    }

    static class Seat {
        long user, invited;
        boolean locked, muted;
    }

    static class Guess {
        long id, room, overAt;
        String content = "", first = "", second = "";
        int status, answer; // status 0 betting, 1 closed, 2 settled
        final Map<Long, long[]> bets = new LinkedHashMap<>();
    }

    static class Group {
        long id, owner;
        String name = "", head = "", thumb = "", location = "", announce = "";
        double latitude, longitude;
        int type, scale = 300, authority, recommend;
        final Set<Long> members = new LinkedHashSet<>();
        final Map<Long, String> applicants = new LinkedHashMap<>();
        final Set<Long> quiet = new LinkedHashSet<>();
    }

    private static final Map<Store, Map<Long, Room>> ROOMS = new java.util.WeakHashMap<>();
    private static final Map<Store, Map<Long, Group>> GROUPS = new java.util.WeakHashMap<>();
    private final BackendServer server;
    private final Store store;
    private final Map<Long, Room> rooms = new LinkedHashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<Long, Guess> guesses = new LinkedHashMap<>();
    private final Map<String, long[]> calls = new LinkedHashMap<>();
    private final Map<Integer, Set<Long>> waiting = new LinkedHashMap<>();
    private final Map<Long, JsonObject> matched = new LinkedHashMap<>();

    RoomApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
        ROOMS.put(store, rooms);
        GROUPS.put(store, groups);
    }

    void register() {
        server.on("/api/live", 301, c -> {
            User me = c.me();
            // a user has no room (liveid 0) until the first one is made
            if (me.liveId == 0) me.liveId = me.id;
            Room r = rooms.computeIfAbsent(me.liveId, id -> new Room());
            r.id = me.liveId;
            r.anchor = me.id;
            r.name = c.has("liveroomname") ? c.s("liveroomname") : me.nickname;
            r.password = c.s("password");
            category(r, c);
            return room(me, r);
        });
        server.on("/api/live", 302, c -> {
            User me = c.user();
            List<Room> list = new ArrayList<>();
            for (Room r : sortedRooms()) {
                int type = c.i("listtype");
                if (type == 1 && (me == null || !me.following.contains(r.anchor))) continue;
                if (type == 2 && (me == null || !r.joinedAt.containsKey(me.id))) continue;
                if (type == 0 && !r.live) continue;
                list.add(r);
            }
            return rooms(me, list, c);
        });
        server.on("/api/live", 303, c -> {
            Map<Long, JsonObject> countries = new LinkedHashMap<>();
            for (Room r : sortedRooms()) {
                if (r.countryId != 0) countries.putIfAbsent(r.countryId, o("countryid", r.countryId, "country", r.country, "emoji", r.emoji));
            }
            return new ArrayList<>(countries.values());
        });
        server.on("/api/live", 304, c -> {
            List<Room> list = new ArrayList<>();
            for (Room r : sortedRooms()) {
                if (r.live && (c.l("countryid") == 0 || r.countryId == c.l("countryid"))
                        && (c.l("blockid") == 0 || r.blockId == c.l("blockid"))) list.add(r);
            }
            return rooms(c.user(), list, c);
        });
        server.on("/api/live", 305, c -> {
            User me = c.me();
            Room r = room(c.l("liveid"));
            if (!r.password.isEmpty() && r.anchor != me.id && !r.password.equals(c.s("password"))) {
                if (c.s("password").isEmpty()) throw new ApiError(305006, "this room asks for a password");
                throw new ApiError(305007, "wrong room password");
            }
            if (store.users.get(r.anchor).blocked.contains(me.id)) throw new ApiError(3052, "you cannot join this room");
            r.members.add(me.id);
            r.joinedAt.put(me.id, System.currentTimeMillis());
            return null;
        });
        server.on("/api/config", 112, c -> {
            room(c.l("liveid"));
            return null;
        });
        server.on("/api/live", 306, c -> {
            User me = c.user();
            Room r = room(c.l("liveid"));
            List<JsonObject> seats = new ArrayList<>();
            for (int i = 0; i < SEATS; i++) {
                Seat s = r.seats[i];
                User u = store.users.get(s.user);
                seats.add(o("positionid", i, "userid", s.user, "usernickname", u == null ? "" : u.nickname,
                        "useravataurl", u == null ? "" : u.avatar, "lockstatus", s.locked ? 1 : 0, "ismute", s.muted));
            }
            return o("liveinfo", anchorInfo(me, r), "connectlist", seats, "lotteryid", r.lotteryId,
                    "islottery", true, "userreportsecond", 60,
                    "token", token(me, "live" + r.id), "themeurl", store.users.get(r.anchor).theme);
        });
        server.on("/api/live", 307, c -> {
            Room r = room(c.l("liveid"));
            List<JsonObject> list = new ArrayList<>();
            for (long id : r.members) {
                User u = store.users.get(id);
                list.add(o("userid", u.id, "nickname", u.nickname, "avatarurl", u.avatar, "thumbavatarurl", u.thumbAvatar,
                        "gender", u.gender, "joindate", r.joinedAt.get(id)));
            }
            return o("memlist", list);
        });
        // audience on a seat: 0 takes a free seat, 1 leaves it, 2 takes the seat they were invited to, 3 refuses
        server.on("/api/live", 308, c -> {
            User me = c.me();
            Room r = room(c.l("liveid"));
            Seat s = seat(r, c.i("positionid"));
            int type = c.i("type");
            if (type == 0 || type == 2) {
                if (type == 2 && s.invited != me.id) throw new ApiError(3081, "no invitation for this seat");
                if (s.user != 0 || s.locked) throw new ApiError(3082, "the seat is taken");
                leaveSeats(r, me.id);
                s.user = me.id;
                s.invited = 0;
            } else if (type == 3) {
                if (s.invited == me.id) s.invited = 0;
            } else if (s.user == me.id) {
                s.user = 0;
                s.muted = false;
            }
            return null;
        });
        // the anchor on a seat: 1 removes, 2 mutes, 3 unmutes, 4 locks, 5 unlocks, 6 invites userid
        server.on("/api/live", 309, c -> {
            User me = c.me();
            Room r = room(c.l("liveid"));
            if (r.anchor != me.id) throw new ApiError(3091, "only the anchor may do this");
            Seat s = seat(r, c.i("positionid"));
            switch (c.i("type")) {
                case 1: s.user = 0; s.muted = false; break;
                case 2: s.muted = true; break;
                case 3: s.muted = false; break;
                case 4:
                    if (s.user != 0) throw new ApiError(3092, "the seat is in use");
                    s.locked = true;
                    break;
                case 5: s.locked = false; break;
                case 6:
                    if (s.user != 0 || s.locked) throw new ApiError(3082, "the seat is taken");
                    if (!r.members.contains(c.l("userid"))) throw new ApiError(3093, "the user is not in the room");
                    s.invited = c.l("userid");
                    break;
                default: throw new ApiError(3094, "unknown action");
            }
            return null;
        });
        server.on("/api/live", 310, c -> {
            User me = c.me();
            Room r = rooms.computeIfAbsent(c.l("liveid") == 0 ? me.liveId : c.l("liveid"), id -> {
                Room n = new Room();
                n.id = id;
                n.anchor = me.id;
                n.name = me.nickname;
                return n;
            });
            if (r.anchor != me.id) throw new ApiError(3091, "only the anchor may do this");
            r.live = true;
            if (c.has("noticecontent")) r.notice = c.s("noticecontent");
            r.members.add(me.id);
            r.joinedAt.putIfAbsent(me.id, System.currentTimeMillis());
            return null;
        });
        server.on("/api/live", 311, c -> {
            User me = c.me();
            Room r = room(c.l("liveid"));
            long who = c.l("userid") == 0 ? me.id : c.l("userid");
            if (who != me.id && r.anchor != me.id) throw new ApiError(3091, "only the anchor may do this");
            r.members.remove(who);
            leaveSeats(r, who);
            if (who == r.anchor) r.live = false;
            return null;
        });
        // what a room can be filed under: the post categories and the countries
        server.on("/api/live", 312, c -> {
            List<JsonObject> blocks = new ArrayList<>(), countries = new ArrayList<>();
            for (int i = 0; i < AppApi.CATEGORIES.length; i++) blocks.add(o("block", AppApi.CATEGORIES[i], "blockid", i + 1));
            for (String cc : Locale.getISOCountries()) countries.add(o("country", cc, "emoji", flag(cc), "countryid", Math.abs(cc.hashCode())));
            return o("blocklist", blocks, "countrylist", countries);
        });
        server.on("/api/live", 313, c -> {
            room(c.l("liveid")).members.add(c.me().id);
            return null;
        });
        server.on("/api/live", 314, c -> {
            Room r = anchored(c);
            if (c.has("liveroomname")) r.name = c.s("liveroomname");
            category(r, c);
            return null;
        });
        server.on("/api/live", 315, c -> {
            anchored(c);
            return null;
        });
        server.on("/api/live", 316, c -> {
            User me = c.me();
            List<JsonObject> list = new ArrayList<>();
            for (Room r : sortedRooms()) if (r.live && (me.following.contains(r.anchor) || r.anchor == me.id)) list.add(room(me, r));
            return list;
        });
        server.on("/api/live", 317, c -> {
            Room r = room(c.l("liveid"));
            return o("userid", c.l("userid"), "status", r.members.contains(c.l("userid")) ? 1 : 0);
        });
        // who a gift in the room can go to (the gift picker's receivers): the anchor, then the users on the seats
        server.on("/api/live", 318, c -> {
            Room r = room(c.l("liveid"));
            List<JsonObject> list = new ArrayList<>();
            list.add(store.brief(store.users.get(r.anchor)));
            for (Seat s : r.seats) if (s.user != 0) list.add(store.brief(store.users.get(s.user)));
            return list;
        });
        server.on("/api/live", 324, c -> {
            anchored(c).password = c.s("password");
            return null;
        });
        server.on("/api/live", 325, c -> {
            Room r = anchored(c);
            r.live = false;
            r.members.clear();
            for (Seat s : r.seats) {
                s.user = 0;
                s.invited = 0;
                s.muted = false;
            }
            return null;
        });
        // the guessing game: the anchor opens one (320), viewers bet coins on an answer (322), the
        // anchor closes betting or names the answer (323), winners share the pot by their stakes
        server.on("/api/live", 320, c -> {
            Room r = anchored(c);
            if (r.lotteryId != 0 && guesses.get(r.lotteryId).status < 2) throw new ApiError(3201, "a guess is running");
            Guess g = new Guess();
            g.id = store.id();
            g.room = r.id;
            g.content = c.s("content");
            g.first = c.s("firstanswer");
            g.second = c.s("secondanswer");
            g.overAt = System.currentTimeMillis() + 1000L * Math.max(60, c.l("bettingtime"));
            guesses.put(g.id, g);
            r.lotteryId = g.id;
            // the room is told of the new guess with the room's command, which the app reads by its action and attribute
            roomCommands.accept(new String[]{String.valueOf(r.anchor), String.valueOf(r.id), "StartCompeteGuessAction",
                    "StartCompeteGuessAction", o("liveId", r.id, "lotteryId", g.id).toString()});
            return null;
        });
        server.on("/api/live", 322, c -> {
            User me = c.me();
            Guess g = guess(c.l("lotteryid"));
            long coins = c.l("coin") == 0 ? c.l("num") : c.l("coin");
            int answer = c.i("answer"); // 0 the first answer, 1 the second, as the bet dialog sends it
            if (g.status != 0 || System.currentTimeMillis() > g.overAt) throw new ApiError(3221, "betting is over");
            if (answer != 0 && answer != 1 || coins <= 0) throw new ApiError(3222, "bad bet");
            if (me.coins < coins) throw new ApiError(8101, "not enough coins");
            me.coins -= coins;
            g.bets.computeIfAbsent(me.id, k -> new long[2])[answer] += coins;
            return null;
        });
        server.on("/api/live", 323, c -> {
            Guess g = guess(c.l("lotteryid"));
            if (room(g.room).anchor != c.me().id) throw new ApiError(3091, "only the anchor may do this");
            // type 1 names the answer (0 the first, 1 the second), 2 closes betting, 3 is a draw (stakes back)
            int answer = c.i("answer");
            if (c.i("type") == 1 && (answer == 0 || answer == 1)) {
                long pot = 0, winners = 0;
                for (long[] b : g.bets.values()) {
                    pot += b[0] + b[1];
                    winners += b[answer];
                }
                for (Map.Entry<Long, long[]> e : g.bets.entrySet()) {
                    long stake = e.getValue()[answer];
                    if (stake > 0) store.users.get(e.getKey()).coins += pot * stake / winners;
                }
                g.answer = answer;
                g.status = 2;
            } else if (c.i("type") == 3) {
                for (Map.Entry<Long, long[]> e : g.bets.entrySet()) store.users.get(e.getKey()).coins += e.getValue()[0] + e.getValue()[1];
                g.status = 3;
            } else {
                g.status = Math.max(g.status, 1);
            }
            return null;
        });
        server.on("/api/live", 319, c -> {
            User me = c.user();
            List<JsonObject> list = new ArrayList<>();
            List<Guess> all = new ArrayList<>(guesses.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).room != c.l("liveid")) continue;
                JsonObject o = guess(me, all.get(i));
                o.addProperty("correctanswer", all.get(i).answer + 1); // the records list reads 1 / 2
                list.add(o);
            }
            return page(list, c.pageIndex(), c.pageSize());
        });
        server.on("/api/live", 321, c -> guess(c.user(), guess(c.l("lotteryid"))));

        registerGroups();

        server.on("/api/media", 93, c -> o("channel", c.s("channel"), "token", token(c.me(), c.s("channel")), "uid", c.me().id));
        // whether the other side accepts chat from the viewer
        server.on("/api/chat", 62, c -> {
            User me = c.me();
            User other = store.user(c.l("userid"));
            boolean blocked = other.blocked.contains(me.id) || me.blocked.contains(other.id);
            JsonElement strangers = other.settings.get("isreceivestrangeusersendmessage");
            boolean stranger = !other.following.contains(me.id) && strangers != null && !strangers.getAsBoolean();
            return o("userid", other.id, "isblock", blocked, "canchat", !blocked && !stranger, "relationtype", Store.relation(me, other),
                    "permissioncode", blocked || stranger ? 1 : 0, "permissioninfo", "");
        });
        server.on("/api/chat", 83, c -> PostApi.report(store, c, "chat"));
        // chat rooms as the chat screens see a live room: the rooms the user is in (80), and a room
        // to chat in (81: the given one, else a live one, else a new one), which the user joins
        server.on("/api/chat", 80, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (Room r : rooms.values()) if (r.members.contains(c.me().id)) list.add(chatRoom(r));
            return o("list", list);
        });
        server.on("/api/chat", 81, c -> {
            Room r = c.l("roomid") != 0 ? room(c.l("roomid")) : null;
            for (Room live : sortedRooms()) if (r == null && live.live) r = live;
            if (r == null) {
                r = new Room();
                r.id = store.id();
                r.anchor = c.me().id;
                r.name = "chat room " + r.id;
                rooms.put(r.id, r);
            }
            r.members.add(c.me().id);
            return chatRoom(r);
        });
        server.on("/api/chat", 82, c -> {
            Room r = room(c.l("roomid"));
            long me = c.me().id;
            r.members.remove(me);
            leaveSeats(r, me);
            return null;
        });
        // face chat: a call is allowed unless either side blocks the other; isend 1 ends it
        server.on("/api/chat", 103, c -> {
            User me = c.me();
            if (c.i("isend") == 1) {
                calls.remove(c.s("conversationid"));
                return o("permissioncode", 0, "permissioninfo", "", "conversationid", c.s("conversationid"), "token", "");
            }
            User other = store.user(c.l("conversationuserid"));
            if (other.blocked.contains(me.id) || me.blocked.contains(other.id)) {
                return o("permissioncode", 1, "permissioninfo", "blocked", "conversationid", 0, "token", "");
            }
            String id = String.valueOf(store.id());
            calls.put(id, new long[]{me.id, other.id, 0});
            return o("permissioncode", 0, "permissioninfo", "", "conversationid", id, "token", token(me, id));
        });
        // the call's reports (connected, its timer and its end) are kept with the other reports
        server.on("/api/chat", 89, c -> {
            call(c)[2] = System.currentTimeMillis();
            return PostApi.report(store, c, "facechat connected");
        });
        server.on("/api/chat", 90, c -> {
            call(c);
            return PostApi.report(store, c, "facechat timer");
        });
        server.on("/api/chat", 60, c -> {
            call(c);
            return null;
        });
        // random chat: users wait by chat type until another user asks for a match; the one who
        // waited is given the match at its next ask
        server.on("/api/chat", 58, c -> {
            User me = c.me();
            JsonObject found = matched.remove(me.id);
            if (found != null) return found;
            Set<Long> pool = waiting.computeIfAbsent(c.i("chattype"), k -> new LinkedHashSet<>());
            for (long id : pool) {
                User other = store.users.get(id);
                if (id != me.id && !other.blocked.contains(me.id) && !me.blocked.contains(id)) {
                    pool.remove(id);
                    pool.remove(me.id);
                    String conversation = String.valueOf(store.id());
                    calls.put(conversation, new long[]{me.id, id, 0});
                    matched.put(id, o("userid", me.id, "nickname", me.nickname, "headicon", me.avatar, "viplevel", me.vipLevel,
                            "conversationid", conversation));
                    return o("userid", id, "nickname", other.nickname, "headicon", other.avatar, "viplevel", other.vipLevel,
                            "conversationid", conversation);
                }
            }
            pool.add(me.id);
            throw new ApiError(58001, "waiting for someone to match");
        });
        // leaving the random-match queue
        server.on("/api/chat", 92, c -> {
            long me = c.me().id;
            for (Set<Long> pool : waiting.values()) pool.remove(me);
            matched.remove(me);
            return null;
        });
        server.on("/api/chat", 57, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (Set<Long> pool : waiting.values()) {
                for (long id : pool) {
                    User u = store.users.get(id);
                    list.add(o("userid", u.id, "nickname", u.nickname, "gender", u.gender));
                }
            }
            return list;
        });
        server.on("/api/chat", 88, c -> {
            User me = c.me();
            return o("voicecount", waiting.getOrDefault(1, new LinkedHashSet<>()).size(),
                    "videocount", waiting.getOrDefault(2, new LinkedHashSet<>()).size(), "pervoicecoin", 0, "pervideocoin", 0,
                    "givecoin", me.coins, "isopenvoicechat", 1, "isopenvideochat", 1);
        });
    }

    private void registerGroups() {
        server.on("/api/group", 33, c -> {
            User me = c.me();
            Group g = new Group();
            g.id = store.id();
            g.owner = me.id;
            g.name = c.s("groupname");
            g.head = c.s("groupheadurl");
            g.thumb = c.s("groupthumbheadurl");
            g.location = c.s("location");
            g.type = c.i("grouptype");
            g.scale = c.i("scale") == 0 ? 300 : c.i("scale");
            g.authority = c.i("authority");
            g.members.add(me.id);
            if (c.body.has("memberlist")) for (JsonElement e : c.body.getAsJsonArray("memberlist")) g.members.add(e.getAsLong());
            if (g.name.trim().isEmpty()) throw new ApiError(3301, "the group needs a name");
            groups.put(g.id, g);
            return o("groupid", g.id);
        });
        // join: anybody gets in, somebody waits for the owner (32002, as the join screens read it), nobody is refused
        server.on("/api/group", 32, c -> {
            User me = c.me();
            Group g = group(c.l("groupid"));
            if (g.members.size() >= g.scale) throw new ApiError(3203, "the group is full");
            if (g.authority == 2) throw new ApiError(37003, "this group admits nobody");
            if (g.authority == 1 && !g.members.contains(me.id)) {
                g.applicants.put(me.id, c.s("validmessage"));
                throw new ApiError(32002, "waiting for the owner");
            }
            g.members.add(me.id);
            return item(me, g);
        });
        server.on("/api/group", 34, c -> {
            User me = c.me();
            List<JsonObject> list = new ArrayList<>();
            for (Group g : groups.values()) {
                if (g.members.contains(me.id) && (c.l("groupid") == 0 || g.id == c.l("groupid"))) list.add(item(me, g));
            }
            return list;
        });
        server.on("/api/group", 35, c -> {
            Group g = group(c.l("groupid"));
            List<JsonObject> list = new ArrayList<>();
            for (long id : g.members) {
                User u = store.users.get(id);
                list.add(o("userid", u.id, "avatarurl", u.avatar, "thumbavatarurl", u.thumbAvatar, "nickname", u.nickname));
            }
            return o("owneruid", g.owner, "memlist", list);
        });
        server.on("/api/group", 36, c -> {
            User me = c.me();
            Group g = group(c.l("groupid"));
            g.members.remove(me.id);
            if (g.owner == me.id) {
                if (g.members.isEmpty()) groups.remove(g.id);
                else g.owner = g.members.iterator().next();
            }
            return null;
        });
        server.on("/api/group", 37, c -> {
            Group g = owned(c);
            for (JsonElement e : c.body.getAsJsonArray("memberlist")) if (e.getAsLong() != g.owner) g.members.remove(e.getAsLong());
            return null;
        });
        server.on("/api/group", 38, c -> {
            User me = c.me();
            Group g = group(c.l("groupid"));
            if (!g.members.contains(me.id)) throw new ApiError(3801, "you are not in this group");
            boolean waiting = false;
            for (JsonElement e : c.body.getAsJsonArray("memberlist")) {
                User u = store.user(e.getAsLong());
                JsonElement allow = u.settings.get("isallowinvitegroup");
                if (allow != null && allow.getAsInt() == 2) throw new ApiError(37003, "the user does not accept invitations");
                if (g.authority == 1 && me.id != g.owner) {
                    g.applicants.put(u.id, "invited by " + me.nickname);
                    waiting = true;
                } else {
                    g.members.add(u.id);
                }
            }
            if (waiting) throw new ApiError(37002, "waiting for the owner");
            return null;
        });
        server.on("/api/group", 39, c -> {
            Group g = group(c.l("groupid"));
            User me = c.me();
            int mask = c.i("modifymask");
            if ((mask & 0xFF) != 0 && g.owner != me.id) throw new ApiError(3901, "only the owner may do this");
            if ((mask & 1) != 0) g.name = c.s("groupname");
            if ((mask & 2) != 0) g.head = c.s("groupheadurl");
            if ((mask & 4) != 0) g.thumb = c.s("groupthumbheadurl");
            if ((mask & 8) != 0) g.latitude = Double.parseDouble(c.s("latitude"));
            if ((mask & 16) != 0) g.location = c.s("location");
            if ((mask & 32) != 0) g.longitude = Double.parseDouble(c.s("longitude"));
            if ((mask & 64) != 0) g.announce = c.s("announce");
            if ((mask & 128) != 0) g.authority = c.i("authority");
            if ((mask & 256) != 0) {
                if ("true".equals(c.s("msgdisturb")) || c.i("msgdisturb") == 1) g.quiet.add(me.id);
                else g.quiet.remove(me.id);
            }
            return null;
        });
        server.on("/api/group", 40, c -> item(c.user(), group(c.l("groupid"))));
        server.on("/api/group", 41, c -> {
            Group g = owned(c);
            long uid = c.l("userid");
            if (g.applicants.remove(uid) == null) throw new ApiError(4101, "no such application");
            if (c.i("type") != -1 && c.i("type") != 2) g.members.add(uid);
            return null;
        });
        // the fan groups of a user
        server.on("/api/group", 84, c -> {
            User me = c.user();
            long uid = c.l("userid") == 0 ? c.me().id : c.l("userid");
            List<JsonObject> list = new ArrayList<>();
            for (Group g : groups.values()) if (g.owner == uid && g.type == 1) list.add(searchGroup(me, g));
            return list;
        });
        server.on("/api/group", 107, c -> {
            List<Group> all = new ArrayList<>(groups.values());
            all.sort((a, b) -> b.recommend != a.recommend ? b.recommend - a.recommend : b.members.size() - a.members.size());
            List<JsonObject> list = new ArrayList<>();
            for (Group g : all) if (g.authority != 2) list.add(searchGroup(c.user(), g));
            return page(list, c.pageIndex(), c.pageSize());
        });
        server.on("/api/group", 108, c -> {
            owned(c).recommend = c.i("type") == -1 ? 0 : 1;
            return null;
        });
    }

    // ---- helpers ----

    private static JsonObject chatRoom(Room r) {
        return o("roomid", r.id, "roomname", r.name, "msgdisturb", false, "membercount", r.members.size(), "owneruid", r.anchor);
    }

    private Room room(long id) {
        Room r = rooms.get(id);
        if (r == null) throw new ApiError(3004, "room not found");
        return r;
    }

    /** A running face chat or random chat call that the viewer takes part in. */
    private long[] call(Call c) {
        long[] call = calls.get(c.s("conversationid"));
        long me = c.me().id;
        if (call == null || call[0] != me && call[1] != me) throw new ApiError(1031, "no such call");
        return call;
    }

    private Room anchored(Call c) {
        Room r = room(c.l("liveid"));
        if (r.anchor != c.me().id) throw new ApiError(3091, "only the anchor may do this");
        return r;
    }

    private static Seat seat(Room r, int position) {
        if (position < 0 || position >= SEATS) throw new ApiError(3080, "no such seat");
        return r.seats[position];
    }

    private static void leaveSeats(Room r, long user) {
        for (Seat s : r.seats) {
            if (s.user == user) {
                s.user = 0;
                s.muted = false;
            }
            if (s.invited == user) s.invited = 0;
        }
    }

    private void category(Room r, Call c) {
        if (c.has("blockid")) {
            r.blockId = c.l("blockid");
            int i = (int) r.blockId - 1;
            r.block = c.has("block") ? c.s("block") : i >= 0 && i < AppApi.CATEGORIES.length ? AppApi.CATEGORIES[i] : "";
        }
        if (c.has("countryid") || c.has("country")) {
            r.country = c.s("country");
            r.countryId = c.has("countryid") ? c.l("countryid") : Math.abs(r.country.hashCode());
            r.emoji = flag(r.country);
        }
    }

    /** Adds the users of the data file, each with its live room if it has one (BackendServer.seed). */
    static Map<String, User> seed(Store store, com.google.gson.JsonArray users) {
        Map<String, User> added = new LinkedHashMap<>();
        for (com.google.gson.JsonElement e : users) {
            JsonObject entry = e.getAsJsonObject();
            User u = store.newUser(1);
            u.nickname = entry.get("nickname").getAsString();
            u.country = entry.get("country").getAsString();
            added.put(u.nickname, u);
            if (!entry.has("room")) continue;
            Room r = new Room();
            r.id = u.liveId = u.id;
            r.anchor = u.id;
            r.name = entry.get("room").getAsString();
            r.country = u.country;
            r.countryId = Math.abs(r.country.hashCode());
            r.emoji = flag(r.country);
            r.live = true;
            r.members.add(u.id);
            r.joinedAt.put(u.id, System.currentTimeMillis());
            ROOMS.get(store).put(r.id, r);
        }
        return added;
    }

    /** The regional-indicator flag of a two-letter country code, else none. */
    private static String flag(String cc) {
        if (cc.length() != 2) return "";
        String up = cc.toUpperCase(Locale.ROOT);
        return new String(Character.toChars(0x1F1E6 + up.charAt(0) - 'A')) + new String(Character.toChars(0x1F1E6 + up.charAt(1) - 'A'));
    }

    private List<Room> sortedRooms() {
        List<Room> list = new ArrayList<>(rooms.values());
        list.sort((a, b) -> b.members.size() - a.members.size());
        return list;
    }

    private Object rooms(User me, List<Room> list, Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (Room r : list) out.add(room(me, r));
        return page(out, c.pageIndex(), c.pageSize());
    }

    private JsonObject room(User me, Room r) {
        User a = store.users.get(r.anchor);
        return o("liveid", r.id, "liveroomname", r.name, "country", r.country, "emoji", r.emoji, "countryid", r.countryId,
                "block", r.block, "blockid", r.blockId, "livestatus", r.live ? 1 : 0, "membercount", r.members.size(),
                "anchoruserid", a.id, "anchornickname", a.nickname, "anchoravatarurl", a.avatar, "lotteryid", r.lotteryId,
                "password", r.password.isEmpty() ? "" : me != null && me.id == r.anchor ? r.password : "*");
    }

    private JsonObject anchorInfo(User me, Room r) {
        JsonObject o = room(me, r);
        o.addProperty("livestatus", r.live);
        o.addProperty("noticecontent", r.notice);
        return o;
    }

    static List<JsonObject> searchRooms(Store store, User me, String word) {
        List<JsonObject> list = new ArrayList<>();
        Map<Long, Room> rooms = ROOMS.get(store);
        for (Room r : rooms.values()) {
            if (r.name.toLowerCase(Locale.ROOT).contains(word)) {
                User a = store.users.get(r.anchor);
                list.add(o("liveid", r.id, "liveroomname", r.name, "livestatus", r.live ? 1 : 0, "membercount", r.members.size(),
                        "anchoruserid", a.id, "anchornickname", a.nickname, "anchoravatarurl", a.avatar));
            }
        }
        return list;
    }

    static List<JsonObject> searchGroups(Store store, User me, String word) {
        List<JsonObject> list = new ArrayList<>();
        for (Group g : GROUPS.get(store).values()) {
            if (g.authority != 2 && g.name.toLowerCase(Locale.ROOT).contains(word)) list.add(searchGroup(me, g));
        }
        return list;
    }

    private static JsonObject searchGroup(User me, Group g) {
        return o("groupid", g.id, "groupname", g.name, "groupheadurl", g.head, "groupthumbheadurl", g.thumb,
                "membercount", g.members.size(), "authority", g.authority, "grouptype", g.type,
                "isjoin", me != null && g.members.contains(me.id), "recommendreason", g.announce);
    }

    private Group group(long id) {
        Group g = groups.get(id);
        if (g == null) throw new ApiError(3404, "group not found");
        return g;
    }

    private Group owned(Call c) {
        Group g = group(c.l("groupid"));
        if (g.owner != c.me().id) throw new ApiError(3901, "only the owner may do this");
        return g;
    }

    private JsonObject item(User me, Group g) {
        return o("groupid", g.id, "grouptype", g.type, "scale", g.scale, "authority", g.authority, "groupname", g.name,
                "groupheadurl", g.head, "groupthumbheadurl", g.thumb, "location", g.location, "latitude", g.latitude,
                "longitude", g.longitude, "membercount", g.members.size(), "recommendreason", g.announce,
                "owneruid", g.owner, "msgdisturb", me != null && g.quiet.contains(me.id), "announce", g.announce);
    }

    private Guess guess(long id) {
        Guess g = guesses.get(id);
        if (g == null) throw new ApiError(3204, "guess not found");
        return g;
    }

    private JsonObject guess(User me, Guess g) {
        long first = 0, second = 0;
        for (long[] b : g.bets.values()) {
            first += b[0];
            second += b[1];
        }
        long[] mine = me == null ? null : g.bets.get(me.id);
        return o("lotteryid", g.id, "content", g.content, "firstanswer", g.first, "secondanswer", g.second,
                "firsettotalbet", first, "secondtotalbet", second, "firstmybet", mine == null ? 0 : mine[0],
                "secondmybet", mine == null ? 0 : mine[1], "status", g.status, "correctanswer", g.answer,
                "bettingovertime", g.overAt);
    }

    /** A media token bound to the user and channel; the engine stand-in only checks it is there. */
    private String token(User me, String channel) {
        return BackendServer.md5Hex((channel + "|" + (me == null ? 0 : me.id) + "|" + store.hashCode()).getBytes());
    }

    /** Gifts given in a room, counted for its gift ranking (called by the pay handlers). */
    static void gift(Store store, long roomId, long giver, long coins) {
        Room r = ROOMS.get(store).get(roomId);
        if (r == null) throw new ApiError(3004, "room not found");
        r.giftCoins.merge(giver, coins, Long::sum);
    }

    static long anchorOf(Store store, long roomId) {
        Room r = ROOMS.get(store).get(roomId);
        if (r == null) throw new ApiError(3004, "room not found");
        return r.anchor;
    }
}
