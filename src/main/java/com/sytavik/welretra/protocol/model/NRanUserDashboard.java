/*
 * Two NRankUser lists, rankmode0 and rankmode1, each null until set.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class NRanUserDashboard {
    public List<NRankUser> rankmode0;
    public List<NRankUser> rankmode1;
}
