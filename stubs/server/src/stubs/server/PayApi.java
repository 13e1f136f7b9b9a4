// Stand-in for the app's backend: coins and gifts (balance, cash flow, rewards to posts and live
// rooms, gift income and exchange, rankings), daily sign-in, headwear ornaments and live room
// themes bought with coins, and the shop. No purchase of coins ever completes: like the billing
// stand-in, the order verification answers unpaid.
package stubs.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.BackendServer.ApiError;
import stubs.server.BackendServer.Call;
import stubs.server.Store.Post;
import stubs.server.Store.User;

import static stubs.server.Store.o;
import static stubs.server.Store.page;

/**
 * Keeps coin accounting in memory: each change to a balance appends a Flow to one list, and the
 * cash flow, rankings, gift income and reward lists are rebuilt by scanning that list on every
 * call, so entries are only ever added, never removed. A reward through give() writes two Flows: a
 * negative source 3 entry for the giver and a positive source 4 entry for the receiver. It also
 * adds the value to the receiver's gift coins, which action 8005 later moves into spendable coins.
 * Ornaments and themes share one code path chosen by the theme flag. owned() drops expired items
 * and clears the worn picture when its item is gone, so ownership should be read through it. Gift
 * pictures exist only once the constructor has put them into store.files.
 */
class PayApi {
    private static final String PAY = "/api/paycommon/";
    /** The gift catalogue: name, price in coins, colour of its picture (served at /gifts/N.png). */
    private static final Object[][] GIFTS = {{"Rose", 1, 0xD81B60}, {"Heart", 10, 0xE53935}, {"Cake", 52, 0xFB8C00},
            {"Car", 520, 0x1E88E5}, {"Castle", 1314, 0x8E24AA}};
    /** Coin packs on sale (never paid here). */
    private static final String[][] PRODUCTS = {{"coins_60", "60 coins"}, {"coins_300", "300 coins"}, {"vip_month", "VIP 1 month"}};
    /** Daily sign-in: the n-th day in a row gives SIGN_COINS[n - 1] coins. */
    private static final int[] SIGN_COINS = {5, 10, 15, 20, 25, 30, 50};

    /** Headwear ornaments (virtualitem) and live room themes (themeitem) for coins: name, price, days. */
    private static final Object[][] ORNAMENTS = {{"crown", 300, 30}, {"cat_ears", 100, 7}, {"halo", 500, 30}};
    private static final Object[][] THEMES = {{"starry_night", 500, 30}, {"beach", 200, 7}};

    static class Flow {
        long user, other, createdAt, coins, gift, room, post;
        int source; // 1 sign-in, 2 guess, 3 reward given, 4 reward received, 5 exchange, 6 ornament or theme
        String title = "";
    }

    private final BackendServer server;
    private final Store store;
    private final List<Flow> flows = new ArrayList<>();
    private final Map<Long, Long> giftCoins = new LinkedHashMap<>();
    /** Per user, the items owned: item id to expiry time; the one in use is User.ornament/theme. */
    private final Map<Long, Map<Long, Long>> ornaments = new LinkedHashMap<>(), themes = new LinkedHashMap<>();

    PayApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
        for (int i = 0; i < GIFTS.length; i++) store.files.put("/gifts/" + (i + 1) + ".png", picture((Integer) GIFTS[i][2]));
    }

    /** A plain square PNG of one colour: a gift's picture, which is also its effect picture. */
    private static byte[] picture(int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    void register() {
        server.on(PAY + "user", 8101, c -> balance(c.me()));
        server.on(PAY + "user", 8102, c -> {
            User me = c.me();
            List<JsonObject> list = new ArrayList<>();
            for (int i = flows.size() - 1; i >= 0; i--) {
                Flow f = flows.get(i);
                if (f.user == me.id && f.source != 4) {
                    list.add(o("createAt", f.createdAt, "giveCoinNum", f.coins, "sourceFlag", sourceFlag(f), "sourceFlagName", f.title));
                }
            }
            return page(list, c.pageIndex(), c.pageSize());
        });
        // who gave the most in a room (rankType 0) or in all rooms
        server.on(PAY + "user", 8103, c -> {
            User me = c.user();
            Map<Long, Long> given = new LinkedHashMap<>();
            for (Flow f : flows) {
                if (f.source == 3 && f.room != 0 && (c.l("rankType") != 0 || f.room == c.l("chatroomId"))) given.merge(f.user, -f.coins, Long::sum);
            }
            List<Map.Entry<Long, Long>> sorted = new ArrayList<>(given.entrySet());
            sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            List<JsonObject> list = new ArrayList<>();
            int rank = 0;
            for (Map.Entry<Long, Long> e : sorted) {
                User u = store.users.get(e.getKey());
                rank++;
                list.add(o("userId", u.id, "userNickName", u.nickname, "avatarUrl", u.avatar, "thumbAvatarUrl", u.thumbAvatar,
                        "consumGiveCoin", e.getValue(), "gender", u.gender, "rankIndex", me != null && me.id == u.id ? 0 : rank));
            }
            return o("list", list);
        });
        // the gift ranks of all time: rankType 0 who gave the most, 1 who received the most
        server.on(PAY + "user", 8104, c -> rank(c.i("rankType"), c.l("chatroomId")));
        server.on(PAY + "user", 8105, c -> o("rankmode0", rank(0, 0), "rankmode1", rank(1, 0)));
        server.on(PAY + "virtualitem", 8301, c -> items(c.me(), false));
        server.on(PAY + "virtualitem", 8302, c -> buy(c.me(), false, c.l("virtualid")));
        server.on(PAY + "virtualitem", 8303, c -> use(c.me(), false, c.l("virtualid"), c.i("type")));
        server.on(PAY + "themeitem", 8401, c -> items(c.me(), true));
        server.on(PAY + "themeitem", 8402, c -> buy(c.me(), true, c.l("themeid")));
        server.on(PAY + "themeitem", 8403, c -> use(c.me(), true, c.l("themeid"), c.i("type")));
        server.on(PAY + "gift", 8001, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (int i = 0; i < GIFTS.length; i++) {
                String pic = server.baseUrl() + "/gifts/" + (i + 1) + ".png";
                // the tips know effect levels 1 to 3: the dearer the gift, the higher
                list.add(o("id", i + 1, "name", GIFTS[i][0], "giveCoin", GIFTS[i][1], "desc", GIFTS[i][0], "effectLevel", 1 + i / 2,
                        "pic", pic, "effectPic", pic));
            }
            return list;
        });
        server.on(PAY + "gift", 8003, c -> {
            User me = c.me();
            long income = 0;
            List<JsonObject> list = new ArrayList<>();
            for (Flow f : flows) {
                if (f.user != me.id || (f.source != 4 && f.source != 5)) continue;
                if (c.has("month") && !LocalDate.ofEpochDay(f.createdAt / 86400000L).toString().startsWith(c.s("month"))) continue;
                if (f.source == 4) income += f.coins;
                list.add(0, o("status", f.source == 4 ? 1 : 2, "title", f.title, "giftCoin", f.coins, "createAt", f.createdAt));
            }
            long exchanged = 0;
            for (Flow f : flows) if (f.user == me.id && f.source == 5) exchanged += f.coins;
            return o("giftCoin", giftCoins.getOrDefault(me.id, 0L), "totalIncomeGiftCoin", income, "totalPickUpGiftCoin", exchanged,
                    "dailyGiftCoinDetailList", list);
        });
        server.on(PAY + "gift", 8004, c -> {
            User me = c.me();
            Map<Long, JsonObject> byGift = new LinkedHashMap<>();
            for (Flow f : flows) {
                if (f.user != me.id || f.source != 4 || f.gift == 0) continue;
                JsonObject item = byGift.computeIfAbsent(f.gift, g -> o("giftId", g, "giftName", GIFTS[g.intValue() - 1][0],
                        "giftPic", server.baseUrl() + "/gifts/" + g + ".png", "num", 0, "totalGiftCoin", 0));
                item.addProperty("num", item.get("num").getAsInt() + 1);
                item.addProperty("totalGiftCoin", item.get("totalGiftCoin").getAsLong() + f.coins);
            }
            return new ArrayList<>(byGift.values());
        });
        // received gift value becomes coins to give
        server.on(PAY + "gift", 8005, c -> {
            User me = c.me();
            long have = giftCoins.getOrDefault(me.id, 0L);
            long want = c.has("giftCoin") ? c.l("giftCoin") : c.has("num") ? c.l("num") : have;
            if (want <= 0 || want > have) throw new ApiError(8005, "not enough gift coins");
            giftCoins.put(me.id, have - want);
            me.coins += want;
            flow(me.id, 0, want, 5, "exchange").gift = 0;
            return balance(me);
        });
        server.on(PAY + "payorder", 8201, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (String[] p : PRODUCTS) list.add(o("id", p[0], "name", p[1]));
            return list;
        });
        server.on(PAY + "payorder", 8203, c -> {
            c.me();
            throw new ApiError(8203, "payment not completed");
        });
        // recharge promotions: there are none, which the app reads as code 23001
        server.on(PAY + "rechargeactivity", 8501, c -> {
            c.me();
            throw new ApiError(23001, "no recharge activity");
        });
        server.on(PAY + "sign", 75, c -> {
            User me = c.me();
            int streak = streak(me, LocalDate.now().minusDays(me.signedDays.contains(Store.today()) ? 0 : 1));
            List<JsonObject> cards = new ArrayList<>();
            for (int i = 0; i < SIGN_COINS.length; i++) cards.add(o("day", i + 1, "givecoin", SIGN_COINS[i], "issign", i < streak));
            return o("givecoin", me.coins, "hassign", me.signedDays.contains(Store.today()), "list", cards);
        });
        server.on(PAY + "sign", 76, c -> {
            User me = c.me();
            if (!me.signedDays.add(Store.today())) throw new ApiError(76001, "already signed in today");
            int streak = streak(me, LocalDate.now());
            int coins = SIGN_COINS[(streak - 1) % SIGN_COINS.length];
            me.coins += coins;
            flow(me.id, 0, coins, 1, "sign-in day " + streak);
            return o("givecoin", me.coins, "rewardcoin", coins, "day", streak);
        });
        server.on(PAY + "sign", 77, c -> {
            Post p = store.post(c.l("postid"));
            List<JsonObject> list = new ArrayList<>();
            for (int i = flows.size() - 1; i >= 0; i--) {
                Flow f = flows.get(i);
                if (f.source != 3 || f.post != p.id) continue;
                User u = store.users.get(f.user);
                list.add(o("userid", u.id, "headicon", u.avatar, "nickname", u.nickname, "viplevel", u.vipLevel,
                        "createtime", f.createdAt, "giftpic", f.gift == 0 ? "" : server.baseUrl() + "/gifts/" + f.gift + ".png",
                        "rewardgivecoin", -f.coins));
            }
            return page(list, c.pageIndex(), c.pageSize());
        });
        server.on("/api/coin", 78, c -> {
            User me = c.me();
            Post p = store.post(c.l("postid"));
            long coins = cost(c);
            give(me, p.userId, coins, c.l("giftid"), 0, p.id);
            p.rewardCoins += coins;
            store.notice(p.userId, me.id, 3, 0, p.id, 0, "", "", (int) coins);
            return o("rewardcoincount", p.rewardCoins, "givecoin", me.coins);
        });
        server.on("/api/coin", 8002, c -> {
            User me = c.me();
            long room = c.l("targetchatroomid");
            long to = c.l("targetuserid") == 0 ? RoomApi.anchorOf(store, room) : c.l("targetuserid");
            long coins = cost(c);
            give(me, to, coins, c.l("giftid"), room, 0);
            RoomApi.gift(store, room, me.id, coins);
            return o("currgivecoinnum", me.coins, "currgiftcoinnum", giftCoins.getOrDefault(me.id, 0L));
        });
    }

    private List<JsonObject> rank(int type, long room) {
        Map<Long, Long> sums = new LinkedHashMap<>();
        for (Flow f : flows) {
            if (f.source == (type == 0 ? 3 : 4) && (room == 0 || f.room == room)) sums.merge(f.user, Math.abs(f.coins), Long::sum);
        }
        List<Map.Entry<Long, Long>> sorted = new ArrayList<>(sums.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : sorted) {
            User u = store.users.get(e.getKey());
            list.add(o("userid", u.id, "usernickname", u.nickname, "thumbavatarurl", u.thumbAvatar, "givecoin", e.getValue(),
                    "gender", u.gender));
        }
        return list;
    }

    /** The items on sale that the user does not own, and those they own (OrnamentList, OrnamentThemeList). */
    private JsonObject items(User me, boolean theme) {
        Object[][] catalogue = theme ? THEMES : ORNAMENTS;
        Map<Long, Long> owned = owned(me, theme);
        List<JsonObject> sale = new ArrayList<>(), mine = new ArrayList<>();
        for (int i = 0; i < catalogue.length; i++) {
            long id = i + 1;
            if (owned.containsKey(id)) continue;
            JsonObject item = item(theme, id);
            item.addProperty("givecoin", (Integer) catalogue[i][1]);
            item.addProperty("originalgivecoin", 0);
            item.addProperty("expiredaystr", catalogue[i][2] + " days");
            sale.add(item);
        }
        for (Map.Entry<Long, Long> e : owned.entrySet()) mine.add(mine(me, theme, e.getKey()));
        return theme ? o("themeitemcfglist", sale, "userthemeitemlist", mine) : o("virtualitemcfglist", sale, "uservirtualitemlist", mine);
    }

    /** Buys (or extends) an item with the user's coins; 22001 when they have too few. */
    private JsonObject buy(User me, boolean theme, long id) {
        Object[][] catalogue = theme ? THEMES : ORNAMENTS;
        if (id < 1 || id > catalogue.length) throw new ApiError(theme ? 8402 : 8302, "no such item");
        int price = (Integer) catalogue[(int) id - 1][1];
        if (me.coins < price) throw new ApiError(22001, "not enough coins");
        me.coins -= price;
        flow(me.id, 0, -price, 6, (String) catalogue[(int) id - 1][0]);
        Map<Long, Long> owned = owned(me, theme);
        long from = Math.max(System.currentTimeMillis(), owned.getOrDefault(id, 0L));
        owned.put(id, from + (Integer) catalogue[(int) id - 1][2] * 86400000L);
        JsonObject result = items(me, theme);
        result.addProperty("givecoin", me.coins);
        return result;
    }

    /** type 1 puts an owned item on (and the other off), -1 takes it off. */
    private JsonObject use(User me, boolean theme, long id, int type) {
        if (!owned(me, theme).containsKey(id)) throw new ApiError(theme ? 8403 : 8303, "item not owned");
        String pic = type == 1 ? item(theme, id).get("picurl").getAsString() : "";
        if (theme) me.theme = pic;
        else me.ornament = pic;
        return mine(me, theme, id);
    }

    private Map<Long, Long> owned(User me, boolean theme) {
        Map<Long, Long> owned = (theme ? themes : ornaments).computeIfAbsent(me.id, k -> new LinkedHashMap<>());
        owned.values().removeIf(expiry -> expiry < System.currentTimeMillis());
        if (!owned.containsKey(picId(theme ? me.theme : me.ornament))) {
            if (theme) me.theme = "";
            else me.ornament = "";
        }
        return owned;
    }

    private JsonObject item(boolean theme, long id) {
        String pic = server.baseUrl() + (theme ? "/themes/" : "/ornaments/") + id + ".png";
        return theme ? o("themeid", id, "picurl", pic, "thumbpicurl", server.baseUrl() + "/themes/" + id + "_thumb.png")
                : o("virtualid", id, "picurl", pic);
    }

    private JsonObject mine(User me, boolean theme, long id) {
        JsonObject item = item(theme, id);
        long days = (owned(me, theme).get(id) - System.currentTimeMillis() + 86399999L) / 86400000L;
        item.addProperty("isuseing", item.get("picurl").getAsString().equals(theme ? me.theme : me.ornament));
        item.addProperty("remaindaystr", days + " days left");
        return item;
    }

    /** The item id in a picture URL made by item(), 0 for none. */
    private static long picId(String pic) {
        String name = pic.substring(pic.lastIndexOf('/') + 1);
        return name.endsWith(".png") ? Long.parseLong(name.substring(0, name.length() - 4)) : 0;
    }

    private JsonObject balance(User u) {
        return o("currGiveCoinNum", u.coins, "currGiftCoinNum", giftCoins.getOrDefault(u.id, 0L));
    }

    /** Coins a reward costs: a catalogue gift times num, else the coins named. */
    private long cost(Call c) {
        long gift = c.l("giftid");
        int num = Math.max(1, c.i("num"));
        if (gift > 0) {
            if (gift > GIFTS.length) throw new ApiError(8006, "no such gift");
            return (long) (Integer) GIFTS[(int) gift - 1][1] * num;
        }
        for (String key : new String[]{"givecoin", "rewardgivecoin", "coin", "coincount", "rewardcoin"}) {
            if (c.l(key) > 0) return c.l(key);
        }
        throw new ApiError(8007, "nothing to give");
    }

    void give(User from, long to, long coins, long gift, long room, long post) {
        if (from.id == to) throw new ApiError(8008, "you cannot reward yourself");
        store.user(to);
        if (from.coins < coins) throw new ApiError(8101, "not enough coins");
        from.coins -= coins;
        giftCoins.merge(to, coins, Long::sum);
        Flow out = flow(from.id, to, -coins, 3, "reward");
        out.gift = gift;
        out.room = room;
        out.post = post;
        Flow in = flow(to, from.id, coins, 4, gift > 0 ? (String) GIFTS[(int) gift - 1][0] : "reward");
        in.gift = gift;
        in.room = room;
        in.post = post;
    }

    /** The flag the app's bill shows (CashFlowResult): 1 recharge, 2 event award, -2 event cost, -1 reward paid, 3 sign-in. */
    private static int sourceFlag(Flow f) {
        switch (f.source) {
            case 1: return 3;
            case 3: return -1;
            default: return f.coins < 0 ? -2 : 2;
        }
    }

    private Flow flow(long user, long other, long coins, int source, String title) {
        Flow f = new Flow();
        f.user = user;
        f.other = other;
        f.coins = coins;
        f.source = source;
        f.title = title;
        f.createdAt = System.currentTimeMillis();
        flows.add(f);
        return f;
    }

    private static int streak(User u, LocalDate last) {
        int n = 0;
        while (u.signedDays.contains(last.minusDays(n).toString())) n++;
        return n;
    }
}
