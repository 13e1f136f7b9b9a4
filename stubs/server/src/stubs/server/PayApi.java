// Stand-in for the app's backend: coins and gifts (balance, cash flow, rewards to posts and live
// rooms, gift income and exchange, rankings), daily sign-in and the shop. No purchase ever
// completes: like the billing stand-in, the order verification answers unpaid.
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

class PayApi {
    private static final String PAY = "/api/paycommon/";
    /** The gift catalogue: name, price in coins. */
    private static final Object[][] GIFTS = {{"Rose", 1}, {"Heart", 10}, {"Cake", 52}, {"Car", 520}, {"Castle", 1314}};
    /** Coin packs on sale (never paid here). */
    private static final String[][] PRODUCTS = {{"coins_60", "60 coins"}, {"coins_300", "300 coins"}, {"vip_month", "VIP 1 month"}};
    /** Daily sign-in: the n-th day in a row gives SIGN_COINS[n - 1] coins. */
    private static final int[] SIGN_COINS = {5, 10, 15, 20, 25, 30, 50};

    static class Flow {
        long user, other, createdAt, coins, gift, room, post;
        int source; // 1 sign-in, 2 guess, 3 reward given, 4 reward received, 5 exchange
        String title = "";
    }

    private final BackendServer server;
    private final Store store;
    private final List<Flow> flows = new ArrayList<>();
    private final Map<Long, Long> giftCoins = new LinkedHashMap<>();

    PayApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on(PAY + "user", 8101, c -> balance(c.me()));
        server.on(PAY + "user", 8102, c -> {
            User me = c.me();
            List<JsonObject> list = new ArrayList<>();
            for (int i = flows.size() - 1; i >= 0; i--) {
                Flow f = flows.get(i);
                if (f.user == me.id && f.source != 4) {
                    list.add(o("createAt", f.createdAt, "giveCoinNum", f.coins, "sourceFlag", f.source, "sourceFlagName", f.title));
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
        server.on(PAY + "gift", 8001, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (int i = 0; i < GIFTS.length; i++) {
                list.add(o("id", i + 1, "name", GIFTS[i][0], "giveCoin", GIFTS[i][1], "desc", GIFTS[i][0], "effectLevel", i,
                        "pic", server.baseUrl() + "/gifts/" + (i + 1) + ".png", "effectPic", ""));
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
            if (!me.signedDays.add(Store.today())) throw new ApiError(7601, "already signed in today");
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

    private void give(User from, long to, long coins, long gift, long room, long post) {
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
