/*
 * Pairs themeitemcfglist of OrnamentThemeUnPayment entries with userthemeitemlist of
 * OrnamentThemeMine entries; the two-argument constructor stores both list references directly, so
 * later changes to them show here.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class OrnamentThemeList {
    public List<OrnamentThemeUnPayment> themeitemcfglist;
    public List<OrnamentThemeMine> userthemeitemlist;

    public OrnamentThemeList() {
    }

    public OrnamentThemeList(List<OrnamentThemeUnPayment> themeitemcfglist, List<OrnamentThemeMine> userthemeitemlist) {
        this.themeitemcfglist = themeitemcfglist;
        this.userthemeitemlist = userthemeitemlist;
    }
}
