/*
 * Unit-tests RankMappersKt.toDashboard, which turns an NRanUserDashboard into a
 * URankUserDashboard. The server list rankmode1 must become the received board, getRcv, and
 * rankmode0 the sent board, getSnd. List order and each NRankUser field must carry over into
 * URankUser.
 */
package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;

import com.sytavik.welretra.protocol.model.NRanUserDashboard;
import com.sytavik.welretra.protocol.model.NRankUser;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The hot chat rooms' rank dashboards: which server list feeds the received and the sent board. */
public class RankMappersTest {

    /**
     * Builds an NRankUser with the given id, nickname and givecoin, an avatar URL derived from the
     * id, and gender 1. This gives each mapped field a value that can be traced back.
     */
    private static NRankUser user(long id, String name, long coins) {
        NRankUser u = new NRankUser();
        u.userid = id;
        u.usernickname = name;
        u.thumbavatarurl = "http://avatar/" + id;
        u.givecoin = coins;
        u.gender = 1;
        return u;
    }

    @Test
    public void rankModeOneIsTheReceivedBoardAndRankModeZeroTheSentOne() {
        NRanUserDashboard dashboard = new NRanUserDashboard();
        dashboard.rankmode0 = Collections.singletonList(user(1, "sender", 50));
        dashboard.rankmode1 = Arrays.asList(user(2, "first", 90), user(3, "second", 40));

        // With this input, rcv should hold ids 2 then 3 in input order. snd should hold the single
        // sender: id 1, 50 coins, gender 1 and the id-based avatar as its portrait.
        URankUserDashboard mapped = RankMappersKt.toDashboard(dashboard);

        assertEquals(2, mapped.getRcv().size());
        assertEquals(2L, mapped.getRcv().get(0).getUserId());
        assertEquals("second", mapped.getRcv().get(1).getNickName());
        assertEquals(1, mapped.getSnd().size());
        URankUser sender = mapped.getSnd().get(0);
        assertEquals(1L, sender.getUserId());
        assertEquals("http://avatar/1", sender.getPortrait());
        assertEquals(50L, sender.getGiveCoin());
        assertEquals(1, sender.getGender());
    }
}
