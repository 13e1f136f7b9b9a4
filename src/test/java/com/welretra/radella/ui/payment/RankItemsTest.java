/*
 * Checks that toRankItems puts the first three NRankUser entries into one RankTop row, followed by
 * one RankOther row for each later user, with fewer or no users giving shorter lists. Checks also
 * that formatCoin groups thousands with commas.
 */
package com.welretra.radella.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytavik.welretra.protocol.model.NRankUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RankItemsTest {

    /**
     * User i has id i, nickname "user" + i and 1000 - i coins, so the coins fall in list order:
     * user 1 has 999 and user 5 has 995. Gender alternates 2, 1, 2, and so on.
     */
    private static List<NRankUser> users(int count) {
        List<NRankUser> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            NRankUser u = new NRankUser();
            u.userid = i;
            u.usernickname = "user" + i;
            u.givecoin = 1000 - i;
            u.gender = i % 2 + 1;
            list.add(u);
        }
        return list;
    }

    @Test
    public void theFirstThreeFormTheTopRowAndTheRestFollowInOrder() {
        // Five users give the top row (users 1, 2 and 3) plus one row each for users 4 and 5, so
        // three items; the last is user 5 with 1000 - 5 = 995 coins.
        List<RankItem> items = RankItemsKt.toRankItems(users(5));

        assertEquals(3, items.size());
        RankTop top = (RankTop) items.get(0);
        assertEquals(3, top.getUsers().size());
        assertEquals(1L, top.getUsers().get(0).getUserId());
        assertEquals("user3", top.getUsers().get(2).getNickName());
        assertEquals(4L, ((RankOther) items.get(1)).getUser().getUserId());
        assertEquals(995L, ((RankOther) items.get(2)).getUser().getGiveCoin());
    }

    @Test
    public void fewerThanThreeUsersGiveOnlyATopRowAndNoUsersGiveNothing() {
        // Two users only partly fill the top row, and no RankOther rows follow.
        List<RankItem> two = RankItemsKt.toRankItems(users(2));
        assertEquals(1, two.size());
        assertEquals(2, ((RankTop) two.get(0)).getUsers().size());

        // An empty input gives an empty list, not an empty top row.
        assertTrue(RankItemsKt.toRankItems(Collections.<NRankUser>emptyList()).isEmpty());
    }

    @Test
    public void coinsAreGroupedTheEnglishWay() {
        assertEquals("1,234,567", RankItemsKt.formatCoin(1234567L));
        assertEquals("999", RankItemsKt.formatCoin(999L));
    }
}
